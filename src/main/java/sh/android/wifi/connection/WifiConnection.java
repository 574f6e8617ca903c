/*
 * Joins a device's Wi-Fi access point whose SSID and passphrase come from a numeric key, opens a
 * TCP control socket to the device, sends a device-info string and waits for a reply, then passes
 * that socket to UploadImageAsync to upload images. Before Android Q, executeAuth adds a WPA-PSK
 * WifiConfiguration with a static IP set through reflection, enables it, polls until the
 * supplicant completes, finds the Wi-Fi Network and connects. From Q on, executeAuthQ requests the
 * network with a WifiNetworkSpecifier and runs connectForQ in the callback. executeAuth2Addresses
 * wraps both and, on error 3020, switches to the other address set and retries. Socket, streams,
 * added network ID and the earlier Wi-Fi state are shared fields, so closeConnection must follow
 * each session to close the socket, unbind the process, remove the added network and restore
 * Wi-Fi.
 */
package sh.android.wifi.connection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sh.android.wifi.AppBase;
import sh.android.wifi.AppIConstants;
import sh.android.wifi.activity.AuthenticationActivity;

/**
 * Holds at most one control connection at a time: the connect paths overwrite ctlsock, reader and
 * writer, and socketclose or closeConnection set them back to null.
 */
public class WifiConnection {
    /**
     * Cast to AppBase throughout for logging, crash reports and the stored address settings, so
     * the context given to the constructor must be an AppBase.
     */
    private final Context mContext;

    /**
     * SSID bases indexed by val1 in get_ssid_pass; 32 rows of four give 128 entries, which covers
     * every val1 from 0 to 127 that seven key bits can produce.
     */
    private static final String[] ssidtbl = new String[]{
            "fuji_7FNLPncE$L", "fuji_ZZHJXrWWsN", "fuji_=UAPl7omeL", "fuji_3yd?CtYOdL",
            "fuji_54RQ!Ny3YC", "fuji_0W27QTe5gd", "fuji_zkj5yk7PSS", "fuji_3b%JAdveyz",
            "fuji_v#iycMs0JQ", "fuji_gDjQmzspiM", "fuji_KCoWNKSj13", "fuji_q4Y+ysBQJM",
            "fuji_YPDiXy9LLV", "fuji_R#lTl480wp", "fuji_!C%wqPx8An", "fuji_or49F$%F#i",
            "fuji_QfBYc@PZpJ", "fuji_su#HQebTgW", "fuji_P+i5Ww5DsI", "fuji_+DdunIFGAT",
            "fuji_DFr@1Xv1ZC", "fuji_Nq#=xZyEVG", "fuji_wb8iyqURXm", "fuji_OHzU9VolB8",
            "fuji_$WjLDbJwmE", "fuji_@!Wk0RmmbE", "fuji_tie#AiX6r1", "fuji_9Bqt$vGefL",
            "fuji_uJdO11!4Hj", "fuji_tE?wEIT%#+", "fuji_7$cqGWApE!", "fuji_0d!YDaSU0e",
            "fuji_XI@1$W%7n5", "fuji_jzmGOUcxb8", "fuji_TKVJQnLw4n", "fuji_yVnyRFoNda",
            "fuji_z3KhoxhmCU", "fuji_5JBB+mDDNm", "fuji_ITp1Z@31au", "fuji_ZaC57=5h95",
            "fuji_yhNsDtd%%Z", "fuji_52AL7sYmCl", "fuji_1?I8O6NpCj", "fuji_@keF5$p#Ja",
            "fuji_x8amND2@Gz", "fuji_u11UkRDoMb", "fuji_O?Fdfa1DBJ", "fuji_yyeYnGuO2t",
            "fuji_@=$8oS9s3N", "fuji_7iP@pXyE0X", "fuji_d8%E$4Jcfo", "fuji_uS?OoDzaf4",
            "fuji_#HoUM8E%!j", "fuji_xG20UqXN9v", "fuji_W5Qh8rfdt#", "fuji_U%9804WRFO",
            "fuji_awOWaV!a2F", "fuji_aCyetmmOGU", "fuji_n24Get@qex", "fuji_bQ4PQ6Z20=",
            "fuji_QA08Ad6@Ki", "fuji_y#xby81i3E", "fuji_Dy4YlVt?jw", "fuji_C4sSscW2SR",
            "fuji_IO2!mzfrxp", "fuji_unuygL2JVy", "fuji_TXuPfvzwsu", "fuji_FXKkg+cl!l",
            "fuji_llsoMQ3wR7", "fuji_abwANlGfPT", "fuji_FUiXJs1daY", "fuji_jmANJYRLCJ",
            "fuji_AMVeSL7cbm", "fuji_P69%P1OQtx", "fuji_py25qdiNPc", "fuji_y!BqBqOhH$",
            "fuji_7xI98sh=Vw", "fuji_5v+d5@LB57", "fuji_hkj%KIR=Xj", "fuji_?g6dcoep@L",
            "fuji_OArJN2%5jo", "fuji_#yCIeptXbc", "fuji_nVh!DIgyvn", "fuji_nqGoq%#Uzp",
            "fuji_3yVuBDZbOB", "fuji_cpeoum9CxY", "fuji_BLOSdN@S5i", "fuji_8fu6ZU1jej",
            "fuji_K2$pZkQoim", "fuji_GoQ$6O%P@!", "fuji_xQDBB4nC9N", "fuji_JW8kHX$Kly",
            "fuji_pa@6KBZk+N", "fuji_VAAkOhbqre", "fuji_QcJ?X0TK?o", "fuji_rnSNIjFnPE",
            "fuji_hnLARfx!ce", "fuji_Fi?E#8bMIw", "fuji_gDZF=+$pHb", "fuji_?l4YtCYR1M",
            "fuji_x2O%lrMm=8", "fuji_#@ha9Da$8r", "fuji_MdHXfqAqLN", "fuji_o0KLplzLnh",
            "fuji_Yr!PHuHQ6e", "fuji_j7kVORBdOR", "fuji_qY0qvxAWtX", "fuji_9jPkHpCy!%",
            "fuji_tzUAS20lL?", "fuji_b=7I9V7@IP", "fuji_E2D$Q24vjT", "fuji_0ltNRe4+TS",
            "fuji_ifCUxLxbKb", "fuji_8N#J5EruMs", "fuji_p4rrTF==js", "fuji_!$ZhL#0ntv",
            "fuji_aNI8v6$8@q", "fuji_sjV57y4BR$", "fuji_?rSZC@$1d1", "fuji_TkqIj2?#zA",
            "fuji_g9DrtrrS%H", "fuji_hr?Xm$MiNK", "fuji_F+cI!+9EAD", "fuji_91xHZ!ih6x",
            "fuji_Zse+E5NPOp", "fuji_nJNy#APoS%", "fuji_qLY=OLW70l", "fuji_ANUE+ze?VY"};

