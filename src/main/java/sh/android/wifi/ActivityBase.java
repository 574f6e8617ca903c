/*
 * Shared base for the app's screens. It owns the end-side navigation drawer, sets each menu item's
 * title from appBase text, and sends item taps to the other activities. It also runs PIN
 * authentication on a background thread, guarded by connectionFlg and a Timer timeout. Failures
 * reach authHandler on the main looper, which closes the progress dialog and shows an error
 * through overridable hooks. Subclasses must set pinCode before calling
 * startAuthenticationProcess. Further helpers check NFC state, video support and playback length,
 * and delete files recursively.
 */
package sh.android.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import sh.android.wifi.activity.AuthenticationActivity;
import sh.android.wifi.activity.FaqActivity;
import sh.android.wifi.activity.HelpActivity;
import sh.android.wifi.activity.InfoActivity;
import sh.android.wifi.activity.SelectImageListActivity;
import sh.android.wifi.activity.SelectedImagesListActivity;
import sh.android.wifi.activity.UploadStatusActivity;
import sh.android.wifi.api.ApiClient;
import sh.android.wifi.connection.WifiConnectionResult;
import sh.android.wifi.connection.WifiConnectionUtil;
import sh.android.wifi.connection.WifiIConstants;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.movie.ActionSettingsBean;
import sh.android.wifi.utility.DialogCreator;

