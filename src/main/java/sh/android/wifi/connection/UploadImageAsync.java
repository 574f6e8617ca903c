/*
 * Uploads a list of image files to a peer over FTP, coordinating each step with that peer through
 * an already open text control socket. Before calling uploadImagesAsync, the caller supplies the
 * control socket with its reader and writer, the file count and the total byte size.
 * uploadImagesAsync sizes the progress bar on the calling thread, then runs the whole session on a
 * pooled worker thread while holding the shared lock object. For each file the worker may convert
 * HEIC to JPEG, stores the file over FTP, sends a byte-sum checksum on the control socket and
 * reacts to OK, RETRY or BYE replies. When a step fails it reconnects through ftpReconnect until a
 * per-file retry counter reaches three. The outcome is wrapped in an AsyncTaskResult and handed to
 * the callback on the main looper, or routed through onCancelled when the cancel executor has been
 * shut down.
 */
package sh.android.wifi.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import sh.android.wifi.AppBase;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.utility.HeicUtil;

/**
 * Holds the per-session settings as fields, so the setters must run before each upload;
 * uploadedSize and curConvertedRatio are then rewritten by the worker as it goes.
 */
public class UploadImageAsync {

    /**
     * The runtime class's simple name, used as the tag for both Log and the app's writeAndShowLog
     * trace.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Gets the per-file count on the worker thread, and the final success, failure or cancel
     * result on the main thread.
     */
    private UploadImageTaskCallback callback;
    /**
     * The number of files to process. It is sent to the peer as the first control message, bounds
     * the upload loop and, above 100, switches the progress bar to per-file mode.
     */
    private int cnt;
    /**
     * Its remote address is the FTP host and the ping target; control traffic itself goes through
     * reader and writer.
     */
    private Socket ctlSock;
    private InputStreamReader reader;
    private OutputStreamWriter writer;
    /**
     * Updated both from the calling thread at the start and from the worker thread inside
     * afterRead.
     */
    private ProgressBar progressBar;
    /**
     * The whole upload session runs synchronized on this object. The objLock.wait calls inside
     * release it for up to 500 ms, letting other threads that synchronize on it run.
     */
    private final Object objLock;
    /**
     * When it fits in an int and cnt is at most 100, this total becomes the progress bar maximum,
     * so progress is counted in bytes.
     */
    private long totalFileSize;
    /**
     * The byte total of finished files, scaled by curConvertedRatio. It is the base that afterRead
     * adds the current file's progress to.
     */
    private long uploadedSize;
    /**
     * The ratio of original size to converted size, so that bytes read from a converted JPEG are
     * counted in original-size units. Example: a 4,000,000 byte HEIC converted to 2,000,000 bytes
     * gives 2.0, so reading 1,000,000 JPEG bytes advances progress by 2,000,000.
     */
    private double curConvertedRatio;

    /**
     * Receive buffer for control replies. Each read takes whatever has arrived, up to 32 chars,
     * and the text is then compared to exact strings such as "OK\n".
     */
    char[] buf = new char[32];

    /**
     * Bound to the main looper, so the final callback runs on the UI thread.
     */
    final private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each uploadImagesAsync call submits one new worker here; the cached pool creates threads as
     * needed.
     */
    final private Executor executor = Executors.newCachedThreadPool();

    /**
     * No task is submitted to this executor in this class. Its shutdown state serves only as the
     * cancel flag checked between files; WifiConnection.uploadCancel shuts it down.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Written by the worker in the switch after the session, and read by the runnable posted to
     * the main thread.
     */
    private AsyncTaskResult<WifiConnectionResult> uploadResult;
    /**
     * Set only when the loop sees cancellation, so onCancelled can pass on the image lists
     * collected up to that point.
     */
    private WifiConnectionResult cancelresult;

    /**
     * Stores references only; socket, file count and total size come from separate setters before
     * an upload starts.
     */
    public UploadImageAsync(ProgressBar progressBar, UploadImageTaskCallback callback, Object _objLock) {
        this.callback = callback;
        objLock = _objLock;
        this.progressBar = progressBar;
    }

    /**
     * The reader and writer carry every control exchange, and the socket's address is reused for
     * FTP and ping, so all three must be set before uploadImagesAsync.
     */
    void SetCtlSocket(Socket _sock, InputStreamReader _reader, OutputStreamWriter _writer) {
        ctlSock = _sock;
        reader = _reader;
        writer = _writer;
    }

    /**
     * The loop reads images.get(i) for every i below this count, so it must not exceed the list
     * size passed to uploadImagesAsync.
     */
    void SetFileCnt(int _cnt) {
        cnt = _cnt;
    }