    /**
     * Passphrase bases with the same 128-entry layout as ssidtbl; get_ssid_pass reads both tables
     * at the same index, so an entry here belongs to the ssidtbl entry in the same position.
     */
    private static final String[] passtbl = new String[]{
            "MS3l9ahV1#ek=iG", "pH4Zlvkck#33F7K", "jg9Mp3@5@XlDM43", "0%uvIY8+VOsY@hU",
            "4rxfIWsrhOozrxk", "pun?I=2I!QKfApF", "iq142vZ7oLAJ6rf", "B#yg0n#urZh0Ln!",
            "P6GhWGn0XSS$aMx", "GSgSY@cxe2nCRaq", "3wa+0aWJWnc+rs5", "pP$0=srlP$m6Pqx",
            "By!aYVO#9xl7ceJ", "!JI10v3g7ICpUAh", "9epVMiHHx4FNBr5", "ev5+l3l9jaSZfzh",
            "VQgo#b+3@JVAD0C", "uJQzrP4+F@IYW!b", "RWL%fSP878o@w!Q", "AMDWBpu@qZG?TFA",
            "xe4C!KlFsz8HcU7", "FmuFTuZvfciFX2R", "UTkIc1mwG7WFLkX", "qU2qP8G3EvD!$si",
            "51N!=W@wLnY5Qu2", "b=bAm+cSyHYCUh#", "mluhj9LFGIesGbk", "jJRrAd+OcgVX@3=",
            "#?kEWNvXSBcm?RF", "mJ5h8CsW%%g7br3", "?irVPG7cM?X%@Ty", "5DzNNN1iPLXOQ0+",
            "onN$T!6#EwRK#aV", "zXcgIsxTFkZ!N1t", "sd+8#I9Ktbx5uyM", "xIaKXRivu$LgUvP",
            "tLyNd7vRewG9OI9", "qA8hh8T4X06#x2!", "=O7#C6@SLm%zIUZ", "=+ZuL?mKY0saur?",
            "Y!1mkE0m7USVtH8", "fNHJ5gun0Y9XvA#", "Pd4D+srfUwkLBex", "kVlTYbJ0+4NKbZ%",
            "WGlibMkwA1?$RU+", "kbwf+?huvkv2QZo", "!qkqh$H$61Vtr35", "dZk@7O1a=LBocEl",
            "loY8+hX7$?HTlX+", "u439KsNDqb4#P1B", "o$!@5=BPUT5tagF", "!?=M4tmQHdphwBc",
            "VJFlI$4LD0n7GiN", "S=apkFeO9bqPj3R", "OI=iyPqWXv7zk$#", "InV@mQJuWSHyiYW",
            "eWUamLeV+tnBEqF", "Pt0rYKHrvI$BHAm", "d2BZMsCmQ965Ee%", "sZ#60vIylxHSCJg",
            "HZumVXw14OcqD80", "U+t%bOMW4QC9CgB", "MjWqM9CeUGnveSw", "tV?g8+eK?I?lqOA",
            "vV$3%IltdgLSIr7", "jvq7b2Gd8g0yV+!", "6%yn=1IDJYelr6B", "3sa5Crh3dm6@MeN",
            "LyTgDmV2PUCYO7i", "AvbVLVhjPlujJ6n", "zLeyYUvqNpVGtS5", "H+GIHE7JStTN#c#",
            "$MCdN+?aiaD+GL7", "Z+EOZ7RA7m9zJz6", "GhY#Q$Hgeq5agQQ", "6XpordsRRNuHuUo",
            "TtyS80VFQM$o3=K", "lr$2ZewYCri#kSJ", "DIwQAXrdXh5REr=", "p4lKg@vdg4$ePi3",
            "avkIoQKD+3r1WOJ", "3dZXaRxOHLowuMw", "wgBOTIKu0rRgP7D", "w7he0LtHwjiorDU",
            "7blwa7vr?teImgd", "GsoKdjcwP+qX@Jp", "UXmkaJAjCJ$eRg!", "@=A3n8Z8s3+Cltq",
            "qKechHlbM1y7H$S", "Ry4eHZmcFXXb2Ab", "T8SN!NJVw$1r@mv", "rkiVvQZjHayfoC@",
            "Wec#X9Ck9XZUWva", "lBQ@yvRB6C6919Z", "GGJzrpm0iJ$RAR3", "j@0ufaNNIcB7rJ+",
            "Y6PchZLVTzCWrgE", "GP1z7OBo2H$oA2z", "VXnhysD8#yJPluC", "G46K#@0xuOGoi%o",
            "WzVnM%qWqq%!wGY", "gl%K=cEQUbmPZn1", "fX9zAE%5bSgJU?5", "2IcIxHRC9iA@VEG",
            "nf+cgryDAuifP=j", "kgQ=Gho0iwL?lpD", "h@v$J!O0tc8MqZ1", "d3NwgAmZHjrgpHq",
            "n7$3?TRgj@rhD+E", "Ho3trP3V!3rmSRo", "hUOwYFTnb1Z+tKv", "q$Z$T#fcUwsP2p@",
            "e5Kp7HuCtZMiDEC", "eN8nA0L@tUJPzkM", "2kLxxjzC0CQo+Vw", "S0PPFlR%BETYb!N",
            "zP6otoDj74?JYrR", "AWFt$4hSdddEJoq", "TniqyvR=Oqaxmo4", "sk1Oo1z$4vpH8u7",
            "AYXEUbBL!np2yMD", "Hl=P?SRRJNxea%4", "cuFh?Y0d6gJGJws", "dibE9$QauFP@?Ht",
            "Q1Fy6thGcgfTmLa", "0pKZFh?ECxhWaeI", "W0PjovYK9wg1vQF", "wIEN71N@8jGBUbc"
    };