public class ActivityBase extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //--- Application
    protected AppBase appBase;
    /**
     * Result of the latest authentication attempt; written and read on the worker thread in
     * startAuthenticationProcess to choose between success and error handling.
     */
    protected WifiConnectionResult result;
    /**
     * PIN passed through Integer.valueOf, so it must hold decimal digits before
     * startAuthenticationProcess runs; a value such as "12a4" or null throws
     * NumberFormatException, which lands in that method's catch block.
     */
    protected String pinCode;

    //--- Timeout
    protected static boolean isTimeout;

    //--- Progress Dialog
    protected DialogCreator dialogCreator;

    /**
     * True while no authentication call is in flight; startAuthenticationProcess skips the call
     * entirely when it is false.
     */
    protected boolean connectionFlg = true;

    //--- check connection processing
    protected boolean isProcessing = false;

    //--- DEBUG
    private final String TAG = this.getClass().getSimpleName().toString();

    /**
     * Handler
     */
    private Handler authHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper for every error and timeout message. It closes the progress
        // dialog, logs the text stored under "errorMessage" and passes it to executeDialog, so the
        // worker thread and TimeoutTask both report through here.
        public void handleMessage(Message msg) {
            dismissProgressDialogOnTouchOutside();
            appBase.writeAndShowLog(0, TAG, "authHandler() - handleMessage;" + msg.getData().get("errorMessage"));
            executeDialog(msg.getData().get("errorMessage").toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Application object is cast to AppBase; every helper below reads settings and writes
        // logs through it, so it must be assigned here before any of them runs.
        appBase = ((AppBase) this.getApplication());
        dialogCreator = new DialogCreator();

        Log.i(TAG, "onCreate");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open end drawer; only when the drawer is closed does it leave the
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //--- Inflate the menu
        getMenuInflater().inflate(R.menu.activity_base, menu);
        // Returning false keeps the inflated options menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed without any action; every other id goes to the superclass.
        int id = item.getItemId();
        //--- Action settings
        if (id == R.id.action_settings)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //--- selection of navigation menu
        Intent intent = new Intent();

        int id = item.getItemId();
        appBase.writeAndShowLog(0, TAG, "item: " + item);

        // Album clears the saved album URI and saves view mode "album", while date only saves
        // "date"; both open SelectImageListActivity. Ids not matched here, such as nav_settings,
        // start nothing.
        if (id == R.id.nav_info){
            intent.setClass(getApplicationContext(), InfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_album) {
            appBase.saveSelectedAlbumURI(null);
            appBase.saveViewImages("album");
            intent.setClass(getApplicationContext(), SelectImageListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_date_images) {
            appBase.saveViewImages("date");
            intent.setClass(getApplicationContext(), SelectImageListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_selected_images) {
            intent.setClass(getApplicationContext(), SelectedImagesListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_faq) {
            intent.setClass(getApplicationContext(), FaqActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_help) {
            intent.setClass(getApplicationContext(), HelpActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_send) {
            intent.setClass(getApplicationContext(), AuthenticationActivity.class);
            startActivity(intent);
        }

        // The drawer closes after every selection, matched or not, and returning true marks the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Refreshes titles and state of the drawer items; each title comes from appBase.getDBText with
     * the key and the resource string as the default argument.
     */
    public void refreshNavigationView(final NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        String getLabel;
        MenuItem menuItem;

        //--- Informationen
        getLabel = getResources().getString(R.string.nav_info);
        menu.findItem(R.id.nav_info).setTitle(appBase.getDBText("nav_info", getLabel));

        //--- Albums
        getLabel = getResources().getString(R.string.nav_album);
        menu.findItem(R.id.nav_album).setTitle(appBase.getDBText("nav_album", getLabel));

        //--- Saved / Captured Date
        getLabel = getResources().getString(R.string.nav_date_images);
        menu.findItem(R.id.nav_date_images).setTitle(appBase.getDBText("nav_date_images", getLabel));

        //--- List of selected images
        getLabel = getResources().getString(R.string.nav_selected_images);
        menuItem = menu.findItem(R.id.nav_selected_images);
        menuItem.setTitle(appBase.getDBText("nav_selected_images", getLabel));
        // Selected-images and send are enabled only when at least one image is selected, so an
        // empty list greys both out; the state is re-evaluated only when this method runs again.
        menuItem.setEnabled(appBase.getSelectImageList().size() > 0);

        //--- FAQ
        getLabel = getResources().getString(R.string.nav_faq);
        menu.findItem(R.id.nav_faq).setTitle(appBase.getDBText("nav_faq", getLabel));
        menu.findItem(R.id.nav_help).setTitle(appBase.getDBText("nav_help", getResources().getString(R.string.nav_help)));

        //--- Authorize and send
        getLabel = getResources().getString(R.string.nav_send);
        menuItem = menu.findItem(R.id.nav_send);
        menuItem.setTitle(appBase.getDBText("nav_send", getLabel));
        menuItem.setEnabled(appBase.getSelectImageList().size() > 0);

        //--- Setting
        getLabel = getResources().getString(R.string.nav_settings);
        menu.findItem(R.id.nav_settings).setTitle(appBase.getDBText("nav_settings", getLabel));

        //Square view menu
        getLabel = getResources().getString(R.string.nav_square);
        menuItem = menu.findItem(R.id.nav_square);
        menuItem.setTitle(appBase.getDBText("nav_square", getLabel));
        // A new SwitchCompat is attached on each refresh, so its checked state is set from the
        // saved mode before the listener is added; setting it afterwards would fire the listener
        // and save the mode again.
        menuItem.setActionView(new SwitchCompat(this));
        //--- Square (on)/(off)
        if (appBase.getSquareViewModus().equals("normal"))
            ((SwitchCompat) menuItem.getActionView()).setChecked(false);
        else
            ((SwitchCompat) menuItem.getActionView()).setChecked(true);
        ((SwitchCompat) menuItem.getActionView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any saved mode other than "normal" shows the switch as on. Toggling saves
                // "square" or "normal", calls onResume only when checkIsSquareView returns true,
                // then closes the drawer.
                if (isChecked) {
                    appBase.saveSquareViewModus("square");
                    if (appBase.checkIsSquareView())    onResume();
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    appBase.saveSquareViewModus("normal");
                    if (appBase.checkIsSquareView()) onResume();
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.END);
                }
            }
        });

        //Zoom View
        final MenuItem nav_zoom = menu.findItem(R.id.nav_zoom);
        getLabel = getResources().getString(R.string.nav_zoom);
        nav_zoom.setTitle(appBase.getDBText("nav_zoom", getLabel));
        nav_zoom.setActionView(new SwitchCompat(this));
        //--- Zoom (on)/(off)
        if (appBase.getImageViewModus().equals("normal")) {
            nav_zoom.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_zoom_in));
            ((SwitchCompat) nav_zoom.getActionView()).setChecked(false);
        } else {
            nav_zoom.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_zoom_out));
            ((SwitchCompat) nav_zoom.getActionView()).setChecked(true);
        }
        ((SwitchCompat) nav_zoom.getActionView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "onCheckedChanged: " + isChecked);
                // Same pattern as the square switch, but the icon also flips: zoom_out while zoom
                // is on, zoom_in while off. Here the drawer closes before onResume is called.
                if (isChecked) {
                    appBase.saveImageViewModus("zoom");
                    nav_zoom.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_zoom_out));
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.END);
                    if (appBase.checkIsZoomView())  onResume();
                } else {
                    appBase.saveImageViewModus("normal");
                    nav_zoom.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_zoom_in));
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.END);
                    if (appBase.checkIsZoomView()) onResume();
                }
            }
        });

        // The title is the label text, a space and versionName from the package manager; if the
        // package lookup fails, the item keeps its previous title and only the stack trace is
        // printed.
        try {//--- Versionsinformation
            String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            menu.findItem(R.id.nav_version).setTitle(appBase.getDBText("text_version", getResources().getString(R.string.text_version)) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove temporary file
     */
    public boolean clearTempFiles(File file) {
        // Deletes depth-first: every child is removed before its directory, and the first failed
        // deletion stops the walk and returns false, leaving the rest in place. Null, or a path
        // that is neither file nor directory, returns false.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = clearTempFiles(new File(file, children[i]));
                if (!success)
                    return false;
            }
            return file.delete();

        } else if (file != null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Can NFC be used
     */
    protected boolean canNfcUse() {
        //--- NFC-enabled device, or if NFC is disabled
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            //--- NFC not supported
            appBase.writeAndShowLog(0, TAG, "canNfcUse();NFC not support");
            // canNfcUse is true only when the device declares the NFC feature, a default adapter
            // exists and it is enabled; without the feature it stops here and never queries the
            // adapter.
            return false;
        } else if (NfcAdapter.getDefaultAdapter(this) != null) {
            if (NfcAdapter.getDefaultAdapter(this).isEnabled()) {
                //--- NFC is Turning ON
                return true;
            } else {
                //--- NFC is turning off
                appBase.writeAndShowLog(0, TAG, "canNfcUse();NFC is turning off");
                return false;
            }

        } else {
            //--- no NFC adapter available
            appBase.writeAndShowLog(0, TAG, "canNfcUse();NFC is turning off");
            return false;
        }
    }

    /**
     * Whether NFC is off
     *
     * @return true: NFC is off
     * false: NFC is on or not supported
     */
    protected boolean nfcIsOff() {
        //--- Whether NFC is off
        if (NfcAdapter.getDefaultAdapter(this) != null) {
            //--- supported
            if (!NfcAdapter.getDefaultAdapter(this).isEnabled()) {
                //--- NFC is turning off
                appBase.writeAndShowLog(0, TAG, "canNfcUse();NFC is turning off");
                // nfcIsOff is true only for an existing but disabled adapter, so a device without
                // an adapter counts as not off; unlike canNfcUse it never checks the system
                // feature.
                return true;
            } else {
                //--- NFC is turning on
                return false;
            }
        } else {
            //--- NFC not supported device
            return false;
        }
    }

    /**
     * True only for the exact string "1"; null or any other value, such as "0", gives false
     * because equals is called on the literal.
     */
    protected boolean isDisplayVideo() {
        String supportOpt = appBase.getSupportOption();

        appBase.writeAndShowLog(0, TAG, "isDisplayVideo();supportOpt: " + supportOpt);

        //--- 1:Moving image options
        return "1".equals(supportOpt);
    }

    /**
     * @param target_image_object target
     */
    protected boolean meetPlaybackTimeOption(Photo target_image_object) {
        // The option string is parsed and multiplied by 1000, then compared inclusively with
        // getDuration: "15" gives 15000, so 15000 passes and 15001 fails. A non-numeric option
        // makes Integer.parseInt throw NumberFormatException to the caller.
        int time_allowed = Integer.parseInt(appBase.getPlaybackTimeOption()) * 1000;

        if (target_image_object.getDuration() <= time_allowed) {
            //--- Allowable reproduction time
            return true;
        } else {
            //--- Out of the allowable playback time
            return false;
        }
    }

    /**
     * User Authentication Processing
     */
    public void startAuthenticationProcess(final String ctxName) {
        // Shows the progress dialog on the calling thread, then does the work on a new Thread.
        // Success is handled directly on that worker thread through authenticationSuccess, while
        // failures go to authHandler.
        appBase.writeAndShowLog(0, TAG, "startAuthenticationProcess(" + ctxName + ")");

        //---  Processing start
        createProgressDialogOnTouchOutside(ActivityBase.this, appBase.getDBText("msg_auth_progress", getResources().getString(R.string.msg_auth_progress)));

        new Thread() {
            @Override
            public void run() {
                //--- activate timer
                Timer timer = new Timer();
                try {
                    //--- Authentication
                    appBase.writeAndShowLog(0, TAG, "startAuthenticationProcess();Authentication start");
                    //--- reset timeout flag
                    isTimeout = false;
                    // Arms a 120000 ms (120 s) timeout that posts the message for error code 1001
                    // to authHandler. It is cancelled when this attempt ends, so it fires only
                    // while the call below is still running.
                    timer.schedule(new TimeoutTask(WifiConnectionUtil.checkErrorCode(1001)), AppIConstants.TIMEOUT);

                    // Only one authentication runs at a time. The flag is cleared before the call
                    // and set back to true when the call has ended, whatever its outcome.
                    if (connectionFlg) {
                        connectionFlg = false;
                        // The call returns its result synchronously on this worker thread;
                        // Integer.valueOf turns pinCode into the number it takes.
                        result = appBase.getWifiConnection().executeAuth2Addresses(getApplicationContext(), Integer.valueOf(pinCode));

                        // A null result or a set isTimeout sends no message from here. Result code
                        // 0 counts as success; any other code is turned into text by
                        // checkErrorCode and sent to authHandler.
                        if (!isTimeout && result != null) {
                            if (result.getResultCode() == 0) {
                                //--- 認証成功
                                appBase.writeAndShowLog(0, TAG, "startAuthenticationProcess();Authentication success: " + result);

                                //--- cancel timeout timer
                                timer.cancel();
                                authenticationSuccess(ctxName);
                            } else {
                                //--- Authentication failed
                                appBase.writeAndShowLog(0, TAG, "startAuthenticationProcess();Authentication error: " + result);
                                //--- cancel timeout timer
                                timer.cancel();
                                Message message = new Message();
                                Bundle data = new Bundle();
                                String errorMessage = WifiConnectionUtil.checkErrorCode(result.getErrorCode());
                                data.putString("errorMessage", errorMessage);
                                message.setData(data);
                                authHandler.sendMessage(message);
                            }
                        }
                        connectionFlg = true;
                    }

                } catch (Exception e) {
                    // Any exception, including NumberFormatException from pinCode, reopens the
                    // guard and reports the generic unknown-error message.
                    connectionFlg = true;
                    appBase.writeAndShowLog(1, TAG, "startAuthenticationProcess();executeAuth error: " + e.toString());

                    e.printStackTrace();
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("errorMessage", WifiIConstants.ERROR_MESSAGE_UNKNOWN_ERROR);
                    msg.setData(data);
                    authHandler.sendMessage(msg);
                } finally {
                    // Cancelling again in finally has no further effect after an earlier cancel.
                    // It also covers the skipped, null-result and exception paths, so no pending
                    // TimeoutTask outlives this attempt.
                    timer.cancel();
                }
            }
        }.start();
    }

    /**
     * Runs on the authentication worker thread. It copies the NDEF data into the auth data and
     * requests the video option. When the support option is "0", it replaces that option with the
     * action settings' loadable-movie flag.
     */
    private void authenticationSuccess(String ctxName) {
        appBase.writeAndShowLog(0, TAG, "authenticationSuccess(" + ctxName + ")");

        appBase.setNfcAuthData(appBase.getNdefData());
        //--- Video options
        ApiClient apiClient = new ApiClient(appBase);
        apiClient.requestVideoOption();

        ActionSettingsBean actionSettingsBean = appBase.getActionSettingsBean();
        if ("0".equals(appBase.getSupportOption())) {
            //--- Support options_video
            appBase.saveSupportOption(actionSettingsBean.getLoadableMovieFlag());
        }

        //--- next screen in selected state
        if (appBase.getSelectImageList().size() > 0) {
            // With images already selected, the user goes straight to upload status. Otherwise a
            // caller whose name contains SelectImageListActivity only loses the progress dialog
            // and stays, and every other caller opens the image list with application_start set to
            // true. Both navigating paths finish this activity.
            Intent intentUploadStatusView = new Intent(ActivityBase.this, UploadStatusActivity.class);
            startActivity(intentUploadStatusView);
            finish();
        } else {
            if (ctxName != null && ctxName.contains("SelectImageListActivity")) {
                dismissProgressDialogOnTouchOutside();
            } else {
                Intent intentSelectImageList = new Intent(ActivityBase.this, SelectImageListActivity.class);
                intentSelectImageList.putExtra("application_start", true);
                startActivity(intentSelectImageList);
                finish();
            }
        }
    }

    /**
     * Empty here, like dismissProgressDialogOnTouchOutside and executeDialog; a subclass that
     * overrides them supplies the progress and error dialogs that startAuthenticationProcess and
     * authHandler call for.
     */
    public void createProgressDialogOnTouchOutside(Context context, String message) {

    }

    public void dismissProgressDialogOnTouchOutside() {

    }

    public void executeDialog(String errorMessage) {

    }

    /**
     * Armed by startAuthenticationProcess and run on the Timer thread. run posts to the main
     * looper, which then sends a message carrying errorMessage, so authHandler.handleMessage shows
     * it like any other error.
     */
    public class TimeoutTask extends TimerTask {
        private String errorMessage;

        public TimeoutTask(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public void run() {
            //--- timeout
            authHandler.post(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("errorMessage", errorMessage);
                    msg.setData(data);
                    authHandler.sendMessage(msg);
                }
            });
        }
    }

}