    void setTotalFileSize(long size) {
        totalFileSize = size;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    /**
     * Prepares the progress bar, then runs the control-plus-FTP session on an executor thread and
     * reports through callback via the main-thread handler.
     */
    public void uploadImagesAsync(final ArrayList<String> images) {

        // Picks the progress mode. Example: 50 files totalling 120,000,000 bytes gives a max of
        // 120,000,000 in byte units. 150 files, or a total of 3,000,000,000 bytes (beyond
        // Integer.MAX_VALUE), gives a max of cnt with progress set per file.
        if (totalFileSize <= Integer.MAX_VALUE && cnt <= 100){
            progressBar.setMax((int)totalFileSize);
        }else{
            progressBar.setMax(cnt);
        }
        progressBar.setProgress(0);
        // Resets the byte base so that byte-mode progress starts from zero on every call.
        setUploadedSize(0);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // Starts as a failure with the unknown-error message, so every exit that sets no
                // specific code still reports an error. Only reaching the end of the loop with i
                // >= cnt sets result code 0.
                WifiConnectionResult result = new WifiConnectionResult(images);
                result.setResultCode(1);
                result.setErrorCode(ErrorCodeIConstants.ERROR_OTHER);
                // Unknown error.
                result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR);

                // Set right after connect and login succeed; the finally block below reads them.
                boolean ftpConn = false;
                boolean ftpLogin = false;
                FTPClient ftp = new FTPClient();
                AppBase appModel = (AppBase)AppBase.getContext();

                appModel.writeAndShowLog(0, TAG, "1");
                // Holding objLock for the whole session serializes it against other code that
                // synchronizes on the same object.
                synchronized(objLock){
                    // Labels the try so that "break upload" skips the rest of the session and goes
                    // straight to finally, then to the result switch.
                    upload:
                    try {
                        appModel.writeAndShowLog(0, TAG, "2");
                        // A fresh buffer per run, so no leftover characters from an earlier
                        // session sit in it.
                        buf = new char[32];

                        int len;
                        try {
                            appModel.writeAndShowLog(0, TAG, "3");

                            if (null == ctlSock)
                            {
                                appModel.writeAndShowLog(0, TAG, "3: ctlSock is null");
                            }

                            if (null == writer)
                            {
                                appModel.writeAndShowLog(0, TAG, "3: writer is null");
                            }

                            // The first control message is the file count in decimal followed by a
                            // newline; Locale.ENGLISH keeps the digits ASCII. Example: 12 files
                            // sends "12\n".
                            writer.write(String.format(Locale.ENGLISH, "%d\n", cnt));
                            writer.flush();


                            appModel.writeAndShowLog(0, TAG, "4");

                            // receive ok... ftp connection start!
                            len = reader.read(buf);

                            appModel.writeAndShowLog(0, TAG, "5");

                            // A read count of 0 or -1 (end of stream) means no reply and gives the
                            // network error; otherwise the reply must be exactly "OK\n".
                            if (len > 0) {
                                appModel.writeAndShowLog(0, TAG, "7");
                                String reply = new String(buf, 0, len);
                                appModel.writeAndShowLog(0, TAG, "8");

                                if (!reply.equals("OK\n")) {
                                    appModel.writeAndShowLog(0, TAG, "9");
                                    Log.d(TAG,"ftp recv cnt bad reply!");

                                    // Any other reply text, such as "NG\n" or an OK split across
                                    // two reads, is treated as an invalid response.
                                    result.setErrorCode(5002);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_INVALID_RESP);
                                    break upload;
                                }
                            } else {
                                appModel.writeAndShowLog(0, TAG, "6");
                                Log.d(TAG,"ftp recv cnt error!");

                                result.setErrorCode(5000);
                                result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_NETWORK_ERROR);
                                break upload;
                            }
                        } catch (IOException e) {
                            appModel.writeAndShowLog(0, TAG, "10 " + e.getMessage());
                            // An I/O error during this first count exchange is reported with the
                            // connection-refused message.
                            result.setErrorCode(1000);
                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_CONNECTION_REFUSED);
                            break upload;
                        }

                        appModel.writeAndShowLog(0, TAG, "11");
                        Log.d(TAG,"upload start !!!!");

                        // Sends file names on the FTP control channel as UTF-8, so non-ASCII names
                        // reach the server intact.
                        ftp.setControlEncoding("UTF-8");
                        // The first connect gets 30 seconds; ftpReconnect uses 10.
                        ftp.setConnectTimeout(30 * 1000);
                        // ftp connect
                        InetAddress inetAddress = ctlSock.getInetAddress();
                        appModel.writeAndShowLog(0, TAG, "12");
                        // The FTP server is expected on the same host as the control socket peer,
                        // at the default FTP port.
                        ftp.connect(inetAddress);
                        appModel.writeAndShowLog(0, TAG, "12: FTP Available?: " + ftp.isAvailable());
                        appModel.writeAndShowLog(0, TAG, "12: FTP Connected?: " + ftp.isConnected());
                        appModel.writeAndShowLog(0, TAG, "13");

                        ftpConn = true;