    /**
     * 36 one-character suffixes appended to both the SSID and the passphrase at index val2 - 1;
     * this count is why get_ssid_pass accepts only val2 from 1 to 36.
     */
    private static final String[] machinetbl = new String[]{
            " ", "!", "\"", "#", "$", "%", "&", "'", "(", ")", "*", "+", ",", "-", ".", "/", "0",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", ";", "<", "=", ">", "?", "@", "A", "B", "C"};

    /**
     * Control socket to the device, set by executeAuth or connectForQ and handed with reader and
     * writer to the upload task; null whenever no connection is open.
     */
    private Socket ctlsock;
    private InputStreamReader reader;
    private OutputStreamWriter writer;
    private ArrayList<String> imagePathList;
    private UploadImageAsync task;
    /**
     * Shared with every UploadImageAsync this instance creates, so all tasks from one connection
     * synchronize on the same object.
     */
    private Object objLock = new Object();
    private final String TAG = this.getClass().getSimpleName();
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Network ID that addNetwork returned in executeAuth; -1 means this instance has added no
     * network, and closeConnection removes the network only when the value is not -1.
     */
    private int nwID = -1;
    /**
     * Wi-Fi state read at the start of executeAuth; closeConnection switches Wi-Fi off again only
     * when this was DISABLED, so the phone ends as it began.
     */
    private int prev_wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    /**
     * Network the phone was on before executeAuth, re-enabled by closeConnection when Wi-Fi was
     * not off at the start, then reset to -1.
     */
    private int prev_nwID = -1;

    /**
     * Handshake payload sent right after the socket connects, in the form
     * Android<release>|<product>|<versionName>; stays empty if the package lookup fails.
     */
    private String devinfo = "";
    /**
     * Together with myMaskLen, hostAddress and ctlPort, the address set loaded from AppBase,
     * switched by ChangeAddresses and written back only after a successful authentication.
     */
    private String myAddress;
    private int myMaskLen;
    private String hostAddress;
    private int ctlPort;


    /**
     * Only written by getSmartPhoneInfo; the connect paths read the WifiManager directly.
     */
    private int wifiState = WifiManager.WIFI_STATE_UNKNOWN;
    /**
     * True after otherWifiDisable ran; closeConnection re-enables the saved networks only when it
     * is set, and otherWifiEnable clears it.
     */
    private boolean otherWifiOff = false;

    private WifiManager wifiman;

    /**
     * Network found by waitForNetwork or delivered to onAvailable; the connect paths bind the
     * socket or the whole process to it so the control traffic leaves over this network.
     */
    private Network wifiNetwork;

    /**
     * Always returns true, so the steps that disable other saved networks before connecting and
     * re-enable them afterwards always run.
     */
    public static boolean getAndroid5WifiFixFlg() {
        return true;
    }

    /**
     * Reads the stored address set from AppBase, re-enables the saved networks and builds devinfo;
     * none of this opens a connection.
     */
    public WifiConnection(Context context) {
        // メンバ変数に取得
        mContext = context;
        wifiman = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        mContext.getSharedPreferences("WifiSettings", Context.MODE_PRIVATE);

        myAddress = ((AppBase) mContext).getWiFiConnectionMyAddress();
        myMaskLen = ((AppBase) mContext).getWiFiConnectionMyMaskLen();
        hostAddress = ((AppBase) mContext).getWiFiConnectionHostAddress();
        ctlPort = ((AppBase) mContext).getWiFiConnectionSocketPort();

        // Enables every saved network at construction, undoing any disabling that otherWifiDisable
        // left in place; otherWifiEnable switches Wi-Fi back off if it had to switch it on for
        // this.
        if (getAndroid5WifiFixFlg()) otherWifiEnable();

        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // For release 10, product P and version 1.2 this gives "Android10|P|1.2";
            // getSmartPhoneInfo appends the Wi-Fi state to the same string.
            devinfo = String.format("Android%s|%s|%s", Build.VERSION.RELEASE, Build.PRODUCT, packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            ((AppBase)mContext).sendCrashReport(e);
        }
    }

    /**
     * Must be called before ExecuteUploadImages, which reads the list's size and paths; the list
     * is kept, not copied, so later changes by the caller show through.
     */
    public void setImageList(ArrayList<String> imagePathList) {
        this.imagePathList = imagePathList;
    }

    /**
     * 画像イメージをアップロード
     */
    public void ExecuteUploadImages(UploadImageTaskCallback callback, ProgressBar progressBar) {
        // Needs an open connection from executeAuth or connectForQ, because the task is given the
        // current ctlsock, reader and writer. The total size is the sum of File.length over all
        // paths, and a missing file counts as 0 bytes. Any exception, including a null image list,
        // is only logged, so the caller receives no error from here.
        try {
            task = new UploadImageAsync(progressBar,callback,objLock);
            task.SetCtlSocket(ctlsock,reader,writer);
            task.SetFileCnt(imagePathList.size());
            long totalSize = 0;
            for (String path : imagePathList){
                File file = new File(path);
                ((AppBase)mContext).writeAndShowLog(0, TAG, "ExecuteUploadImages();" + "filename: " + file.getName() + " / size: " + file.length());
                totalSize += file.length();
            }
            ((AppBase)mContext).writeAndShowLog(0,TAG, "ExecuteUploadImages();" + "totalSize: " + totalSize + " bytes");
            task.setTotalFileSize(totalSize);
            task.uploadImagesAsync(imagePathList);
        } catch (Exception e){
            ((AppBase)mContext).writeAndShowLog(1,TAG, "ExecuteUploadImages();" + "Exception: " + e.toString());
        }
    }

    /**
     * 画像アップロード中断
     */
    public boolean uploadCancel() throws Exception{
        // Returns true whether or not a task exists. The task stops before its next file and then
        // reports onCancel instead of its result. Exceptions are logged and rethrown wrapped.
        boolean result = false;
        try {
            if(task != null){
                // shutdown stops the executor from taking new work without interrupting what is
                // running, so the current step of the task finishes first.
                task.executorService.shutdown();
            }
            result = true;
        } catch (Exception e){
            ((AppBase)mContext).writeAndShowLog(1,TAG, "uploadCancel();" + "Exception: " + e.toString());
            throw new Exception(e);
        }
        return result;
    }

    /**
     * 認証関数 アドレス、サブネットマスク設定ありバージョン
     *
     * @param context
     * @param key
     * @return WifiConnectionResult
     */
    public WifiConnectionResult executeAuth2Addresses(Context context, int key) {
        // Picks the Q or pre-Q join, retries once with the other address set when the first
        // attempt ends with 3020, and saves the address set only when the final attempt succeeds.
        WifiConnectionResult result;

        // On Q and later, for an AuthenticationActivity context executeAuthQ returns before the
        // connection finishes and the final outcome reaches its processAuthResult. Any other
        // context (ActivityBase.startAuthenticationProcess) gets the final outcome returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = executeAuthQ(context, key,false);
        } else{
            result = executeAuth(context, key);
        }
        // executeAuth sets 3020 when none of its four socket connect attempts succeeds, which is
        // the case where a different host address can help.
        if (result.getErrorCode() == 3020) {
            // 認証失敗時はもう一度別のアドレスを試す
            ChangeAddresses();
            // The retry finds Wi-Fi as the first try left it; closeConnection restores the state
            // from before the first try.
            int firstWifiState = prev_wifiState, firstNwID = prev_nwID;
            // The retry goes through executeAuth even on Q, because only that path uses the
            // switched myAddress, hostAddress and ctlPort.
            result = executeAuth(context, key);
            prev_wifiState = firstWifiState;
            prev_nwID = firstNwID;
        }
        // A successful retry therefore stores the alternate set, and the next WifiConnection
        // starts from it; a failure leaves the stored values unchanged.
        if (result.getErrorCode() == 0) {
            // 正常に接続できた場合のみ、アドレスの情報をファイル保存
            ((AppBase)mContext).saveWiFiConnectionMyAddress(myAddress);
            ((AppBase)mContext).saveWiFiConnectionMyMaskLen(myMaskLen);
            ((AppBase)mContext).saveWiFiConnectionHostAddress(hostAddress);
            ((AppBase)mContext).saveWiFiConnectionSocketPort(ctlPort);
        }
        return result;
    }

