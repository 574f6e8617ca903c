/*
 * Runs the PIN screen that authenticates through the shared WifiConnection before an upload, then
 * moves on to the upload status screen or back to the image list. A typed or prefilled PIN is
 * checked by executeAuth below Android Q or by executeAuthQ from Q on. Each either starts a worker
 * thread that calls executeAuth2Addresses, or, below Android M with Wi-Fi on, first scans for the
 * PIN's SSID through WifiScanReceiver and setWiFiNetworkFind. Worker threads report back only
 * through authenticationSuccess or by sending an error message to the main-thread handler, which
 * ends in executeDialog. The fields connectionFlg, isTimeout and result are shared between the
 * main thread and these workers. From Android Q, the manual button swaps to a layout without the
 * PIN and polls in waitForNetwork until the device is on the expected Wi-Fi network, then enables
 * the upload button.
 */
package sh.android.wifi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.AppIConstants;
import sh.android.wifi.R;
import sh.android.wifi.api.ApiClient;
import sh.android.wifi.connection.WifiConnection;
import sh.android.wifi.connection.WifiConnectionResult;
import sh.android.wifi.connection.WifiIConstants;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;

public class AuthenticationActivity extends ActivityBase implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private EditText et;
    private TextView tvHelpConnectionTitle, tvHelpConnectionMsg;
    private Button btnCancel, btnAuth, btnUpload, btnManualWifiConnection;
    private AlertDialog alertDialog;
    /**
     * Holds the progress dialog made by createProgressDialogOnTouchOutside, or null when none is
     * showing. Because of this, dismissProgressDialogOnTouchOutside can be called any number of
     * times.
     */
    private AlertDialog pDialogOnTouchOutside = null;
    /**
     * The PIN last accepted by executeAuth or executeAuthQ. setWiFiNetworkFind reads it after the
     * scan finishes, because the scan callback does not carry it.
     */
    private String pinCode;
    /**
     * Last connection result. It is written from worker threads and from the main thread (cancel,
     * back key, dialogs), and no lock guards it.
     */
    private WifiConnectionResult result;
    private WifiManager mainWifi;
    /**
     * The registered scan receiver, or null. setWiFiNetworkFind and onDestroy unregister it.
     */
    private WifiScanReceiver wifiReciever;
    /**
     * Lets only one authentication thread run at a time. Each thread sets it to false before its
     * network call. It is set back to true in the branches that receive a non-null result before a
     * timeout, and when the call throws. While it is false, further attempts from this instance
     * skip the network call.
     */
    private boolean connectionFlg = true;
    /**
     * Set once the smart network switch notice has been shown, so onResume shows it at most once
     * per instance of this screen.
     */
    private boolean bShowInfoSmartNetworkSwitch = false;
    /**
     * Set when the airplane settings screen has been opened or returned from. onResume skips the
     * airplane prompt while it is true, and waitForNetwork clears it.
     */
    private boolean bShowInfoAirPlaneMode = false;
    private NavigationView navigationViewRight;
    private LinearLayout layoutWithPin;
    private RelativeLayout layoutWithoutPin;
    /**
     * Elapsed-realtime of the last accepted upload tap. The upload branch of onClick uses it to
     * drop taps that come within 3000 ms.
     */
    private long mLastClickTime = 0;

    /**
     * Opens the soft keyboard for the PIN field. onWindowFocusChanged posts it with a short delay.
     */
    private final Runnable showKeyboardDelay = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) AuthenticationActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        }
    };

    /**
     * Static, so every instance of this activity shares it. executeDialog sets it to true, and
     * each new attempt resets it to false. Worker branches that test it drop any result that
     * arrives after an error dialog has been raised.
     */
    private static boolean isTimeout = false;
    /**
     * Runs on the main looper so worker threads can raise dialogs. Every message is expected to
     * carry an "errorMessage" string in its data bundle.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // The progress dialog is removed before the error dialog opens, so the two never
            // stack.
            dismissProgressDialogOnTouchOutside();
            executeDialog(msg.getData().get("errorMessage").toString());
        };
    };

    /**
     * Timer task that reports a fixed error message. From the timer thread it posts to the
     * main-thread handler, which then sends itself the message, so the progress dialog is
     * dismissed and executeDialog runs on the main thread.
     */
    public class TimeoutTask extends TimerTask {

        private String errorMessage;

        public TimeoutTask(String errorMessage) {
            this.errorMessage = errorMessage;

        }

        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("errorMessage", errorMessage);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Builds the screen: each label comes from appBase.getDBText with the bundled string as
     * fallback, and the drawer, navigation and buttons are wired up. When NFC data already holds a
     * PIN, input and buttons are disabled. The upload status screen then opens after one second,
     * with no PIN check on this screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appBase.writeAndShowLog(0, TAG, "onCreate()");
        setContentView(R.layout.activity_authentication);

        final TextView title = findViewById(R.id.title_root);
        title.setText(appBase.getDBText("title_auth", getResources().getString(R.string.title_auth)));

        // Toolbar
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ImageButton imageButtonMenuRight = findViewById(R.id.menuRight);
        imageButtonMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerOpen(Gravity.END)) {
                    drawer.closeDrawer(Gravity.END);
                } else {
                    drawer.openDrawer(Gravity.END);

                    // The keyboard is hidden only when the drawer opens, not when it closes.
                    InputMethodManager imm = (InputMethodManager) AuthenticationActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Navigation View
        navigationViewRight = findViewById(R.id.navRight);
        navigationViewRight.setNavigationItemSelectedListener(this);
        appBase.setEnableSquareView(true);
        refreshNavigationView(navigationViewRight);
        navigationViewRight.setCheckedItem(R.id.nav_send);

        // waitForNetwork swaps these two layouts when the manual Wi-Fi route is taken.
        layoutWithPin = findViewById(R.id.layoutWithPin);
        layoutWithoutPin = findViewById(R.id.layoutWithoutPin);

        this.btnCancel = findViewById(R.id.cancel_button);
        btnCancel.setText(appBase.getDBText("button_return", getResources().getString(R.string.button_return)));
        btnCancel.setOnClickListener(this);

        this.btnAuth = findViewById(R.id.auth_button);
        btnAuth.setText(appBase.getDBText("button_next", getResources().getString(R.string.button_next)));
        btnAuth.setOnClickListener(this);

        this.btnUpload = findViewById(R.id.btnUpload);
        btnUpload.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));
        btnUpload.setOnClickListener(this);

        this.btnManualWifiConnection = findViewById(R.id.button_manual_wifi_connection);
        btnManualWifiConnection.setText(appBase.getDBText("btn_manual_wifi_connection", getResources().getString(R.string.btn_manual_wifi_connection)));
        btnManualWifiConnection.setOnClickListener(this);

        tvHelpConnectionTitle = findViewById(R.id.textViewTitle);
        tvHelpConnectionTitle.setText(appBase.getDBText("text_help_for_q_title", getResources().getString(R.string.text_help_for_q_title)));

        tvHelpConnectionMsg = findViewById(R.id.textViewMessage);
        tvHelpConnectionMsg.setText(appBase.getDBText("text_help_for_q_message", getResources().getString(R.string.text_help_for_q_message)));

        TextView message1 = findViewById(R.id.password_message1);
        message1.setText(appBase.getDBText("password_message1", getResources().getString(R.string.password_message1)));
        TextView message2 = findViewById(R.id.password_message2);
        message2.setText(appBase.getDBText("password_message2", getResources().getString(R.string.password_message2)));

        //Check Wi-Fi Connection API version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Manual connection is offered only from Android Q on, the same level at which
            // executeAuthQ is chosen.
            btnManualWifiConnection.setVisibility(View.GONE);
        }

        if(appBase.isRTLLanguage()) {
            message1.setGravity(Gravity.END);
            message2.setGravity(Gravity.END);
        }

        et = findViewById(R.id.auth_id);
        // Numeric input only; executeAuth and executeAuthQ still validate the text's length and
        // pattern.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.requestFocus();
        // run the authentication on Done or Enter
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                appBase.writeAndShowLog(0, TAG, "onEditorAction(); actionId = " + actionId + " event = " + (event == null ? "null" : event));
                // Soft keyboards report Done with a null event, while a hardware Enter key arrives
                // as an event. Both start authentication. A hardware Enter arrives twice, as
                // key-down and key-up: only the key-down starts it, the key-up is consumed.
                if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return true;
                }
                if (((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)) ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager imm2 = (InputMethodManager) AuthenticationActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Below Android Q the older executeAuth path runs. Both paths validate the PIN
                    // before any network work.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        executeAuthQ(et.getText().toString());
                    } else {
                        executeAuth(et.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        // A PIN prefilled from NFC data bypasses manual entry. The field becomes a read-only
        // phone-type display, both buttons are disabled, and dispatchKeyEvent swallows every key.
        // Example: NFC PIN "1234" appears in the field, and after 1000 ms UploadTask opens the
        // upload status screen.
        if ((appBase.getNfcAuthData() != null) && (appBase.getNfcAuthData().getPinCode().length() > 0)) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
            et.setText(appBase.getNfcAuthData().getPinCode());
            et.setEnabled(false);
            btnAuth.setEnabled(false);
            btnCancel.setEnabled(false);
            // java.util.Timer runs UploadTask on its own background thread, not on the main
            // thread.
            Timer timer = new Timer();
            timer.schedule(new UploadTask(), 1000);
        }
        // executeAuth and executeAuthQ use this to test whether Wi-Fi is enabled and to start
        // scans.
        mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }


    /**
     * Replaces this screen with the upload status screen. It runs from the timer scheduled in
     * onCreate.
     */
    class UploadTask extends TimerTask {

        @Override
        public void run() {
            Intent intent = new Intent(AuthenticationActivity.this, UploadStatusActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each resume shows at most one prompt. The smart network switch notice comes first, if the
     * system setting is on and the notice was not shown yet. Otherwise the airplane prompt appears
     * when appBase.checkAirPlaneMode() returns false and that prompt is not suppressed.
     */
    @Override
    public void onResume() {
        appBase.writeAndShowLog(0, TAG, "onResume()");
        super.onResume();

        navigationViewRight.setCheckedItem(R.id.nav_send);

        boolean bSmartNetworlSwitch = isPoorNetworkAvoidanceEnabled(this);
        appBase.writeAndShowLog(0, TAG, "bSmartNetworlSwitch:" + bSmartNetworlSwitch);



        if (!bShowInfoSmartNetworkSwitch && bSmartNetworlSwitch) {
            // The dialog title is read from the system settings app's own string resources. It
            // falls back to "Auto Network Switch" when that package or string is missing.
            String title = getExternalString(this, "com.android.settings", "wifi_watchdog_connectivity_check", "Auto Network Switch");

            appBase.writeAndShowLog(0, TAG, "onResume();SmartNetworkSwitch: " + bSmartNetworlSwitch);


            // The DB text takes two parameters: that title and the app name.
            String msg = appBase.getDBTextWithParam("msg_info_wifi_smart_switch", getResources().getString(R.string.msg_info_wifi_smart_switch), new String[]{title, appBase.getDBText("app_name", getResources().getString(R.string.app_name))});

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(title + "\n\n" + msg);

            String btnMessage = appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok));
            builder.setPositiveButton(btnMessage, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog.dismiss();
                    // OK opens the system Wi-Fi settings, but only when some activity can handle
                    // that intent.
                    showAdvancedWifiIfAvailable(AuthenticationActivity.this);
                }
            });
            btnMessage = appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no));
            builder.setNegativeButton(btnMessage, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            // Set after showing, so later resumes of this instance go straight to the airplane
            // check.
            bShowInfoSmartNetworkSwitch = true;
        } else if (!bShowInfoAirPlaneMode && !appBase.checkAirPlaneMode()) {
            this.showAirPlane();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBase.writeAndShowLog(0, TAG, "onPause()");
        // Records this screen's simple class name as the most recent top activity.
        appBase.setTopActivityHistory(this.getClass().getSimpleName().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it is not left attached to a destroyed window.
        dismissProgressDialogOnTouchOutside();
        // A scan receiver still waiting for the kiosk's network goes with the screen.
        if (wifiReciever != null) {
            unregisterReceiver(wifiReciever);
        }
    }

    /**
     * Handles the four buttons registered in onCreate; of those, only btnAuth reaches the final
     * else branch.
     */
    @Override
    public void onClick(final View v) {
        //- cancel
        if (v == btnCancel) {
            appBase.writeAndShowLog(0, TAG, "onClick();cancel start");
            try {
                // -------------  cancel /return to the capture.
                result = appBase.getWifiConnection().closeConnection();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                appBase.writeAndShowLog(1, TAG, "onClick();Exception: " + e.toString());
            }
            Intent i = new Intent();
            i.setClass(getApplicationContext(), SelectImageListActivity.class);
            startActivity(i);
            finish();
        }
        //---- upload
        else if (v == btnUpload) {
            // mis-tapping prevention program
            if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
                return;
            }
            // Taps closer than 3000 ms apart are dropped. A tap at 10,000 ms is taken; one at
            // 12,500 ms (2,500 later) returns early without updating this time; one at 13,100 ms
            // (3,100 later) is taken.
            mLastClickTime = SystemClock.elapsedRealtime();
            // -------------  execute match processing



            Thread authThread = new Thread() {
                // Runs on a worker thread. It calls the three-argument executeAuthQ overload of
                // WifiConnection, then processAuthResult, which starts the next screen or sends an
                // error message to the handler from this thread.
                public void run() {
                    try {
                        isTimeout = false;

                        result = appBase.getWifiConnection().executeAuthQ(AuthenticationActivity.this, 0, true);

                        processAuthResult(result);

                    } catch (Exception e) {
                        // Any exception is reported through the handler as the message for error
                        // code 5000.
                        appBase.writeAndShowLog(1, TAG, "executeAuth();Exception error: " + e.toString());
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("errorMessage", appBase.getErrorMsgFromCode(5000));
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
            };
            authThread.start();

        } else if (v == btnManualWifiConnection) {
            // Switches the help title. waitForNetwork then hides the PIN layout and polls with no
            // specific Network (null).
            tvHelpConnectionTitle.setText(appBase.getDBText("text_title_manual_wifi_connection", getResources().getString(R.string.text_title_manual_wifi_connection)));
            waitForNetwork(null);
        } else {
            appBase.writeAndShowLog(0, TAG, "onClick();next start");
            // -------------  execute match processing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                executeAuthQ(et.getText().toString());
            } else {
                executeAuth(et.getText().toString());
            }
        }
    }

    /**
     * This applies only when no NFC PIN is prefilled. If the window gains focus while the PIN
     * field holds focus, the keyboard opens 10 ms later through the main looper rather than inside
     * this callback.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if ((appBase.getNfcAuthData() == null) || (appBase.getNfcAuthData().getPinCode().length() == 0)) {
            if (hasFocus) {
                View view = this.getCurrentFocus();
                if (et == view) {
                    Handler handler02 = new Handler(Looper.getMainLooper());
                    handler02.postDelayed(showKeyboardDelay, 10);
                }
            }
        }
    }

    /**
     * PIN code authentication processing
     * @param pinCode pin code value
     */
    public void executeAuth(String pinCode) {
        // Used below Android Q. The length test reads the edit field, while the pattern test reads
        // the argument. Both callers pass the field's text, so the two tests see the same value.
        try {
            //- PIN must be four digits
            if (et.length() != AppIConstants.FOUR_DIGITS_NUMBER || !pinCode.matches(AppIConstants.MATCH_NUMBER)) {
                // An invalid PIN only shows a message; its OK button does nothing beyond closing
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);

                builder.setMessage(appBase.getDBText("four_disits", getResources().getString(R.string.four_disits)));
                final String okString = appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok));
                builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {}
                });

                alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Stored for setWiFiNetworkFind, which needs it once the scan completes.
                this.pinCode = pinCode;
                WifiConnection wifiConnection = appBase.getWifiConnection();

                // Integer.valueOf drops leading zeros, so "0042" is looked up as 42. ssid_pass may
                // be null; only the scan path below checks it, and setWifiReceiver reads its index
                // 0 as the SSID.
                String[] ssid_pass = wifiConnection.get_ssid_pass(Integer.valueOf(this.pinCode));

                // The progress dialog is shown only on this pre-Q path. Cancelling it closes the
                // connection.
                createProgressDialogOnTouchOutside(this, appBase.getDBText("msg_auth_progress", getResources().getString(R.string.msg_auth_progress)));

                appBase.writeAndShowLog(0, TAG, "executeAuth();mainWifi.isWifiEnabled():" + mainWifi.isWifiEnabled());
                appBase.writeAndShowLog(0, TAG, "executeAuth();appBase.checkAirPlaneMode():" + appBase.checkAirPlaneMode());

                InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // The worker thread is used whenever Wi-Fi is off, appBase.checkAirPlaneMode() is
                // true, or the device runs Android M or later. The scan path is therefore reached
                // only below M, with Wi-Fi on and that check false. Example: API 22 with Wi-Fi on
                // and the check false scans, while API 26 always takes the thread.
                if (!mainWifi.isWifiEnabled() ||
                        appBase.checkAirPlaneMode() ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // The thread never touches views directly. Its results reach the UI through
                    // authenticationSuccess or the handler.
                    Thread authThread = new Thread() {
                        public void run() {
                            try {
                                isTimeout = false;
                                // Only one request runs at a time. A second tap while the flag is
                                // false starts a thread that does nothing.
                                if (connectionFlg) {
                                    connectionFlg = false;
                                    result = appBase.getWifiConnection().executeAuth2Addresses(getApplicationContext(), Integer.valueOf(pinCode));

                                    // A result that arrives after an error dialog, or a null
                                    // result, raises no dialog and starts no screen here.
                                    if (!isTimeout && result != null) {

                                        // Result code 0 leads to authenticationSuccess, which then
                                        // runs on this worker thread. Any other code is turned
                                        // into a message from its error code and shown through the
                                        // handler.
                                        if (result.getResultCode() == 0) {
                                            authenticationSuccess();
                                        } else {
                                            Message msg = new Message();
                                            Bundle b = new Bundle();
                                            b.putString("errorMessage", appBase.getErrorMsgFromCode(result.getErrorCode()));
                                            msg.setData(b);
                                            handler.sendMessage(msg);
                                        }
                                        connectionFlg = true;
                                    }
                                }

                            } catch (Exception e) {
                                connectionFlg = true;
                                appBase.writeAndShowLog(1, TAG, "executeAuth();Exception error: " + e.toString());
                                e.printStackTrace();
                                Message msg = new Message();
                                Bundle b = new Bundle();
                                // Exceptions from the request show the generic ERROR_OTHER
                                // message.
                                b.putString("errorMessage", appBase.getErrorMsgFromCode(ErrorCodeIConstants.ERROR_OTHER));
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }
                        }
                    };
                    authThread.start();
                } else {
                    // To use Wi-Fi network scanning
                    if (ssid_pass != null) {


                        // The receiver is registered before startScan, so the scan-results
                        // broadcast for this scan reaches it. The flow then continues in
                        // WifiScanReceiver.onReceive and setWiFiNetworkFind.
                        setWifiReceiver(ssid_pass);

                        mainWifi.startScan();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while preparing the attempt removes the progress dialog and shows the
            // ERROR_OTHER dialog through dialogCreator.
            dismissProgressDialogOnTouchOutside();

            appBase.writeAndShowLog(1, TAG, "executeAuth();Exception: " + e.toString());
            e.printStackTrace();
            dialogCreator.createMessageDialog(AuthenticationActivity.this, ErrorCodeIConstants.ERROR_OTHER);
        }
    }

    /**
     * Used from Android Q on. It has the same validation and the same outer branch conditions as
     * executeAuth, but shows no progress dialog. Inside the thread branch it splits into separate
     * workers for Wi-Fi off and Wi-Fi on.
     */
    public void executeAuthQ(String pinCode) {
        try {
            //- PIN must be four digits
            if (et.length() != AppIConstants.FOUR_DIGITS_NUMBER || !pinCode.matches(AppIConstants.MATCH_NUMBER)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);

                builder.setMessage(appBase.getDBText("four_disits", getResources().getString(R.string.four_disits)));
                final String okString = appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok));
                builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {}
                });

                alertDialog = builder.create();
                alertDialog.show();
            } else {
                this.pinCode = pinCode;
                WifiConnection wifiConnection = appBase.getWifiConnection();

                String[] ssid_pass = wifiConnection.get_ssid_pass(Integer.valueOf(this.pinCode));


                appBase.writeAndShowLog(0, TAG, "executeAuth();mainWifi.isWifiEnabled():" + mainWifi.isWifiEnabled());
                appBase.writeAndShowLog(0, TAG, "executeAuth();appBase.checkAirPlaneMode():" + appBase.checkAirPlaneMode());

                InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                if (!mainWifi.isWifiEnabled() ||
                        appBase.checkAirPlaneMode() ||
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // With Wi-Fi off, the request still goes through executeAuth2Addresses, and
                    // its result code is handled here. An exception shows a fixed English text
                    // asking to turn Wi-Fi on, instead of a DB text.
                    if (!mainWifi.isWifiEnabled()) {
                        //Wi-Fi switched off
                        Thread authThread = new Thread() {
                            public void run() {
                                try {
                                    isTimeout = false;
                                    if (connectionFlg) {
                                        connectionFlg = false;
                                        result = appBase.getWifiConnection().executeAuth2Addresses(getApplicationContext(), Integer.valueOf(pinCode));

                                        if (result.getResultCode() == 0) {
                                            authenticationSuccess();
                                        } else {
                                            Message msg = new Message();
                                            Bundle b = new Bundle();
                                            b.putString("errorMessage", appBase.getErrorMsgFromCode(result.getErrorCode()));
                                            msg.setData(b);
                                            handler.sendMessage(msg);
                                        }
                                    }

                                } catch (Exception e) {
                                    connectionFlg = true;
                                    appBase.writeAndShowLog(1, TAG, "executeAuth();Exception error: " + e.toString());
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("errorMessage", "No internet connection. Please turn on your Wifi to continue.");
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }
                            }
                        };
                        authThread.start();
                    } else {
                        //Wi-Fi switched on
                        Thread authThread = new Thread() {
                            public void run() {
                                try {
                                    isTimeout = false;
                                    // With Wi-Fi on, the call receives the activity itself as
                                    // context rather than the application context. This thread
                                    // raises a dialog only when an exception occurs.
                                    if (connectionFlg) {
                                        connectionFlg = false;
                                        appBase.getWifiConnection().executeAuth2Addresses(AuthenticationActivity.this, Integer.valueOf(pinCode));
                                    }

                                } catch (Exception e) {
                                    connectionFlg = true;
                                    appBase.writeAndShowLog(1, TAG, "executeAuth();Exception error: " + e.toString());
                                    e.printStackTrace();
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("errorMessage", appBase.getErrorMsgFromCode(ErrorCodeIConstants.ERROR_OTHER));
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }
                            }
                        };
                        authThread.start();
                    }


                } else {
                    // To use Wi-Fi network scanning
                    if (ssid_pass != null) {
                        setWifiReceiver(ssid_pass);
                        mainWifi.startScan();
                    }
                }
            }
        } catch (Exception e) {
            // No progress dialog is created in this method, so this only affects a dialog that is
            // already showing.
            dismissProgressDialogOnTouchOutside();
            appBase.writeAndShowLog(1, TAG, "executeAuth();Exception: " + e.toString());
            e.printStackTrace();
            dialogCreator.createMessageDialog(AuthenticationActivity.this, ErrorCodeIConstants.ERROR_OTHER);
        }
    }

    /**
     * Processing at the time of succes in authentication
     */
    private void authenticationSuccess() {
        Log.d(TAG, "authenticationSuccess called");
        // May be called from a worker thread after a successful result. It replaces this screen
        // with the upload status screen, once the kiosk's video option is known.
        new ApiClient(appBase).requestVideoOption();
        startActivity(new Intent(this, UploadStatusActivity.class));
        finish();
    }

    /**
     * Shows an error dialog whose OK returns to the image list. Setting isTimeout first makes
     * worker threads that test it ignore any result still on its way. If closing the connection
     * reports a nonzero error code, the message becomes the general error text. If closing throws,
     * only an empty message is replaced. The finally block shows the dialog in every case.
     */
    @Override
    public void executeDialog(String errorMessage) {
        final String okString;
        try {
            isTimeout = true;

            result = appBase.getWifiConnection().closeConnection();
            if (result.getErrorCode() != 0) {
                errorMessage = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            }

        } catch (Exception e) {
            if ("".equals(errorMessage))
                errorMessage = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            appBase.writeAndShowLog(1, TAG, "executeDialog(); error: " + e.toString());
            e.printStackTrace();

        } finally {
            AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);
            builder.setMessage(errorMessage);

            okString = appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok));
            builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // OK always leaves this screen for the image list, whatever the error was.
                    alertDialog.dismiss();
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), SelectImageListActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        }

    }

    /**
     * While an NFC PIN is prefilled, every key, back included, is consumed here and never
     * dispatched. Otherwise back closes the connection and returns to the image list on key-down
     * only, so the matching key-up does not repeat it. The event is still passed to the default
     * dispatch afterwards.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((appBase.getNfcAuthData() != null) && (appBase.getNfcAuthData().getPinCode().length() > 0)) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = appBase.getWifiConnection().closeConnection();
            Intent i = new Intent();
            i.setClass(getApplicationContext(), SelectImageListActivity.class);
            startActivity(i);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each call replaces the held dialog. It can be cancelled with back but not by touching
     * outside. Cancelling closes the connection and returns to the image list only when closing
     * reports result code 0; otherwise it logs and the screen stays.
     */
    @Override
    public void createProgressDialogOnTouchOutside(Context context, String message) {
        pDialogOnTouchOutside = new ProgressDialog(context);
        pDialogOnTouchOutside.setMessage(message);
        pDialogOnTouchOutside.setCancelable(true);
        pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
        pDialogOnTouchOutside.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result = appBase.getWifiConnection().closeConnection();
                if (result.getResultCode() == 0) {
                    Intent i = new Intent();
                    i.setClass(getApplicationContext(), SelectImageListActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    appBase.writeAndShowLog(1, TAG, "createProgressDialogOnTouchOutside(); CloseConnection error! ; IOException: " + result.getErrorMessage());
                }
            }
        });
        pDialogOnTouchOutside.show();
    }

    @Override
    public void dismissProgressDialogOnTouchOutside() {
        if (pDialogOnTouchOutside != null) {
            pDialogOnTouchOutside.dismiss();
            pDialogOnTouchOutside = null;
        }
    }

    /**
     * Receives the outcome of the scan started by executeAuth, on the main thread, from
     * WifiScanReceiver. If the SSID was found, the PIN field is cleared and the receiver is
     * unregistered so later scan broadcasts no longer reach it. The same worker flow as
     * executeAuth then runs. If it was not found, the progress dialog goes and an authentication
     * error is shown, while the receiver stays registered.
     */
    public void setWiFiNetworkFind(boolean bFound) {
        if (bFound) {
            et.setText("");

            if (wifiReciever != null) {
                unregisterReceiver(wifiReciever);
                wifiReciever = null;
            }
            Thread authThread = new Thread() {
                public void run() {
                    try {
                        isTimeout = false;
                        if (connectionFlg) {
                            connectionFlg = false;
                            // pinCode here is the field set in executeAuth, not the text field
                            // cleared just above.
                            result = appBase.getWifiConnection().executeAuth2Addresses(getApplicationContext(), Integer.valueOf(pinCode));

                            if (!isTimeout && result != null) {

                                if (result.getResultCode() == 0) {
                                    authenticationSuccess();
                                } else {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("errorMessage", appBase.getErrorMsgFromCode(result.getErrorCode()));
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }
                                connectionFlg = true;
                            }
                        }

                    } catch (Exception e) {
                        connectionFlg = true;
                        appBase.writeAndShowLog(1, TAG, "executeAuth();Exception error: " + e.toString());
                        e.printStackTrace();
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("errorMessage", appBase.getErrorMsgFromCode(ErrorCodeIConstants.ERROR_OTHER));
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
            };
            authThread.start();

        } else {
            dismissProgressDialogOnTouchOutside();

            AlertDialog.Builder builder = new AlertDialog.Builder(AuthenticationActivity.this);
            builder.setMessage(appBase.getDBText("msg_error_auth_error", getResources().getString(R.string.msg_error_auth_error)));

            final String okString = appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok));
            builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Checks each scan-results broadcast for an access point whose SSID equals the one given to
     * setSSID, as an exact, case-sensitive match. bFind is never reset, so once set it stays true
     * for later broadcasts to the same receiver. With no SSID set it stays false.
     */
    private class WifiScanReceiver extends BroadcastReceiver {
        String strSSID = null;
        boolean bFind = false;
        /**
         * Its own WifiManager, fetched from the application context when the receiver is built.
         */
        WifiManager mainWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> wifiScanList = mainWifi.getScanResults();
            //- To find the Wi-Fi network name.
            for (int i = 0; i < wifiScanList.size(); i++) {
                // The null test sits inside the loop, so a missing SSID simply finds nothing
                // rather than throwing.
                if (strSSID != null) {
                    if (wifiScanList.get(i).SSID.equals(strSSID)) {
                        bFind = true;
                    }
                }
            }
            appBase.writeAndShowLog(0, TAG, " WifiScanReceiver() strSSID = " + strSSID + " - bFind = " + bFind);
            // Every broadcast is reported to the activity, whether or not the SSID was seen.
            setWiFiNetworkFind(bFind);
        }

        public void setSSID(String ssid) {
            strSSID = ssid;
        }

    }

    /**
     * Builds a receiver for ssid_pass[0] and registers it for SCAN_RESULTS_AVAILABLE_ACTION. The
     * field is overwritten, so it holds only the newest receiver.
     */
    private void setWifiReceiver(final String[] ssid_pass) {
        wifiReciever = new WifiScanReceiver();
        wifiReciever.setSSID(ssid_pass[0]);
        registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }


    /**
     * Reads the global setting "wifi_watchdog_poor_network_test_enabled", with -1 as the default
     * for an absent key. If present, only 1 counts as enabled: 1 gives true, while 0 or 2 give
     * false. If absent, it reads the public static boolean DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED
     * of a framework class by reflection. A missing class or field, or a failed access, gives
     * false.
     */
    public boolean isPoorNetworkAvoidanceEnabled(Context context) {
        int poorNetworkTest = Settings.Global.getInt(context.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", -1);
        if (poorNetworkTest != -1) {
            return poorNetworkTest == 1;
        }
        try {
            Class watchdogClass = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
            Field field = watchdogClass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            // getBoolean(null) reads the field as a static field.
            return field.getBoolean(null);
        } catch (IllegalAccessException e) {
            return false;
        } catch (NoSuchFieldException e) {
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (IllegalArgumentException e) {
        }
        return false;
    }

    /**
     * Loads another installed package's resources. It returns null when the package manager is
     * missing or the package is not installed.
     */
    private static Resources getExternalResources(Context context, String packageName) {
        Resources resources = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                resources = packageManager.getResourcesForApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                resources = null;
            }
        }
        return resources;
    }

    /**
     * Returns 0 when the package's resources cannot be loaded, the same value getIdentifier
     * returns for a name it cannot find. Callers therefore test a single case.
     */
    private static int getExternalIdentifier(Context context, String packageName, String name, String type) {
        Resources resources = getExternalResources(context, packageName);
        if (resources == null) {
            return 0;
        }
        return resources.getIdentifier(name, type, packageName);
    }

    /**
     * Returns the named string from another package, or defaultValue when no identifier is found.
     * The resources are loaded a second time to read the value.
     */
    public static String getExternalString(Context context, String packageName, String name, String defaultValue) {
        int id = getExternalIdentifier(context, packageName, name, "string");
        if (id != 0) {
            Resources resources = getExternalResources(context, packageName);
            return resources.getString(id);
        }
        return defaultValue;
    }

    /**
     * True when at least one activity resolves for the intent with MATCH_DEFAULT_ONLY. Callers
     * test this before starting the intent, so they avoid ActivityNotFoundException.
     */
    public static boolean activityExists(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * Opens Wi-Fi settings only if something handles them. From Android N it starts them in a new
     * task and marks the smart switch notice as shown.
     */
    public void showAdvancedWifiIfAvailable(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (activityExists(context, intent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bShowInfoSmartNetworkSwitch = true;
            }
            context.startActivity(intent);
        }
    }


    /**
     * Picks the texts by API level and shows a dialog only below O_MR1. Below M, and from N up to
     * O_MR1, it uses the flight-mode texts; M uses the offline-mode texts. Examples: API 21 and
     * API 26 show flight-mode texts, API 23 shows offline-mode texts, and API 28 shows nothing.
     */
    public void showAirPlane() {
        String strMessage = appBase.getDBText("msg_offline_mode_on", getResources().getString(R.string.msg_offline_mode_on));
        String strTitle = appBase.getDBText("msg_offline_mode_title", getResources().getString(R.string.msg_offline_mode_title));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//Android 5.x and below
            strMessage = appBase.getDBText("msg_flight_mode_on", getResources().getString(R.string.msg_flight_mode_on));
            strTitle = appBase.getDBText("msg_flight_mode_title", getResources().getString(R.string.msg_flight_mode_title));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {//Android 7.0 to 8.0
            strMessage = appBase.getDBText("msg_flight_mode_on", getResources().getString(R.string.msg_flight_mode_on));
            strTitle = appBase.getDBText("msg_flight_mode_title", getResources().getString(R.string.msg_flight_mode_title));
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) { // Android 8.0 and below
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(strMessage);
            builder.setTitle(strTitle);
            builder.setIcon(R.drawable.airplane);

            final String okString = appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok));
            builder.setPositiveButton(okString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    try {
                        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);

                        // From Android N the settings screen opens in a new task, and the prompt
                        // is marked as handled before it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            bShowInfoAirPlaneMode = true;
                        }
                        // onActivityResult matches request code 90.
                        startActivityForResult(intent, 90);
                    } catch (ActivityNotFoundException e) {
                        appBase.writeAndShowLog(1, TAG, "showAirPlane(); ActivityNotFoundException: " + e.toString());
                    }
                }
            });
            final String cancelString = appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no));
            builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * On return from request code 90, the airplane prompt is suppressed for this instance. The
     * choice is saved through appBase, whatever resultCode the settings screen gave.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 90) {
            bShowInfoAirPlaneMode = true;
            appBase.saveWiFiAirPlaneMode(true);
        }
    }


    /**
     * Called on the upload button's worker thread. Unless an error dialog has already set
     * isTimeout, it starts the next screen for result code 0 or sends an error message for any
     * other code, then resets connectionFlg.
     */
    public void processAuthResult(WifiConnectionResult result) {
        this.result = result;

        Log.d(TAG, "result: " + this.result.getResultCode());

        if (!isTimeout && this.result != null) {

            Log.d(TAG, "!isTimeout && result != null");

            if (this.result.getResultCode() == 0) {
                authenticationSuccess();
            } else {
                Message msg = new Message();
                Bundle b = new Bundle();
                // The result's own error code is not used here; every failure shows
                // WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR.
                b.putString("errorMessage", WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR);
                msg.setData(b);
                handler.sendMessage(msg);
            }
            connectionFlg = true;
        }
    }


    /**
     * On the main thread it swaps to the layout without the PIN and disables upload. A background
     * thread then polls until isNetworkConnected is true, shows a connection toast and enables
     * upload. Clearing bShowInfoAirPlaneMode lets a later onResume show the airplane prompt again.
     */
    public void waitForNetwork(final Network network) {
        bShowInfoAirPlaneMode = false;
        new Thread() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // View changes must run on the main thread, hence runOnUiThread from
                            // this worker.
                            layoutWithPin.setVisibility(View.GONE);
                            layoutWithoutPin.setVisibility(View.VISIBLE);
                            btnUpload.setEnabled(false);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            }
                        }
                    });

                    // wait(5000) needs this thread object's monitor, and the loop relies on its
                    // timeout to advance.
                    synchronized (this) {
                        // Polls every 5 s until the active network is Wi-Fi and the joined SSID
                        // matches. The result of the first call in the body is discarded; only the
                        // check in the while condition ends the loop, or a closed screen.
                        do {
                            // isDestroyed is checked once per round, so a closed screen ends the
                            // thread within about 5 s. Example: if Wi-Fi joins 3 s after the
                            // start, the condition check after the first wait, at about 5 s, ends
                            // the loop.
                            if (isDestroyed()) return;
                            isNetworkConnected(AuthenticationActivity.this, network);
                            wait(5000);
                        } while (!isNetworkConnected(AuthenticationActivity.this, network));

                        AuthenticationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                                }
                                // Back on the main thread, the keyboard is hidden again and upload
                                // is enabled, so the upload branch of onClick can now run.
                                Toast.makeText(getApplicationContext(), appBase.getDBText("text_connection_established", getResources().getString(R.string.text_connection_established)), Toast.LENGTH_SHORT).show();
                                btnUpload.setEnabled(true);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without enabling upload.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns true only from Android M on, when the active network has Wi-Fi transport and the
     * joined SSID contains the fixed substring tested below. Below M it is always false.
     */
    private boolean isNetworkConnected(Activity activity, Network network) {
        boolean bResult = false;
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        String ssid = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The SSID is read only once the supplicant state is COMPLETED; otherwise it stays empty
        // and the substring test fails. getSSID usually returns the name wrapped in double quotes,
        // and contains still matches a substring inside them.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid = info.getSSID();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(cm == null) return false;

            NetworkCapabilities capabilities =
                    cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                // Both conditions must hold. A Wi-Fi active network on another SSID gives false,
                // and so does the right SSID while a different network is active.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && (ssid.contains("order-it"))) {
                    bResult = true;
                }
            }
        }
        return bResult;
    }
}