                        int reply = ftp.getReplyCode();
                        appModel.writeAndShowLog(0, TAG, "14");
                        // Only a 2xx reply after connect counts as success. On any other reply,
                        // BYE is sent on the control socket so the peer stops waiting, without
                        // reading its answer.
                        if (!FTPReply.isPositiveCompletion(reply)) {

                            appModel.writeAndShowLog(0, TAG, "15");
                            Log.d(TAG,"ftp connection fail!");

                            result.setErrorCode(5003);
                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_CONNECTION);
                            writer.write("BYE\n");
                            writer.flush();
                            break upload;
                        }
                        else {
                            appModel.writeAndShowLog(0, TAG, "16");

                        }
                        // login
                        if (!ftp.login("user", "pass")) {
                            Log.d(TAG,"ftp login fail!");
                            appModel.writeAndShowLog(0, TAG, "17");

                            // A login failure gets the same code and message as a connect failure,
                            // and also tells the peer BYE.
                            result.setErrorCode(5003);
                            result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_CONNECTION);
                            writer.write("BYE\n");
                            writer.flush();
                            break upload;
                        }
                        else {
                            appModel.writeAndShowLog(0, TAG, "18");
                        }
                        ftpLogin = true;

                        // Local passive mode makes the client open each data connection itself;
                        // pasv() also sends an explicit PASV command.
                        ftp.enterLocalPassiveMode();

                        ftp.pasv();
                        // Binary mode keeps the bytes unchanged, which the checksum comparison
                        // with the peer relies on.
                        ftp.setFileType(FTP.BINARY_FILE_TYPE);
                        // Transfer buffer of 65536 bytes.
                        ftp.setBufferSize(256 * 256);
                        ftp.setDataTimeout(30 * 1000);

                        appModel.writeAndShowLog(0, TAG, "19");
                        // i moves on only after a file is accepted or skipped. retry counts failed
                        // attempts on the current file and is reset to 0 when i advances, so a
                        // continue re-sends the same index.
                        int i=0;
                        int retry = 0;
                        while (i < cnt) {
                            appModel.writeAndShowLog(0, TAG, "20");

                            // Cancellation is checked only at the top of each file; a storeFile
                            // already running is not interrupted.
                            if(executorService.isShutdown()){
                                appModel.writeAndShowLog(0, TAG, "21");
                                result.setErrorCode(1000);
                                result.setErrorMessage("Upload Cancel");

                                // Tells the peer BYE and waits for its OK; a different answer is
                                // only logged and does not change the cancel outcome.
                                writer.write("BYE\n");
                                writer.flush();
                                appModel.writeAndShowLog(0, TAG, "22");
                                len = reader.read(buf);
                                String ack = new String(buf, 0, len);
                                appModel.writeAndShowLog(0, TAG, "23");
                                if (!ack.equals("OK\n"))
                                {
                                    appModel.writeAndShowLog(0, TAG, "24");
                                    Log.d(TAG, "recv bad reply!");
                                }
                                appModel.writeAndShowLog(0, TAG, "25");

                                // Keeps this result for onCancelled. Result code stays 1 after the
                                // break because i < cnt.
                                cancelresult = result;

                                break;

                            }

                            appModel.writeAndShowLog(0, TAG, "26");
                            File file = new File(images.get(i));
                            appModel.writeAndShowLog(0, TAG, "27");
                            // Removes the characters < > : * ? " / | from the remote name.
                            // Example: "a:b?.jpg" becomes "ab.jpg".
                            String fileName = file.getName().replaceAll("[<>:*?\"/|]", "");
                            appModel.writeAndShowLog(0, TAG, "28");
                            StorageAccess storageAccess = new StorageAccess();
                            appModel.writeAndShowLog(0, TAG, "29");
                            //if not Video or if Video MIMETYPE is allowed only upload.
                            if(!storageAccess.isVideoMIMEType(fileName) || (storageAccess.isVideoMIMEType(fileName) && appModel.canSendVideoMIMEType(images.get(i)) ) ) {
                                // Reached for non-video files and for videos whose MIME type the
                                // app allows. Other videos go to the else branch, where they are
                                // marked unsupported and skipped with no FTP or control traffic.
                                appModel.writeAndShowLog(0, TAG, "30");

                                if (!file.canRead()) {
                                    appModel.writeAndShowLog(0, TAG, "31");
                                    // An unreadable file stops the whole upload, not just this
                                    // file.
                                    result.setErrorCode(2000);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_IMAGE_NOT_FOUND);

                                    break;
                                }
                                appModel.writeAndShowLog(0, TAG, "32");
                                boolean storeSuccess;
                                // Reset per file so the ratio of an earlier converted file does
                                // not carry over.
                                curConvertedRatio = 1.0;
                                // HEIC conversion is attempted only on API level 28 (P) and above;
                                // on older devices the file is sent as it is.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                                    appModel.writeAndShowLog(0, TAG, "33");
                                    if (HeicUtil.isHeic(file)) {
                                        appModel.writeAndShowLog(0, TAG, "34");
                                        long orgFileSize = file.length();
                                        // The remote name takes the JPEG extension given by
                                        // HeicUtil, while the temp file below keeps the original
                                        // name as its prefix.
                                        fileName = HeicUtil.changeFileExtToJpeg(fileName);
                                        appModel.writeAndShowLog(0, TAG, "35");
                                        File outputDir = appModel.getCacheDir();
                                        // The converted copy goes to the app cache directory.
                                        // deleteOnExit removes it only when the VM exits, and each
                                        // retry of this file converts again into a new temp file.
                                        File outputFile = File.createTempFile(file.getName(), ".jpg", outputDir);
                                        outputFile.deleteOnExit();
                                        appModel.writeAndShowLog(0, TAG, "36");
                                        HeicUtil.convertToJpegFile(file, outputFile);
                                        // From here on, the stream, the checksum and the
                                        // uploadedSize accounting all use the converted file.
                                        file = outputFile;
                                        long destFileSize = outputFile.length();
                                        // Example: orgFileSize 3,000,000 and destFileSize
                                        // 1,500,000 give 2.0.
                                        curConvertedRatio = (double)orgFileSize/(double)destFileSize;

                                    }
                                    appModel.writeAndShowLog(0, TAG, "37");
                                }
                                appModel.writeAndShowLog(0, TAG, "38");
                                final FileInputStream fis;
                                try {
                                    appModel.writeAndShowLog(0, TAG, "39");
                                    fis = new FileInputStream(file);
                                }catch (FileNotFoundException ffe){
                                    appModel.writeAndShowLog(0, TAG, "40 "  + ffe.getMessage());
                                    // Opening failure ends the upload with the same
                                    // image-not-found code as an unreadable file.
                                    result.setErrorCode(2000);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_IMAGE_NOT_FOUND);

                                    ffe.printStackTrace();
                                    break;
                                }
                                appModel.writeAndShowLog(0, TAG, "41");
                                Log.d(TAG, String.format("ftp storeFile (%s) begin", fileName));

                                {


                                    try {
                                        appModel.writeAndShowLog(0, TAG,"42");

                                        // Copied into a final local so the anonymous stream below
                                        // can read the current index.
                                        final int filePos = i;
                                        // To track what's the progress

                                        CountingInputStream inputStream = new CountingInputStream(fis) {
                                            @Override
                                            protected void afterRead(int n) {
                                                // The super call adds n to the stream's count first,
                                                // so getByteCount below already includes this read.
                                                super.afterRead(n);
                                                // Byte mode: progress is the finished base plus this
                                                // file's bytes so far, scaled. Example: base
                                                // 5,000,000, 1,000,000 bytes read, ratio 2.0 gives
                                                // 7,000,000. Per-file mode shows the current index.
                                                if (totalFileSize <= Integer.MAX_VALUE && cnt <= 100){
                                                    progressBar.setProgress((int)(getUploadedSize() + (getByteCount() * curConvertedRatio)  ));
                                                }
                                                else{
                                                    progressBar.setProgress(filePos);
                                                }
                                            }
                                        };

                                        appModel.writeAndShowLog(0, TAG,"43");
                                        // The Wi-Fi details are only logged for diagnosis; they do
                                        // not affect the transfer.
                                        WifiManager wifi  = (WifiManager) appModel.getSystemService(Context.WIFI_SERVICE);
                                        String ip  = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
                                        appModel.writeAndShowLog(0, TAG, "44");
                                        appModel.writeAndShowLog(0, TAG, "44: IP: " + ip);
                                        appModel.writeAndShowLog(0, TAG, "44: SSID: " + wifi.getConnectionInfo().getSSID());
                                        appModel.writeAndShowLog(0, TAG, "44: NETWORKID: " + wifi.getConnectionInfo().getNetworkId());
                                        Log.d(TAG, "IP: " + ip + " SSID: " + wifi.getConnectionInfo().getSSID() + " NETWORKID: " + wifi.getConnectionInfo().getNetworkId());

                                        appModel.writeAndShowLog(0, TAG, "44: Ping check...");
                                        Runtime rt = Runtime.getRuntime();
                                        try {

                                            // Pauses up to 500 ms and releases objLock meanwhile;
                                            // an interrupt here is caught by the catch below.
                                            objLock.wait(500L);

                                            // Sends one ping to the peer. The exit status is only
                                            // logged, and the upload goes ahead whatever it is.
                                            Process proc = rt.exec("/system/bin/ping -c 1 " + ctlSock.getInetAddress().getHostAddress());
                                            int pingResult = proc.waitFor();
                                            proc.destroy();


                                            if (pingResult == 0) {
                                                // ping Ok
                                                appModel.writeAndShowLog(0, TAG, "44: Ping ok.");
                                            }
                                            if (pingResult == 1) {
                                                // ping failed
                                                appModel.writeAndShowLog(0, TAG, "44: Ping failed.");
                                            }
                                            if (pingResult == 2) {
                                                // ping error
                                                appModel.writeAndShowLog(0, TAG, "44: Ping error.");
                                            }
                                        }catch (IOException e){
                                            appModel.writeAndShowLog(0, TAG, "44: Ping IOEx: " + e.getMessage());
                                            e.printStackTrace();
                                        }catch (InterruptedException e){
                                            appModel.writeAndShowLog(0, TAG, "44: Ping InterruptEx: " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                        // This second pause is outside the inner try, so an
                                        // InterruptedException from it goes to the outer catch
                                        // (Exception) and ends the session as an error.
                                        objLock.wait(500L);
                                        appModel.writeAndShowLog(0, TAG, "44: Ping EXIT");
                                        appModel.writeAndShowLog(0, TAG, "44: FTP Available?: " + ftp.isAvailable());
                                        appModel.writeAndShowLog(0, TAG, "44: FTP Connected?: " + ftp.isConnected());
                                        // Streams the file through the counting wrapper, so
                                        // progress updates as bytes are read; a false return or an
                                        // IOException both count as a failed store.
                                        storeSuccess = ftp.storeFile(fileName, inputStream);
                                        appModel.writeAndShowLog(0, TAG, "45");
                                    } catch (IOException e) {
                                        appModel.writeAndShowLog(0, TAG, "46 " + e.getMessage());
                                        storeSuccess = false;
                                        e.printStackTrace();
                                    }
                                }

                                appModel.writeAndShowLog(0, TAG,"47");
                                // Failed store: the stream is closed and the attempt counted. At
                                // the third failure the peer gets BYE, its answer is read and the
                                // upload fails with the transfer error; before that the session
                                // reconnects and asks the peer to RETRY.
                                if (storeSuccess == false) {
                                    appModel.writeAndShowLog(0, TAG,"48");
                                    fis.close();
                                    retry++;
                                    appModel.writeAndShowLog(0, TAG, "49");
                                    if(retry>=3) {
                                        appModel.writeAndShowLog(0, TAG, "53");
                                        writer.write("BYE\n");
                                        writer.flush();
                                        len = reader.read(buf);
                                        String ack = new String(buf, 0, len);
                                        appModel.writeAndShowLog(0, TAG, "54");
                                        if (!ack.equals("OK\n")) {
                                            appModel.writeAndShowLog(0, TAG, "55");
                                            Log.d(TAG, "recv bad reply!");
                                        }
                                        appModel.writeAndShowLog(0, TAG, "56");

                                        result.setErrorCode(5004);
                                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);

                                        break;
                                    }
                                    // The boolean result is not checked here. A failed reconnect
                                    // shows up as a failed store on the next pass, which raises
                                    // retry again.
                                    ftpReconnect(ftp, result, appModel);
                                    appModel.writeAndShowLog(0, TAG,"50");
                                    writer.write("RETRY\n");
                                    appModel.writeAndShowLog(0, TAG,"50: Retry send");
                                    writer.flush();
                                    appModel.writeAndShowLog(0, TAG,"50: Flush send");
                                    len = reader.read(buf);
                                    appModel.writeAndShowLog(0, TAG,"50: Read");
                                    appModel.writeAndShowLog(0, TAG,"50: Length: " + String.valueOf(len));
                                    String ack = new String(buf, 0, len);
                                    appModel.writeAndShowLog(0, TAG, "51");
                                    // The same file is retried via continue whatever the peer
                                    // answers to RETRY; the answer is only logged.
                                    if (ack.equals("OK\n")) {
                                        appModel.writeAndShowLog(0, TAG, "52");
                                    }
                                    continue;

                                }

                                appModel.writeAndShowLog(0, TAG,"57");
                                Log.d(TAG, String.format("ftp storeFile (%s) end", fileName));
                                // Even after storeFile returns true, the last FTP reply code must
                                // be 2xx for the file to count.
                                reply = ftp.getReplyCode();
                                appModel.writeAndShowLog(0, TAG, "58");
                                // Unlike the failed-store path, here an answer other than "OK\n"
                                // to RETRY ends the upload with the transfer error.
                                if (!FTPReply.isPositiveCompletion(reply)) {
                                    appModel.writeAndShowLog(0, TAG, "59");
                                    fis.close();
                                    retry++;
                                    appModel.writeAndShowLog(0, TAG, "60");
                                    if(retry>=3) {
                                        appModel.writeAndShowLog(0, TAG, "64");
                                        Log.d(TAG, String.format("ftp send fail!:%d", reply));
                                        result.setErrorCode(5004);
                                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);

                                        break;
                                    }
                                    ftpReconnect(ftp, result, appModel);
                                    appModel.writeAndShowLog(0, TAG, "61");
                                    writer.write("RETRY\n");
                                    writer.flush();
                                    len = reader.read(buf);
                                    String ack = new String(buf, 0, len);
                                    appModel.writeAndShowLog(0, TAG, "62");
                                    if (ack.equals("OK\n")) {
                                        appModel.writeAndShowLog(0, TAG, "63");
                                        continue;
                                    }

                                    appModel.writeAndShowLog(0, TAG, "64");
                                    Log.d(TAG, String.format("ftp send fail!:%d", reply));
                                    result.setErrorCode(5004);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);

                                    break;
                                }
                                appModel.writeAndShowLog(0, TAG, "65");

                                // The upload stream is closed before the file is read again for
                                // its checksum.
                                fis.close();
                                Log.d(TAG, String.format("getCheckSum (%s) begin", file.getName()));
                                // The checksum is taken from the file actually sent, which is the
                                // converted JPEG for HEIC input.
                                int checkSum = getCheckSum(file);
                                appModel.writeAndShowLog(0, TAG, "66");
                                Log.d(TAG,  String.format("getCheckSum (%s) end", file.getName()));

                                appModel.writeAndShowLog(0, TAG, "66: FTP Available?: " + ftp.isAvailable());
                                appModel.writeAndShowLog(0, TAG, "66: FTP Connected?: " + ftp.isConnected());

                                // The checksum goes to the peer as a decimal line. The peer
                                // answers OK to accept, RETRY to ask for the file again, or BYE to
                                // stop.
                                writer.write(String.format(Locale.ENGLISH, "%d\n", checkSum));
                                writer.flush();
                                appModel.writeAndShowLog(0, TAG, "67");

                                appModel.writeAndShowLog(0, TAG, "68");

                                appModel.writeAndShowLog(0, TAG, "68: FTP Available?: " + ftp.isAvailable());
                                appModel.writeAndShowLog(0, TAG, "68: FTP Connected?: " + ftp.isConnected());

                                len = reader.read(buf);
                                String ack = new String(buf, 0, len);
                                appModel.writeAndShowLog(0, TAG, "69");
                                appModel.writeAndShowLog(0, TAG, "69: Reply: " + ftp.getReplyCode());

                                // RETRY means the peer rejected the file. The same index is sent
                                // again after a reconnect; at the third rejection BYE is sent
                                // without waiting for an answer, and the upload fails.
                                if (ack.equals("RETRY\n")) {
                                    appModel.writeAndShowLog(0, TAG, "70");

                                    retry++;
                                    if(retry>=3) {
                                        appModel.writeAndShowLog(0, TAG, "72");
                                        writer.write("BYE\n");
                                        writer.flush();
                                        result.setErrorCode(5004);
                                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_FTP_TRANSFAR);

                                        break;
                                    }
                                    ftpReconnect(ftp, result, appModel);
                                    appModel.writeAndShowLog(0, TAG, "71");
                                    continue;
                                }
                                else if(ack.equals("BYE\n")){
                                    // A BYE from the peer ends the upload as cancelled by the
                                    // other side.
                                    appModel.writeAndShowLog(0, TAG, "73");
                                    result.setErrorCode(1002);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_OPERATION_CANCELLED);

                                    break;

                                }
                                else if (!ack.equals("OK\n")) {
                                    // Any other answer, including a partial or merged read, ends
                                    // the upload as an invalid response.
                                    appModel.writeAndShowLog(0, TAG, "74");
                                    Log.d(TAG, "ftp recv bad reply! " + ack);

                                    result.setErrorCode(5002);
                                    result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_INVALID_RESP);

                                    break;
                                }
                            }else{
                                // Skipped videos still count as processed: they fall through to
                                // the list update, the size accounting and the callback, with
                                // ratio 1.0.
                                appModel.writeAndShowLog(0, TAG,"75");
                                curConvertedRatio = 1.0;
                                result.updateUnSupportList();
                            }
                            appModel.writeAndShowLog(0, TAG,"76");
                            // Runs for both uploaded and skipped files before the index moves on.
                            result.UpdateImageList();
                            appModel.writeAndShowLog(0, TAG,"77");
                            // Adds the file's length times the ratio, which comes back to roughly
                            // the original size. Example: 1,500,000 × 2.0 adds 3,000,000. Skipped
                            // videos add their own length too, so byte progress passes over them.
                            setUploadedSize( (int)(getUploadedSize() + (file.length()*curConvertedRatio)));
                            appModel.writeAndShowLog(0, TAG,"78");
                            // Reports how many files are done, 1-based, from the worker thread,
                            // not through handler.
                            callback.onProcessUploadImage(i+1);
                            appModel.writeAndShowLog(0, TAG,"79");
                            retry = 0;
                            i++;

                        }

                        appModel.writeAndShowLog(0, TAG,"80");
                        // Success only when every index has been handled; any break from the loop
                        // leaves result code 1.
                        if (i >= cnt) {
                            appModel.writeAndShowLog(0, TAG,"81");
                            result.setResultCode(0);
                        }
                        appModel.writeAndShowLog(0, TAG,"82");

                    } catch (SocketException e) {
                        appModel.writeAndShowLog(0, TAG,"83 " + e.getMessage() );
                        Log.d(TAG,"SocketExeption");
                        e.printStackTrace();

                        // Socket errors anywhere in the session are reported as network errors,
                        // and the switch below turns them into an error result.
                        result.setErrorCode(5000);
                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_NETWORK_ERROR);

                    } catch (IOException e) {
                        appModel.writeAndShowLog(0, TAG,"84 " + e.getMessage());
                        appModel.writeAndShowLog(0, TAG,"84: FTP Available?: " + ftp.isAvailable());
                        appModel.writeAndShowLog(0, TAG,"84: FTP Connected?: " + ftp.isConnected());
                        appModel.writeAndShowLog(0, TAG,"84: Socket Connection: " + ctlSock.isConnected());

                        // The Wi-Fi details are read only to log the network state at the moment
                        // of failure.
                        WifiManager wifi  = (WifiManager) appModel.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        wifi.getConnectionInfo().getIpAddress();
                        appModel.writeAndShowLog(0, TAG, "85");
                        Log.d(TAG,"IOExeption");
                        appModel.writeAndShowLog(0, TAG, "86 " + "IOExceptionIP: " + wifi.getConnectionInfo().getIpAddress() + " SSID: " + wifi.getConnectionInfo().getSSID() + " networkid: " + wifi.getConnectionInfo().getNetworkId());

                        e.printStackTrace();

                        // Other I/O errors, such as a failed control read or a temp file that
                        // cannot be created, also map to the network error.
                        result.setErrorCode(5000);
                        result.setErrorMessage(WifiIConstants.ERROR_MESSAGE_NETWORK_ERROR);

                    } catch (IllegalStateException e) {
                        // Unexpected exceptions keep whatever error code was last set; the result
                        // code is still 1, so the switch after finally also gives an error result.
                        appModel.writeAndShowLog(0, TAG,"87 "  + e.getMessage());
                        Log.e(TAG, "doInBackground IllegalStateException : " + e);

                        uploadResult = AsyncTaskResult.createErrorResult(result);
                    } catch (Exception e) {
                        appModel.writeAndShowLog(0, TAG,"88 "  + e.getMessage());
                        Log.e(TAG, "doInBackground Exception : " + e);

                        uploadResult = AsyncTaskResult.createErrorResult(result);
                    } finally {

                        // Runs on every exit path including the early "break upload". Logout and
                        // disconnect failures are only logged; a failed logout does not skip the
                        // disconnect.
                        appModel.writeAndShowLog(0, TAG,"89");
                        try {
                            appModel.writeAndShowLog(0, TAG,"90");
                            if (ftpLogin) {
                                appModel.writeAndShowLog(0, TAG,"91");
                            }
                            ftp.logout();
                        } catch (IOException e) {
                            appModel.writeAndShowLog(0, TAG,"93 " + e.getMessage());
                            e.printStackTrace();
                        }
                        try {
                            if (ftpConn) {
                                appModel.writeAndShowLog(0, TAG,"92");
                            }
                            ftp.disconnect();

                        } catch (IOException e) {
                            appModel.writeAndShowLog(0, TAG,"93 " + e.getMessage());
                            e.printStackTrace();
                        }


                    }
                    appModel.writeAndShowLog(0, TAG,"94");
                    appModel.writeAndShowLog(0, TAG,"result: " + result.toString());
                    appModel.writeAndShowLog(0, TAG,"resultCode: " + result.getResultCode());

                    // Result code 0 gives a normal result; 1 or any other value gives an error
                    // result.
                    switch (result.getResultCode()) {
                        case 0:
                            appModel.writeAndShowLog(0, TAG,"95");
                            uploadResult = AsyncTaskResult.createNormalResult(result);
                            break;
                        case 1:
                            appModel.writeAndShowLog(0, TAG,"96");
                            uploadResult = AsyncTaskResult.createErrorResult(result);
                            break;
                        default:
                            appModel.writeAndShowLog(0, TAG,"97");
                            uploadResult = AsyncTaskResult.createErrorResult(result);
                            break;
                    }
                }

                // The cancel flag is checked again when this runs on the main thread, so a cancel
                // requested after the loop ended still goes to onCancelled instead of the success
                // or failure callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(executorService.isShutdown()) {
                            onCancelled();
                        }
                        else if(uploadResult.isError()) {
                            callback.onFailedUploadImage(uploadResult.getContent());
                        }
                        else {
                            callback.onSuccessUploadImage(uploadResult.getContent());
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the result saved by the loop if cancellation was seen there, or a new empty result
     * otherwise. It is marked code 0 with the upload-canceled message before reaching
     * callback.onCancel.
     */
    protected void onCancelled() {

        WifiConnectionResult result = cancelresult;

        if(null == result) result = new WifiConnectionResult();
        result.setResultCode(0);
        result.setErrorMessage(WifiIConstants.MESSAGE_UPLOAD_CANCELED);
        callback.onCancel(result);
    }
    /**
     * 指定ファイルのチェックサムを取得する.
     * @param f
     * @return チェックサム
     */
    private static final int getCheckSum(File f) {
        // A null or missing file gives -1, which is outside the 0 to 65535 range of a real sum.
        if(f == null)
            return -1;
        if(!f.exists())
            return -1;
        int checkSum = -1;
        int readSize = 0;
        byte[] buff = new byte[1024];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(f));
            // Set to 0 only once the file is open, so an open failure stays at -1. An empty file
            // gives 0.
            checkSum = 0;
            while(true) {
                readSize = bis.read(buff);
                if(readSize < 0)
                    break;
                // Each byte is added as an unsigned value. Example: bytes 0xFF and 0x01 give 255 +
                // 1 = 256, not -1 + 1 = 0.
                for(int i=0; i<readSize ; i++) {
                    checkSum = (checkSum + (buff[i] & 0xff)) % 0x10000; // 0x10000 = 65536 = 2^16
                }
            }
        } catch (IOException e) {
            // A read error part way through drops the partial sum and returns -1.
            checkSum = -1;
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {}
            }
        }
        return checkSum;
    }

    /**
     * Closes and reopens the FTP session with the same setup as the first connect but 10-second
     * timeouts. Returns true when ready; otherwise it writes a reconnect-specific error code into
     * result and returns false.
     */
    public boolean ftpReconnect(FTPClient ftp, WifiConnectionResult result, AppBase appModel) {
        appModel.writeAndShowLog(0, TAG, "ftpReconnect: 1");
        try {
            // A failed disconnect is only logged, so the reconnect goes ahead anyway.
            ftp.disconnect();

            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 2");

        } catch (IOException e) {
            Log.d(TAG,"ftp disconnect fail!");

            appModel.writeAndShowLog(0, TAG, "ftpReconnect: "+"ftp disconnect fail!");

        }

        try {

            ftp.setControlEncoding("UTF-8");
            ftp.setConnectTimeout(10 * 1000);
            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 3");
            InetAddress inetAddress = ctlSock.getInetAddress();
            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 4");
            ftp.connect(inetAddress);
            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 5");

            int reply = ftp.getReplyCode();
            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 6");
            if (!FTPReply.isPositiveCompletion(reply)) {
                Log.d(TAG,"ftp connection fail!");

                appModel.writeAndShowLog(0, TAG, "ftpReconnect: "+"ftp connection fail!");
                // A non-2xx reply on reconnect gets its own code, kept apart from the
                // first-connect code.
                result.setErrorCode(5711);
                return false;
            }
            // login
            if (!ftp.login("user", "pass")) {
                Log.d(TAG,"ftp login fail!");

                appModel.writeAndShowLog(0, TAG, "ftpReconnect: "+"ftp login fail!");
                // Login failure on reconnect likewise has a separate code.
                result.setErrorCode(5712);
                return false;
            }
            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 7");

            ftp.enterLocalPassiveMode();

            ftp.pasv();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.setBufferSize(256 * 256);
            ftp.setDataTimeout(10 * 1000);

            appModel.writeAndShowLog(0, TAG, "ftpReconnect: 8");
            return true;

        } catch (IOException e) {
            Log.d(TAG,"ftpReconnect IOExeption");

            appModel.writeAndShowLog(0, TAG, "ftpReconnect: "+"IOExeption " + e.getMessage());
            // Map the failing step to an error code by where the exception came from.
            for(StackTraceElement v: e.getStackTrace()) {
                String m = v.getMethodName();
                String c = v.getClassName();

                if(m == null || c == null)
                    continue;
                // Frames are checked from the top. A frame matching none of the listed methods
                // sets 5705 and the loop goes on, so a deeper match overwrites it. Example: a
                // failure raised in java.net.Socket and then SocketClient.connect ends at 5700; if
                // no frame matches, the code stays 5705.
                if(m.equals("connect") && c.equals("org.apache.commons.net.SocketClient")) {
                    result.setErrorCode(5700);
                    break;
                }
                else if(m.equals("getReplyCode") && c.equals("org.apache.commons.net.ftp.FTP")) {
                    result.setErrorCode(5701);
                    break;
                }
                else if(m.equals("login") && c.equals("org.apache.commons.net.ftp.FTPClient")) {
                    result.setErrorCode(5702);
                    break;
                }
                else if(m.equals("pasv") && c.equals("org.apache.commons.net.ftp.FTP")) {
                    result.setErrorCode(5703);
                    break;
                }
                else if(m.equals("setFileType") && c.equals("org.apache.commons.net.ftp.FTPClient")) {
                    result.setErrorCode(5704);
                    break;
                }
                else {
                    result.setErrorCode(5705);
                }
            }
            appModel.writeAndShowLog(0, TAG, "ftpReconnect: "+"9");
            return false;
        }
    }
}