    /**
     * IPアドレス変更
     */
    public void ChangeAddresses() {
        // Toggles between two fixed sets: the default address leads to the second set, and any
        // other address, including a stored one that matches neither, leads back to the default
        // set. Two calls in a row starting from the default return to the default.
        if (myAddress.equals(AppIConstants.CONST_DEFAULT_WIFICONNECT_MYADDRESS)) {
            // 次に「192.168.0.1」でトライ
            myAddress = AppIConstants.CONST_SECOND_WIFICONNECT_MYADDRESS;
            myMaskLen = AppIConstants.CONST_SECOND_WIFICONNECT_MYMASKLEN;
            hostAddress = AppIConstants.CONST_SECOND_WIFICONNECT_HOSTADDRESS;
            ctlPort = AppIConstants.CONST_SECOND_WIFICONNECT_SOCKEDPORT;
        } else {
            // 次に「172.19.0.1」でトライ
            myAddress = AppIConstants.CONST_DEFAULT_WIFICONNECT_MYADDRESS;
            myMaskLen = AppIConstants.CONST_DEFAULT_WIFICONNECT_MYMASKLEN;
            hostAddress = AppIConstants.CONST_DEFAULT_WIFICONNECT_HOSTADDRESS;
            ctlPort = AppIConstants.CONST_DEFAULT_WIFICONNECT_SOCKEDPORT;
        }
    }
    /**
     * Pre-Q join: waits for a settled Wi-Fi state, enables Wi-Fi if needed, disables the other
     * networks, adds a WPA-PSK configuration with a static IP, enables it, polls until associated,
     * finds the Network, opens the control socket in up to four attempts and does the handshake.
     * It returns resultCode 1 with the error code of the first stage that fails, or resultCode 0
     * with the connection left open for closeConnection.
     */
    public WifiConnectionResult executeAuth(Context context, int key) {
        WifiConnectionResult result = new WifiConnectionResult();
        result.setResultCode(1);

        int retrycnt, retcnt;

        String[] ssid_pass;

        Log.d("WifiConnection", "ExecuteAuth start");

        ssid_pass = get_ssid_pass(key);
        retrycnt = 0;
        // Polls every 100 ms until the state is DISABLED or ENABLED; after 30 polls, about 3 s, it
        // resets retrycnt and stops, and the check below reports 1002 because the state is still
        // in transition.
        while (true) {
            prev_wifiState = wifiman.getWifiState();
            if (prev_wifiState == WifiManager.WIFI_STATE_DISABLED
                    || prev_wifiState == WifiManager.WIFI_STATE_ENABLED) {
                break;
            }
            try {
                Thread.sleep(100);
                retrycnt++;
                if (retrycnt == 30) {
                    retrycnt = 0;
                    break;
                }
            } catch (InterruptedException e) {
                ((AppBase)mContext).sendCrashReport(e);
                break;
            }
        }
        if (prev_wifiState != WifiManager.WIFI_STATE_DISABLED
                && prev_wifiState != WifiManager.WIFI_STATE_ENABLED) {
            result.setErrorCode(1002);
            return result;
        }
        Log.d("WifiConnection", "InetAddress.getByName Start");

        // ina is built once, before Wi-Fi is enabled, and reused for every connect attempt below,
        // so a later change to hostAddress does not affect this call.
        InetAddress inetHostAddr = null;
        try {
            inetHostAddr = InetAddress.getByName(hostAddress);
        } catch (UnknownHostException e) {
            ((AppBase)mContext).sendCrashReport(e);
        }

        Log.d("WifiConnection", "InetSocketAddresse Start");
        InetSocketAddress ina = new InetSocketAddress(inetHostAddr, ctlPort);

        // Wifi有効化
        if (prev_wifiState == WifiManager.WIFI_STATE_DISABLED) {
            wifiman.setWifiEnabled(true);
            while (true) {
                if (wifiman.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        ((AppBase)mContext).sendCrashReport(e);
                    }
                    break;
                }
                try {
                    Thread.sleep(100);
                    retrycnt++;
                    if (retrycnt == 100) {
                        result.setErrorCode(1003);
                        return result;
                    }
                } catch (InterruptedException e) {
                    ((AppBase)mContext).sendCrashReport(e);
                    break;
                }
            }
        } else {

            // Records the network the phone is on so closeConnection can return to it after the
            // device network is removed.
            WifiInfo ci = wifiman.getConnectionInfo();
            prev_nwID = ci.getNetworkId();
        }

        Log.d("WifiConnection", "Wifi Enabled");

        // Leaves only the entry with the device SSID enabled and disables the current network and
        // all other saved ones; otherWifiOff is set so closeConnection re-enables them.
        if (getAndroid5WifiFixFlg()) otherWifiDisable(ssid_pass[0]);

        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects SSID and preSharedKey in double quotes; the same quoted SSID
        // is what wifiRemoveConfig matches against.
        conf.SSID = "\"" + ssid_pass[0] + "\"";
        conf.preSharedKey = "\"" + ssid_pass[1] + "\"";
        // Allows both WPA and RSN with CCMP and TKIP for pairwise and group ciphers, so either
        // protocol generation on the access point can match.
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

        try {
            // Assigns myAddress/myMaskLen as the phone's static address, hostAddress as gateway
            // and a fixed public DNS server. If a reflective step fails, the error is only
            // reported and the network is added with whatever settings were applied before the
            // failure.
            setIPConfiguration(conf,
                    InetAddress.getByName(myAddress),
                    myMaskLen,
                    InetAddress.getByName(hostAddress),
                    InetAddress.getByName("8.8.8.8"));
        } catch (Exception e) {
            ((AppBase)mContext).sendCrashReport(e);
        }

        // Calls addNetwork at most three times: each failure increments retcnt, and the third
        // makes ++retcnt exceed 2. Between attempts Wi-Fi is switched off and on with 1 s pauses,
        // and any saved entry with the same quoted SSID is removed.
        retcnt = 0;
        while (true) {
            nwID = wifiman.addNetwork(conf);
            if (nwID != -1) break;

            try {
                wifiman.setWifiEnabled(false);
                Thread.sleep(1000);
                wifiman.setWifiEnabled(true);
                Thread.sleep(1000);
                wifiRemoveConfig(conf.SSID);
            } catch (InterruptedException e) {
                Log.d("WifiConnection", "InterruptedException");
                ((AppBase)mContext).sendCrashReport(e);
            } catch (Exception e) {
                Log.d("WifiConnection", "Exception");
                ((AppBase)mContext).sendCrashReport(e);
            }
            if (++retcnt > 2) break;
        }
        if (nwID == -1) {
            result.setErrorCode(1004);
            Log.d("WifiConnection", "addNetwork fail");
            return result;
        }
        Log.d("WifiConnection", "WifiConfig added SSID:" + conf.SSID);
        boolean ret;
        // The true argument disables all other networks, so the supplicant associates only with
        // the device network.
        ret = wifiman.enableNetwork(nwID, true);
        if (ret == false) {
            result.setErrorCode(1005);
            Log.d("WifiConnection", "enableNetwork fail");
            return result;
        }

        retrycnt = 0;
        WifiInfo ci;

        // Polls up to 22 times with 1.5 s pauses, about 31.5 s, until the current connection is
        // the added network in COMPLETED state. ipAddress is the big-endian integer of myAddress
        // and is only logged; it is not the address the phone actually holds.
        while (true) {
            ci = wifiman.getConnectionInfo();
            int ipAddress = 0;
            try {
                ipAddress = ByteBuffer.wrap(InetAddress.getByName(myAddress).getAddress()).asIntBuffer().get();
            } catch (UnknownHostException e) {
                ((AppBase)mContext).sendCrashReport(e);
            }
            if (ci.getNetworkId() == nwID &&
                    ci.getSupplicantState() == SupplicantState.COMPLETED)
                break;
            if (retrycnt++ > 20) break;
            Log.d("WifiConnection", "connect state:" + ci.getSupplicantState());
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                ((AppBase)mContext).sendCrashReport(e);
                break;
            }
            Log.d("WifiConnection", "ip:" + ipAddress + " networkid: " + nwID);
        }
        // A network ID of -1 means no association at all (1008); any other ID that is not ours, or
        // ours without COMPLETED, gives 1006.
        if (ci.getNetworkId() == -1) {
            result.setErrorCode(1008);
            Log.d("WifiConnection", "Invalid NWID " + ci.getNetworkId() + " enableNetwork:" + nwID);
            return result;
        } else if (ci.getNetworkId() != nwID || ci.getSupplicantState() != SupplicantState.COMPLETED) {
            result.setErrorCode(1006);
            Log.d("WifiConnection", "Wrong NWID " + ci.getNetworkId() + " enableNetwork:" + nwID);
            return result;
        }
        // getIpAddress holds the first octet in the low byte, so shifting by 0, 8, 16 and 24
        // prints octets in dotted order; for example 0x0100A8C0 prints 192.168.0.1.
        Log.d("WifiConnection", "connected SSID:" + ci.getSSID() + " NWID:" + ci.getNetworkId() +
                " rssi:" + ci.getRssi() +
                " BSSID:" + ci.getBSSID() +
                " IP:" + String.format("%d.%d.%d.%d", ci.getIpAddress() & 0xff, ci.getIpAddress() >> 8 & 0xff, ci.getIpAddress() >> 16 & 0xff, ci.getIpAddress() >> 24 & 0xff));

        try {
            // 接続する
            Log.d("WifiConnection", "connect start");
            // Finds the connected Wi-Fi Network so the socket below can be routed over it; 1007
            // when none appears within about 10 s.
            boolean res = waitForNetwork(context);
            if(res == false){
                result.setErrorCode(1007);
                Log.d("WifiConnection", "接続しているWifiNetworkを取れませんでした。");
                return result;
            }

            boolean connected = false;
            // Up to four attempts, each with a 500 ms pause and a 5 s connect timeout, about 22 s
            // in the worst case. Before M only this socket is bound to the network; from M on the
            // whole process is bound, which stays in effect until closeConnection unbinds it.
            for(int count=0; count< 4; count++) {
                ctlsock = new Socket();

                if(wifiNetwork != null) {
                    if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
                        wifiNetwork.bindSocket(ctlsock);
                    }
                    else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        connectivityManager.bindProcessToNetwork(wifiNetwork);
                    }
                }

                try {
                    Thread.sleep(500);
                    ctlsock.connect(ina, 5000);
                    if(ctlsock.isConnected()) {
                        connected = true;
                        break;
                    }
                }
                catch (IOException e1) {
                    // A failed socket is closed and ctlsock set to null, so a half-opened socket
                    // is never left in the field or handed to the upload task.
                    try {
                        ctlsock.close();
                    } catch (IOException e2) {
                        Log.d("WifiConnection", "ctlsock　close error");
                        ((AppBase)mContext).sendCrashReport(e2);
                    }
                    Log.d("WifiConnection", "connect exception");
                    ((AppBase)mContext).sendCrashReport(e1);
                }
                Log.d("WifiConnection", "connect error");
                ctlsock = null;
            }

            // 3020 is the code executeAuth2Addresses reacts to by switching to the other address
            // set.
            if(connected == false) {
                result.setErrorCode(3020);
                return result;
            }

            Log.d("WifiConnection", "connect end");
            //  SoTimeoutをセット
            ctlsock.setSoTimeout(10 * 1000);

            // The reply is read into a 32-character buffer but never checked: any reply, and even
            // end of stream, which read reports as -1 without an exception, counts as success.
            reader = new InputStreamReader(ctlsock.getInputStream(), Charset.defaultCharset());
            writer = new OutputStreamWriter(ctlsock.getOutputStream(), Charset.defaultCharset());
            writer.write(devinfo);
            writer.flush();
            Log.d("WifiConnection", "Sent deviceinfo");

            char[] response = new char[32];
            reader.read(response);
        } catch (SocketTimeoutException e) {
            result.setThrowable_CR(e);
            result.setErrorCode(3001);
            ((AppBase)mContext).sendCrashReport(e, 3001);
            socketclose();
            return result;
        } catch (IllegalBlockingModeException e) {
            result.setThrowable_CR(e);
            result.setErrorCode(3002);
            ((AppBase)mContext).sendCrashReport(e, 3002);
            socketclose();
            return result;
        } catch (IllegalArgumentException e) {
            result.setThrowable_CR(e);
            result.setErrorCode(3003);
            ((AppBase)mContext).sendCrashReport(e, 3003);
            socketclose();
            return result;
        } catch (SocketException e) {
            // Walks the stack from the innermost frame outward. Each frame that matches no known
            // Socket or Reader method sets 3024, and the first matching frame sets its own code
            // and stops. For frames [native call, Socket.connect] the first sets 3024 and the
            // second overwrites it with 3026; with no match the result stays 3024.
            result.setThrowable_CR(e);
            try {
                StackTraceElement[] stelem = e.getStackTrace();
                for (StackTraceElement stitem : stelem) {
                    String methodName = stitem.getMethodName();
                    String className = stitem.getClassName();
                    if (methodName.equals("connect") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3026);
                        ((AppBase)mContext).sendCrashReport(e, 3026);
                        break;
                    } else if (methodName.equals("setSoTimeout") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3004);
                        ((AppBase)mContext).sendCrashReport(e, 3004);
                        break;
                    } else if (methodName.equals("getInputStream") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3021);
                        ((AppBase)mContext).sendCrashReport(e, 3021);
                        break;
                    } else if (methodName.equals("getOutputStream") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3022);
                        ((AppBase)mContext).sendCrashReport(e, 3022);
                        break;
                    } else if (methodName.equals("read") && className.equals("java.io.Reader")) {
                        result.setErrorCode(3023);
                        ((AppBase)mContext).sendCrashReport(e, 3023);
                        break;
                    }
                    result.setErrorCode(3024);
                    ((AppBase)mContext).sendCrashReport(e, 3024);
                }
                socketclose();
                return result;
            } catch (Exception ee) {
                result.setThrowable_CR(ee);
                result.setErrorCode(3025);
                ((AppBase)mContext).sendCrashReport(e, 3025);
            }
            socketclose();
            return result;
        } catch (IOException e) {
            Log.d("WifiConnection", "IOException");
            result.setThrowable_CR(e);
            try {
                StackTraceElement[] stelem = e.getStackTrace();
                for (StackTraceElement stitem : stelem) {
                    String methodName = stitem.getMethodName();
                    String className = stitem.getClassName();
                    if (methodName.equals("connect") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3000);
                        ((AppBase)mContext).sendCrashReport(e, 3000);
                        break;
                    } else if (methodName.equals("getInputStream") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3005);
                        ((AppBase)mContext).sendCrashReport(e, 3005);
                        break;
                    } else if (methodName.equals("getOutputStream") && className.equals("java.net.Socket")) {
                        result.setErrorCode(3006);
                        ((AppBase)mContext).sendCrashReport(e, 3006);
                        break;
                    } else if (methodName.equals("write") && className.equals("java.io.Writer")) {
                        result.setErrorCode(3007);
                        ((AppBase)mContext).sendCrashReport(e, 3007);
                        break;
                    } else if (methodName.equals("flush") && className.equals("java.io.OutputStreamWriter")) {
                        result.setErrorCode(3008);
                        ((AppBase)mContext).sendCrashReport(e, 3008);
                        break;
                    } else if (methodName.equals("read") && className.equals("java.io.Reader")) {
                        result.setErrorCode(3009);
                        ((AppBase)mContext).sendCrashReport(e, 3009);
                        break;
                    }
                    result.setErrorCode(3010);
                    ((AppBase)mContext).sendCrashReport(e, 3010);
                }
            } catch (Exception ee) {
                result.setThrowable_CR(ee);
                result.setErrorCode(3011);
                ((AppBase)mContext).sendCrashReport(e, 3011);
            }
            socketclose();
            return result;
        } catch (Exception e) {
            result.setThrowable_CR(e);
            result.setErrorCode(3012);
            ((AppBase)mContext).sendCrashReport(e, 3012);
            socketclose();
            return result;
        }

        // Success leaves ctlsock, reader and writer open in the fields, for ExecuteUploadImages
        // and for closeConnection to close.
        result.setResultCode(0);
        return result;
    }

    /**
     * Closes reader, writer and socket in that order; each field is set to null in a finally block
     * so it is cleared even when closing fails. Shutdown and close sit in separate try blocks, so
     * close still runs when shutdownInput throws, for example on a socket that never connected.
     */
    private void socketclose() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            } finally {
                reader = null;
            }
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            } finally {
                writer = null;
            }
        }
        if (ctlsock != null) {
            try {
                ctlsock.shutdownInput();
                ctlsock.shutdownOutput();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            }
            try {
                ctlsock.close();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            } finally {
                ctlsock = null;
            }
        }
    }

    /**
     * Ends a session from either join path: closes the socket and streams, releases the Q network
     * request, clears the NFC data, unbinds the process, re-enables other networks, removes the
     * added network and restores the earlier Wi-Fi state. It returns resultCode 0 when it gets to
     * the end.
     */
    public WifiConnectionResult closeConnection() {
        WifiConnectionResult result = new WifiConnectionResult();
        result.setResultCode(1);

        Log.d("CloseConnection", "start");
        //Socket close 等

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            } finally {
                reader = null;
            }
        }
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            } finally {
                writer = null;
            }
        }
        if (ctlsock != null) {
            try {
                ctlsock.shutdownInput();
                ctlsock.shutdownOutput();
                ctlsock.close();
            } catch (IOException e) {

                ((AppBase)mContext).sendCrashReport(e);
            } finally {
                ctlsock = null;
            }
        }
        // Releases the Q+ network request, so the kiosk network is left and a later request is the
        // only one offered it. A stored NFC authentication ends with its connection.
        tryToUnregisterCallback();
        ((AppBase)mContext).setNfcAuthData(null);
        // From M on the whole process was bound to the device network (executeAuth, connectForQ);
        // the binding is released so that later traffic takes the default network again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).bindProcessToNetwork(null);
        }

        // Runs only when otherWifiDisable ran in this session, so a Q session, which never
        // disables other networks, leaves them as they are.
        if (getAndroid5WifiFixFlg()) {
            if (otherWifiOff) otherWifiEnable();
        }

        // The loop over configured networks only logs the entry being removed; the disable and
        // remove calls act on nwID directly, and nwID is reset so a second closeConnection does
        // not remove anything again.
        if (nwID != -1) {
            List<WifiConfiguration> cfglist = wifiman.getConfiguredNetworks();
            if (cfglist != null) {
                for (WifiConfiguration c : cfglist) {
                    if (c.networkId == nwID) {
                        Log.d("WifiConnection", "CloseConection remove " + c.SSID);
                    }
                }
            }
            wifiman.disableNetwork(nwID);
            wifiman.removeNetwork(nwID);// 追加したネットワークを削除する
            nwID = -1;
            wifiman.saveConfiguration();
        }
        // Wi-Fi found off at the start of executeAuth is switched off again; otherwise the earlier
        // network is re-enabled with others disabled. prev_wifiState is not reset here, so it
        // keeps the last executeAuth value.
        if (prev_wifiState == WifiManager.WIFI_STATE_DISABLED) {
            wifiman.setWifiEnabled(false);
        } else if (prev_nwID != -1) {
            wifiman.enableNetwork(prev_nwID, true);
            prev_nwID = -1;
        }
        result.setResultCode(0);
        return result;
    }

    /**
     * Sets a static IP through hidden framework members: it reads the IpConfiguration, sets the
     * assignment to STATIC, builds a StaticIpConfiguration with LinkAddress(addr, maskLen),
     * gateway and a DNS list reduced to the single given server, then sets both objects back on
     * config. A maskLen of 24 gives a /24 address. Any missing class, method or field throws to
     * the caller.
     */
    private static void setIPConfiguration(final WifiConfiguration config, final InetAddress addr, final int maskLen, final InetAddress gw, final InetAddress dns) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ReflectiveOperationException {
        final Object ipconfig = config.getClass().getMethod("getIpConfiguration").invoke(config);
        // IPを固定に設定
        {
            // Staticに設定
            final String ipAssignmentClassName = "android.net.IpConfiguration$IpAssignment";

            // The STATIC constant is looked up by name on the nested IpAssignment enum, which is
            // also the parameter type needed to find setIpAssignment.
            final Object staticAssignment = Enum.valueOf((Class<Enum>) Class.forName(ipAssignmentClassName), "STATIC");
            final String[] paramTypeNames = new String[]{
                    ipAssignmentClassName,
            };

            final Class[] paramTypes = new Class[paramTypeNames.length];
            for (int i = 0; i < paramTypes.length; i++) {
                paramTypes[i] = Class.forName(paramTypeNames[i]);
            }
            config.getClass().getDeclaredMethod("setIpAssignment", paramTypes).invoke(config, staticAssignment);
        }
        {
            // 設定するための入れ物
            final Object staticIpConfig = Class.forName("android.net.StaticIpConfiguration").newInstance();
            {
                // IPアドレス
                final Object linkAddress = Class.forName("android.net.LinkAddress").getConstructor(InetAddress.class, int.class)
                        .newInstance(addr, maskLen);
                staticIpConfig.getClass().getField("ipAddress").set(staticIpConfig, linkAddress);
            }
            // GateWay
            staticIpConfig.getClass().getField("gateway").set(staticIpConfig, gw);
            // DNS
            final Object dnses = getDeclaredField(staticIpConfig, "dnsServers");
            // コンテナの初期化
            ((ArrayList<InetAddress>) dnses).clear();
            ((ArrayList<InetAddress>) dnses).add(dns);

            // Puts back the IpConfiguration fetched at the start, now carrying the STATIC
            // assignment, and then installs the static settings on top of it.
            config.getClass().getMethod("setIpConfiguration", ipconfig.getClass()).invoke(config, ipconfig);
            config.getClass().getMethod("setStaticIpConfiguration", staticIpConfig.getClass()).invoke(config, staticIpConfig);
        }
    }

    /**
     * Sets STATIC through a public ipAssignment field on WifiConfiguration, taking the enum type
     * from the field itself so no class name is needed.
     */
    private static void setStaticIpAssign(final WifiConfiguration config) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        final Field ipAssignment = config.getClass().getField("ipAssignment");
        @SuppressWarnings("unchecked") final Enum enumValue = Enum.valueOf((Class<Enum>) ipAssignment.getType(), "STATIC");
        ipAssignment.set(config, enumValue);

    }

    /**
     * Replaces all addresses in the config's linkProperties with the single addr/prefixLength; it
     * returns without change when linkProperties is null.
     */
    private static void setIpAddress(final InetAddress addr, final int prefixLength, final WifiConfiguration config) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException, InstantiationException, InvocationTargetException {
        final Object linkProperties = getField(config, "linkProperties");
        if (linkProperties == null) return;
        final Object linkAddress = Class.forName("android.net.LinkAddress").getConstructor(InetAddress.class, int.class).
                newInstance(addr, prefixLength);

        final Object linkAddresses = getDeclaredField(linkProperties, "mLinkAddresses");
        // コンテナの初期化
        ((ArrayList<Object>) linkAddresses).clear();
        ((ArrayList<Object>) linkAddresses).add(linkAddress);

    }


    /**
     * Replaces all routes in linkProperties with one RouteInfo built from the gateway; returns
     * without change when linkProperties is null.
     */
    private static void setGateway(final InetAddress gateway, final WifiConfiguration config) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ClassNotFoundException, NoSuchMethodException, InstantiationException, InvocationTargetException {
        final Object linkProperties = getField(config, "linkProperties");
        if (linkProperties == null) return;
        final Object routeInfo = Class.forName("android.net.RouteInfo").getConstructor(InetAddress.class).newInstance(gateway);
        final Object routes = getDeclaredField(linkProperties, "mRoutes");
        // コンテナの初期化
        ((ArrayList<Object>) routes).clear();
        ((ArrayList<Object>) routes).add(routeInfo);
    }

    /**
     * Replaces the DNS list in linkProperties with the single given server; returns without change
     * when linkProperties is null.
     */
    private static void setDNS(final InetAddress dns, final WifiConfiguration config) throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        final Object linkProperties = getField(config, "linkProperties");
        if (linkProperties == null) return;
        final Object dnses = getDeclaredField(linkProperties, "mDnses");
        // コンテナの初期化
        ((ArrayList<Object>) dnses).clear();
        ((ArrayList<InetAddress>) dnses).add(dns);
    }

    /**
     * getField finds only public fields, including inherited ones, and throws NoSuchFieldException
     * when the field is not there.
     */
    private static Object getField(final Object obj, final String name) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        final Field f = obj.getClass().getField(name);
        return f.get(obj);
    }

    /**
     * getDeclaredField finds fields of any access but only those declared on the object's exact
     * runtime class, so a field from a superclass is not found; setAccessible allows reading a
     * private field.
     */
    private static Object getDeclaredField(final Object obj, final String name) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        final Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    /**
     * Splits the key's bits 0 to 12 into two numbers: even bits form val1, the ssidtbl/passtbl
     * index, and odd bits form val2, the suffix number. For 6 (binary 110), bit 1 adds 1 to val2
     * and bit 2 adds 2 to val1, giving ssidtbl[2] + machinetbl[0]. Bit 13 is never read, so 8192
     * to 9999 give the same pair as value - 8192. It returns null for keys outside 0 to 9999 or
     * val2 outside 1 to 36, such as 0.
     */
    public static String[] get_ssid_pass(int value) {
        if (value > 9999 || value < 0) {
            return null;
        }
        int val1 = 0;
        int val2 = 0;
        int valx = value;
        for (int bpos = 0; bpos < 13; bpos++) {
            if ((valx & (1 << bpos)) == 0) continue;
            if ((bpos % 2) != 0) val2 += 1 << (bpos / 2);
            else val1 += 1 << (bpos / 2);
        }
        // Seven even bits keep val1 within 0 to 127, the size of the tables, but six odd bits
        // reach 63, so val2 is the only index that needs a range check.
        if (val2 < 1 || val2 > 36) {
            return null;
        }
        String[] ret = new String[2];
        ret[0] = ssidtbl[val1] + machinetbl[val2 - 1];
        ret[1] = passtbl[val1] + machinetbl[val2 - 1];
        return ret;
    }

    /**
     * Enables every saved network without disabling others, switching Wi-Fi on first if needed and
     * back off afterwards, so the on/off state is unchanged. A false return from enableNetwork
     * gets one more call. It clears otherWifiOff, and any failure is only reported.
     */
    private void otherWifiEnable() {
        boolean checkWifi = false;
        try {
            int currentWifiState = wifiman.getWifiState();
            if (currentWifiState != WifiManager.WIFI_STATE_ENABLED) {
                checkWifi = true;
                wifiman.setWifiEnabled(true);
            }

            List<WifiConfiguration> cfglist = wifiman.getConfiguredNetworks();
            if (cfglist != null) {
                for (WifiConfiguration c : cfglist) {
                    try {
                        boolean res = wifiman.enableNetwork(c.networkId, false);
                        if (res != true) wifiman.enableNetwork(c.networkId, false);
                    } catch (Exception e) {
                        Log.d("WifiConnection", "enableNetwork/disableNetwork fail" + e.getMessage());

                        ((AppBase)mContext).sendCrashReport(e);
                    }
                }
            }
            if (checkWifi == true) wifiman.setWifiEnabled(false);
            otherWifiOff = false;
        } catch (Exception e) {
            Log.d("WifiConnection", "enableNetwork fail" + e.getMessage());

            ((AppBase)mContext).sendCrashReport(e);
        }
    }

    /**
     * Turns Wi-Fi on if needed, then disables the current network and every saved network except
     * one whose stored SSID is ssid in the quoted form WifiConfiguration keeps. Sets otherWifiOff
     * so closeConnection restores them.
     */
    private void otherWifiDisable(String ssid) {
        try {
            if (wifiman.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                wifiman.setWifiEnabled(true);
            }
            // The SSID from getConnectionInfo is compared by reference here, while the loop below
            // compares the stored SSID text with the quoted form of ssid.
            WifiInfo ci = wifiman.getConnectionInfo();
            if (ci != null && ci.getSSID() != ssid) {
                wifiman.disableNetwork(ci.getNetworkId());
            }
            List<WifiConfiguration> cfglist = wifiman.getConfiguredNetworks();
            if (cfglist != null) {
                for (WifiConfiguration c : cfglist) {
                    try {
                        if (ssid != null && c.SSID.equals("\"" + ssid + "\"")) {
                            wifiman.enableNetwork(c.networkId, true);
                        } else {
                            boolean res = wifiman.disableNetwork(c.networkId);
                            // A disableNetwork that returns false gets one more call; the second
                            // result is not checked.
                            if (res != true) wifiman.disableNetwork(c.networkId);
                        }
                    } catch (Exception e) {
                        Log.d("WifiConnection", "enableNetwork/disableNetwork fail" + e.getMessage());

                        ((AppBase)mContext).sendCrashReport(e);
                    }
                }
            }
            otherWifiOff = true;
        } catch (Exception e) {
            Log.d("WifiConnection", "enableNetwork fail" + e.getMessage());

            ((AppBase)mContext).sendCrashReport(e);
        }
    }

    /**
     * Refreshes wifiState and appends its name to devinfo, for example "Android10|P|1.2|ENABLED";
     * a state not listed, such as UNKNOWN, keeps the default "UNKNOWN".
     */
    public String getSmartPhoneInfo() {
        wifiState = wifiman.getWifiState();
        String wifiStat = "UNKNOWN";
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
                wifiStat = "DISABLED";
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                wifiStat = "DISABLING";
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiStat = "ENABLED";
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiStat = "ENABLING";
                break;
        }
        return devinfo + "|" + wifiStat;
    }

    /**
     * ssid must be in the quoted form WifiConfiguration stores, as executeAuth passes conf.SSID.
     * Only the first matching entry is removed; the remove, disable and save results are just
     * logged.
     */
    public void wifiRemoveConfig(String ssid) {
        if (ssid == null) return;
        List<WifiConfiguration> cfglist = wifiman.getConfiguredNetworks();
        WifiConfiguration c = null;
        for (WifiConfiguration con : cfglist) {
            if (con.SSID.equals(ssid)) {
                c = con;
                break;
            }
        }
        if (c != null) {
            int lnwID = c.networkId;
            boolean removed = wifiman.removeNetwork(lnwID);
            boolean disabled = wifiman.disableNetwork(lnwID);
            boolean saved = wifiman.saveConfiguration();
            Log.d("WifiConnection", "SSID " + c.SSID + " Wifi Remove " + Boolean.toString(removed) + " Disable " + Boolean.toString(disabled) + " Save " + Boolean.toString(saved));
        } else {
            Log.d("WifiConnection", "Rmove SSID Not Found " + ssid);
        }
    }

    public Socket getCtlsock() {
        return ctlsock;
    }

    /**
     * Replaces only the socket field; reader and writer still belong to the earlier socket unless
     * they are set as well.
     */
    public void setCtlsock(Socket ctlsock) {
        this.ctlsock = ctlsock;
    }

    public InputStreamReader getReader() {
        return reader;
    }

    public void setReader(InputStreamReader reader) {
        this.reader = reader;
    }

    public OutputStreamWriter getWriter() {
        return writer;
    }

    public void setWriter(OutputStreamWriter writer) {
        this.writer = writer;
    }

    public Network getWifiNetwork() {
        return wifiNetwork;
    }

    public void setWifiNetwork(Network wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    /**
     * Polls ConnectivityManager up to 20 times, 500 ms apart, about 10 s, and stores the first
     * connected Wi-Fi Network it lists in wifiNetwork. wifiNetwork is cleared first, so a failed
     * search never leaves an older Network behind. An interrupt ends the search early with false.
     */
    private boolean waitForNetwork(Context context) {
        boolean ret = false;
        wifiNetwork = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for(int count=0; count<20; count++) {
            Log.d("WifiConnection", "finding network");
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    // ** Wifi network found **
                    Log.d("WifiConnection", "Wifi network found:" + networkInfo.toString());
                    wifiNetwork = network;
                    ret = true;
                    return ret;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                ((AppBase)mContext).sendCrashReport(e);
                break;
            }
        }
        if(ret == false){
            Log.d("WifiConnection", "Wifi network NOT found");
        }
        return ret;
    }

    /**
     * For Q and later. Wi-Fi cannot be switched on by the app here, so it must already be enabled.
     * For an AuthenticationActivity context the returned result is the same object the callbacks
     * later update and pass to processAuthResult. For any other context the join waits for the
     * callbacks (up to 120 s, then error 1001) and returns the final result.
     */
    public WifiConnectionResult executeAuthQ(Context context, int key, boolean isHotspotConnect) {
        WifiConnectionResult result = new WifiConnectionResult();
        result.setResultCode(1);
        String[] ssid_pass;

        if(wifiman.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
            result.setErrorCode(1003);
            ((AuthenticationActivity) context).processAuthResult(result);
            return result;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        String ipText = Formatter.formatIpAddress(wifiman.getConnectionInfo().getIpAddress());
        String ipPrefix = ipText.substring(0, ipText.lastIndexOf("."));
        ipPrefix = ipPrefix.substring(0, ipPrefix.lastIndexOf("."));
        // Hotspot mode requires the phone to already be on a 192.168 network. The process binding
        // is cleared, so the socket uses the default network. The caller reports either outcome.
        if(isHotspotConnect) {
            if(ipPrefix.equals("192.168")) {
                connectivityManager.bindProcessToNetwork(null);
                connectForQ(null, result);
            } else {
                result.setErrorCode(1100);
            }
        } else {
            // Builds a WPA2 request for the SSID derived from the key; without the INTERNET
            // capability, a device network with no internet access still satisfies the request.
            ssid_pass = get_ssid_pass(key);

            String ssid = ssid_pass[0];
            String passphrase = ssid_pass[1];
            //Create Specifier
            WifiNetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsid(ssid)
                            .setWpa2Passphrase(passphrase)
                            .setIsHiddenSsid(false)
                            .build();

            //Request network
            final NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .setNetworkSpecifier(specifier)
                            .build();

            // Counted down once by either callback, so a non-activity caller waits only until the
            // first outcome arrives.
            final CountDownLatch done = new CountDownLatch(1);
            networkCallback =
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);

                            // Stored before connectForQ, which binds the process and the socket to
                            // this Network.
                            wifiNetwork = network;
                            // Leaves resultCode 0 after the handshake, else 1 with errorCode 1002.
                            connectForQ(connectivityManager, result);

                            if (context instanceof AuthenticationActivity) ((AuthenticationActivity) context).processAuthResult(result);
                            done.countDown();
                        }

                        @Override
                        public void onUnavailable() {
                            // The activity's waitForNetwork gets whatever wifiNetwork held before,
                            // which may be null when no network was ever made available.
                            result.setErrorCode(1100);
                            if (context instanceof AuthenticationActivity) ((AuthenticationActivity) context).waitForNetwork(wifiNetwork);
                            done.countDown();
                        }
                    };

            // The callback stays registered after it fires; tryToUnregisterCallback in
            // closeConnection releases it and with it the requested network.
            connectivityManager.requestNetwork(request, networkCallback);
            if (!(context instanceof AuthenticationActivity)) {
                try {
                    // After 120 s the result gets 1001, but the request stays registered, so a
                    // late callback can still update the same result object afterwards.
                    if (!done.await(120, TimeUnit.SECONDS)) result.setErrorCode(1001);
                } catch (InterruptedException e) {
                    ((AppBase)mContext).sendCrashReport(e);
                }
            }
        }
        return result;
    }

    /**
     * Opens the control socket and performs the devinfo handshake on the current Wi-Fi network.
     * With cm null, nothing is bound and the default network is used. Sets resultCode 0 only
     * after the host's reply; a failure sets errorCode 1002. The caller reports the result.
     */
    public WifiConnectionResult connectForQ(ConnectivityManager cm, WifiConnectionResult result) {
        Log.d(TAG,"connectForQ is called");
        try {
            wifiman.getConnectionInfo().getNetworkId();
            if(cm != null) {
                cm.bindProcessToNetwork(wifiNetwork);
            }
                ctlsock = new Socket();
            if(cm != null) {
                    wifiNetwork.bindSocket(ctlsock);

                    WifiIConstants.appBaseCtx.writeAndShowLog(0, TAG,"1: bind socket");
                }

            String ipText = Formatter.formatIpAddress(wifiman.getConnectionInfo().getIpAddress());
            String hostIpText = ipText.substring(0, ipText.lastIndexOf(".")+1)+"1";
            int port = 0;
            if (hostIpText.equals(AppIConstants.CONST_DEFAULT_WIFICONNECT_HOSTADDRESS)) {
                port = AppIConstants.CONST_DEFAULT_WIFICONNECT_SOCKEDPORT;
            }else{
                port = AppIConstants.CONST_SECOND_WIFICONNECT_SOCKEDPORT;
            }
            WifiIConstants.appBaseCtx.writeAndShowLog(0,TAG, "2: ip: " + hostIpText + " port: " +port);
            SocketAddress socketAddress = null;
                socketAddress = new InetSocketAddress(hostIpText,port);

            // Connects without a timeout argument, so the call waits until the system itself
            // reports success or failure.
            ctlsock.connect(socketAddress);
            WifiIConstants.appBaseCtx.writeAndShowLog(0,TAG, "3: Socket Connected: " + ctlsock.isConnected());

            // With only a 1 s read timeout, a device slower than that to answer makes read throw
            // SocketTimeoutException, an IOException, so the result gets 1002 and the socket is
            // closed.
            ctlsock.setSoTimeout(1 * 1000);
            WifiIConstants.appBaseCtx.writeAndShowLog(0,TAG, "2: socket timeout set" );

            reader = new InputStreamReader(ctlsock.getInputStream(), Charset.defaultCharset());
            WifiIConstants.appBaseCtx.writeAndShowLog(0,TAG, "3: get Imput stream");
            writer = new OutputStreamWriter(ctlsock.getOutputStream(), Charset.defaultCharset());
            WifiIConstants.appBaseCtx.writeAndShowLog(0,TAG,"3: get output stream");
            writer.write(devinfo);
            writer.flush();
            Log.d("WifiConnection", "Sent deviceinfo");
            char[] response = new char[32];
            reader.read(response);
            result.setResultCode(0);
        } catch (IOException e) {
            WifiIConstants.appBaseCtx.writeAndShowLog(0,TAG, "2: IOEx: " + e.getMessage() );
            result.setErrorCode(1002);
            socketclose();
        }
        Log.d(TAG,"result: " + result.getResultCode());
        return result;
    }

    /**
     * Unregisters the Q network callback; any exception, such as for a callback that was never
     * registered on the pre-Q path, is only printed. networkCallback is not cleared, so a later
     * call tries the same callback again.
     */
    protected void tryToUnregisterCallback() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
