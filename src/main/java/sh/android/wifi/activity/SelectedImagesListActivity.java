/*
 * Shows the images the user has already picked as a grid, lets them be unticked or sent on, and
 * handles exit and NFC prompts around that screen. onResume reloads every storage item on a worker
 * thread, keeps those whose first thumbnail URL is in appBase's selection list, and posts to
 * handler, which builds the grid through setLayoutView and LibraryImageAdapter. Thumbnails load
 * only while the grid is not scrolling: getView tags views drawn during a scroll, and
 * onScrollStateChanged loads those once scrolling stops. Each tick change updates the shared
 * counter numOfChecked and writes the ticked URIs back to appBase unless the selection is marked
 * fixed. Back, finish and handlerExit together give a confirmed shutdown that stops the service
 * and ends the process.
 */
package sh.android.wifi.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.async.LoadLibraryAsync;
import sh.android.wifi.async.LoadLibrarySquareAsync;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.storage_access.item.PhotoData;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.utility.DialogCreator;
import sh.android.wifi.view.ExGridView;
import sh.android.wifi.view.SelectedImagesView;
import sh.android.wifi.view.ThumbnailImageView;

/**
 * Screen activity; also serves as its own button click listener and as the grid's scroll listener,
 * and uses fields such as appBase, dialogCreator, isProcessing and pinCode from ActivityBase.
 */
public class SelectedImagesListActivity extends ActivityBase implements View.OnClickListener, AbsListView.OnScrollListener {

    private final String TAG = getClass().getSimpleName().toString();
    /**
     * Set by a Back key press; while true, finish() asks to exit the app instead of closing the
     * screen.
     */
    private boolean exitFlg = false;
    /**
     * Read from the "application_start" intent extra; when true, onResume loads without showing
     * the progress dialog.
     */
    private boolean isStartApplication = false;
    /**
     * Photos shown in the grid, i.e. the stored items that match a selected URI, in storage order.
     */
    private ArrayList<Photo> imageList;
    /**
     * Every storage item returned by StorageAccess for the current video setting; imageList is
     * filtered from it.
     */
    private ArrayList<Photo> imageListAll;
    /**
     * Placeholder shown in a cell until its thumbnail is loaded or while the grid is scrolling.
     */
    private Drawable defaultImage;
    /**
     * True while the grid flings or is dragged; getView then skips thumbnail loading and leaves it
     * to the idle scroll state.
     */
    private boolean isBusy;

    private ContentResolver cr;
    /**
     * Screen density, passed to the thumbnail loaders.
     */
    private float scale;
    private Button btn_Left = null;
    private Button btn_Right = null;
    /**
     * First visible grid position, saved when scrolling stops and restored by setLayoutView; it
     * stays -1 until a scroll has ended.
     */
    private int grid_pos_album = -1;
    private String titleText = "";
    /**
     * The selection URI list as read by the loader thread.
     */
    private ArrayList<String> sList;
    /**
     * Number of ticked photos, shared by the loader thread, setLayoutView, the adapter's click
     * handler and the count label.
     */
    private int numOfChecked;
    private NavigationView navigationViewRight;
    /**
     * Shared by the NFC, message and deselect dialogs; each new dialog replaces the reference, and
     * their buttons dismiss whatever it holds at that time.
     */
    private AlertDialog alertDialog;
    /**
     * Progress dialog shown while the selection loads; set and cleared only by the two
     * ProgressDialogOnTouchOutside methods.
     */
    private AlertDialog pDialogOnTouchOutside;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appBase.writeAndShowLog(0, TAG, "onCreate()");

        setContentView(R.layout.activity_images_selected);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // OPEN RIGHT MENU
        ImageButton menuRight = findViewById(R.id.menuRight);
        menuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }
        });

        // RIGHT MENU
        navigationViewRight = findViewById(R.id.navRight);
        navigationViewRight.setNavigationItemSelectedListener(this);

        // refresh current language
        refreshNavigationView(navigationViewRight);

        defaultImage = ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_disconnected_s);

        // Bottom Button
        btn_Left = findViewById(R.id.button_clear);
        btn_Right = findViewById(R.id.button_upload);

        btn_Left.setOnClickListener(this);
        btn_Right.setOnClickListener(this);

        btn_Left.setText(appBase.getDBText("button_deselect", getResources().getString(R.string.button_deselect)));
        btn_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));

        // onClick tells the buttons apart by these tags, so changing a tag here needs the same
        // change there.
        btn_Left.setTag("deselect");
        btn_Right.setTag("send");

        btn_Left.setEnabled(false);
        btn_Right.setEnabled(false);

        cr = getContentResolver();
        scale = getApplicationContext().getResources().getDisplayMetrics().density;

        // select current menu item
        navigationViewRight.setCheckedItem(R.id.nav_selected_images);

        isStartApplication = getIntent().getBooleanExtra("application_start", false);
        // Turns on the zoom and square view flags in appBase each time the screen is created.
        appBase.setIsZoomView(true);
        appBase.setIsSquareView(true);
    }
    @Override
    public void onResume() {
        appBase.writeAndShowLog(0, TAG, "onResume()");
        super.onResume();

        // select image does not exists, go to previous activity
        ArrayList<String> selectImageList = appBase.getSelectImageList();
        // With nothing selected this screen has nothing to show, so it resets the album choice and
        // returns to the picker.
        if (selectImageList.isEmpty() || selectImageList.size() == 0) {
            appBase.saveSelectedAlbumURI(null);
            appBase.saveViewImages("album");
            startActivity(new Intent(this, SelectImageListActivity.class));
            finish();
            return;
        }

        // zoom mode is shown by the zoom activity
        if (appBase.getImageViewModus().equals("zoom")) {
            startActivity(new Intent(this, SelectedImagesListZoomActivity.class));
            finish();
        }

        // in case a process is still running
        if (isProcessing) {
            appBase.setStartViaNfc(false);
            return;
        }

        // remove scroll part
        ViewGroup layout = findViewById(R.id.scroll_drawarea);
        layout.removeAllViews();

        // reset all views
        layout = findViewById(R.id.nonscroll_drawarea);
        View v;
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            v = layout.getChildAt(i);
            if (v.getId() != R.id.base_scrollview) {
                layout.removeView(v);
            }
        }

        // Clears the fixed flag so grid clicks save the selection again; onClick sets it when the
        // user sends.
        appBase.setFixSelectImageList(false);

        if (!isStartApplication) {
            createProgressDialogOnTouchOutside(this, appBase.getDBText("msg_image_progress", getResources().getString(R.string.msg_image_progress)));
        }
        navigationViewRight.setCheckedItem(R.id.nav_selected_images);

        // load selected images
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    StorageAccess sa = new StorageAccess(getApplicationContext());
                    boolean videoEnabled = isDisplayVideo();
                    imageListAll = sa.getStorageImageList(videoEnabled);
                    LogUtil.d(TAG, "th - run();imageList.size(): " + imageListAll.size());

                    sList = appBase.getSelectImageList();
                    LogUtil.d(TAG, "th - run();sList.size(): " + sList.size());

                    // Resets the counter before matching, so a reload does not add to a count left
                    // from the previous run.
                    numOfChecked = 0;

                    imageList = new ArrayList<>();

                    // Each photo is compared with every selected URI, so a URI listed twice adds
                    // the photo twice and counts it twice; for example 3 stored photos with 2
                    // matching URIs give imageList size 2 and numOfChecked 2.
                    if (sList != null && sList.size() != 0) {
                        LogUtil.d(TAG,"th - run();selectImage imageList match check");
                        for (Photo photo : imageListAll) {
                            for (String uri : sList) {
                                if (photo.getThumbnails()[0].getUrl().equals(uri)) {
                                    photo.switchCheckFlg(true);
                                    numOfChecked++;
                                    imageList.add(photo);
                                }
                            }
                        }
                    }

                    // An empty message means success; handler checks for an "error" string to tell
                    // the cases apart.
                    handler.sendMessage(new Message());
                } catch (Exception e) {
                    LogUtil.e(TAG, "th - run();inputImages Exception error: " + e.toString());
                    e.printStackTrace();

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("error", e.toString());

                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        };

        // The empty list already returned above, so this always starts the loader once the earlier
        // checks pass.
        if (!selectImageList.isEmpty() && selectImageList.size() > 0)
            th.start();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        appBase.writeAndShowLog(0, TAG, "onNewIntent()");

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        appBase.writeAndShowLog(0, TAG, "onPause()");
        // Records this screen's class name in appBase's top activity history each time it leaves
        // the foreground.
        appBase.setTopActivityHistory(getClass().getSimpleName().toString());
    }


    /**
     * Receives the loader thread's result on the main thread, builds the grid, then runs the NFC
     * check or NFC shortcut.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.getData().getString("error") != null) {
                    dismissProgressDialogOnTouchOutside();

                    String error = msg.getData().getString("error");
                    // Thrown only to reach the shared catch below, which checks the storage
                    // permission on API 23+ and shows message 9808 when it is granted or below
                    // API 23.
                    throw new Exception(error);
                }

                LogUtil.d(TAG, "handler() - handleMessage;" + "imageList put in gridview");

                setLayoutView();

                dismissProgressDialogOnTouchOutside();
                // A normal start may offer the NFC settings; a start through NFC instead checks
                // the NFC pin code.
                if(!appBase.isStartViaNfc()) {
                    // check if NFC is on
                    SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
                    boolean isShow = sharedPreferences.getBoolean("de.software_house.order_it_mobile.app.dont_show_again", false);
                    // The flag is written by either button of openNFCSetting when the box is
                    // ticked, and it stops the NFC prompt from appearing again.
                    if (isShow) {
                        return;
                    }
                    if (nfcIsOff()) openNFCSetting();
                } else {
                    appBase.setStartViaNfc(false);
                    // Compares the pin code from the tag's NDEF data with the one already
                    // authenticated; a match skips authentication and, with a selection, goes
                    // straight to upload status, otherwise startAuthenticationProcess is called
                    // with this class name.
                    pinCode = appBase.getNdefData().getPinCode();
                    if (appBase.getNfcAuthData() != null && appBase.getNfcAuthData().getPinCode().equals(pinCode)) {
                        appBase.writeAndShowLog(0,TAG,"handler() - handleMessage;[NFC DEBUG] Already authenticated [pin code="+pinCode+"]");
                        if(appBase.getSelectImageList().size() > 0) {
                            // go directly to upload status
                            Intent intent = new Intent(SelectedImagesListActivity.this, UploadStatusActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else
                        startAuthenticationProcess(this.getClass().getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialogOnTouchOutside();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isStoragePermissionGranted()) {
                        dialogCreator.createMessageDialog(SelectedImagesListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
                    }
                } else {
                    dialogCreator.createMessageDialog(SelectedImagesListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
                }
            }
        }
    };

    /**
     * Finishes the app once exitMain's worker thread reports back with what 0 and an errorCode.
     */
    private Handler handlerExit = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int errorCode = msg.getData().getInt("errorCode");
                if (errorCode == 0) {
                    // Also closes the dispatch screen kept in DispatchActivity's static field,
                    // when one is set.
                    if (DispatchActivity.activity != null) {
                        DispatchActivity.activity.finish();
                    }
                    finish();
                    LogUtil.d(TAG, "handlerExit() - handleMessage;" + "exit success!");
                } else {
                    LogUtil.e(TAG, "handlerExit() - handleMessage;" + "exit fault (" + errorCode + ")");
                    dialogCreator.createMessageDialog(SelectedImagesListActivity.this, ErrorCodeIConstants.ERROR_EXIT);
                    exitFlg = false;
                }

                // Both branches then dismiss the exit progress dialog, send the task to the back
                // and end the process.
                dialogCreator.dismissProgressDialog();

                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    // ask to turn on NFC
    private void openNFCSetting() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
        final CheckBox checkbox = dialogLayout.findViewById(R.id.skip);
        checkbox.setText(appBase.getDBText("dont_show_again", getResources().getString(R.string.dont_show_again)));
        builder.setView(dialogLayout);

        builder.setMessage(appBase.getDBText("msg_warn_nfc_off", getResources().getString(R.string.msg_warn_nfc_off)));
        builder.setPositiveButton(appBase.getDBText("nfc_turn_on", getResources().getString(R.string.nfc_turn_on)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (checkbox.isChecked()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("de.software_house.order_it_mobile.app.dont_show_again",true).commit();
                }
                Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(appBase.getDBText("nfc_turn_off", getResources().getString(R.string.nfc_turn_off)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (checkbox.isChecked()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putBoolean("de.software_house.order_it_mobile.app.dont_show_again",true).commit();
                }
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void executeDialog(String msg) {
        try {
            // Sets the inherited isTimeout flag before the connection is closed.
            isTimeout = true;
            // close connection
            result = appBase.getWifiConnection().closeConnection();
            if (result.getErrorCode() != 0) {
                msg = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            }
        } catch (Exception e) {
            if (msg == "") {
                msg = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            }
            appBase.writeAndShowLog(1,TAG,"executeDialog(); Exception: " + e.toString());
            e.printStackTrace();
        } finally {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageListAll != null) {
            imageListAll.clear();
        }
        imageListAll = null;
        cr = null;
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * On idle, loads thumbnails for the cells getView drew during a scroll; fling and drag only
     * set isBusy.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isBusy = false;

                int first = view.getFirstVisiblePosition();
                int count = view.getChildCount(); //count = GridView 상의 아이템수!

                ExGridView gridView = (ExGridView) view;
                ArrayList<Photo> items = gridView.getItemList();
                grid_pos_album = gridView.getFirstVisiblePosition(); //스크롤상태에 따른 좌표값

                // The index keeps counting over skipped calendar cells, so first + i still maps a
                // child to its item position.
                for (int i = 0; i < count; i++) {
                    if (view.getChildAt(i).getId() == R.id.calendartextview) {
                        // skip calendar text view
                        continue;
                    }
                    RelativeLayout wrapper = (RelativeLayout) view.getChildAt(i);
                    ThumbnailImageView iv = wrapper.findViewById(R.id.image);
                    // Square mode crops to the cell, so view bounds follow the image only in the
                    // other mode.
                    iv.setAdjustViewBounds(!appBase.getSquareViewModus().equals("square"));

                    // A non-null tag marks a cell getView drew while busy, whose thumbnail has not
                    // been requested yet.
                    if (wrapper.getTag() != null) {
                        Photo photo = items.get(first + i);
                        String uri = photo.getThumbnails()[0].getUrl();
                        iv.setUrl(uri);
                        // A cached bitmap is shown at once and counts as previewed; otherwise the
                        // item is marked not previewed, shows the placeholder and loads in the
                        // background, with the loader chosen by the square mode.
                        Bitmap b = photo.getImageCache();
                        if (b == null) {
                            if (appBase.getSquareViewModus().equals("square")) {
                                LoadLibrarySquareAsync thumbnailLoader = new LoadLibrarySquareAsync(iv, photo, cr, scale, appBase);
                                photo.setPreviewed(false);
                                iv.setImageDrawable(defaultImage);
                                thumbnailLoader.loadLibrarySquareAsync(uri);
                            } else {
                                LoadLibraryAsync thumbnailLoader = new LoadLibraryAsync(iv, photo, cr, scale, appBase);
                                photo.setPreviewed(false);
                                iv.setImageDrawable(defaultImage);
                                thumbnailLoader.loadLibraryAsync(uri);
                            }
                        } else {
                            iv.setImageBitmap(b);
                            photo.setPreviewed(true);
                            wrapper.setTag(null);
                        }
                        // Clears the tag so later idle events do not request this cell again.
                        wrapper.setTag(null);
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                isBusy = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isBusy = true;
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (action == KeyEvent.ACTION_DOWN) {
                exitFlg = true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void finish() {
        if (exitFlg) {
            DialogCreator dialogCreator = new DialogCreator();

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(dialogCreator.getMessage(this, ErrorCodeIConstants.CONFIRM_EXIT));
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    exitMain();
                }
            });
            builder.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    exitFlg = false;
                }
            });
            // Back or a touch outside cancels the question like No.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    exitFlg = false;
                }
            });
            builder.create().show();
        } else {
            exitFlg = false;
            super.finish();
        }
    }

    /**
     * Stops the app service on a worker thread and shows a progress dialog tied to that thread;
     * handlerExit does the rest.
     */
    private void exitMain() {
        Thread th = new Thread() {
            @Override
            public void run() {
                if (appBase != null) {
                    appBase.stopService();
                }

                // No result is posted if the thread was interrupted, so handlerExit then never
                // runs for this exit.
                if (!this.isInterrupted()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("errorCode", 0);

                    Message msg = handlerExit.obtainMessage(0);
                    msg.setData(bundle);
                    handlerExit.sendMessage(msg);
                }
            }
        };
        th.start();

        String message = appBase.getDBText("msg_exit_progress", getResources().getString(R.string.msg_exit_progress));
        dialogCreator.createProgressDialog(this, message, th);
    }

    @Override
    public void createProgressDialogOnTouchOutside(Context context, String msg) {
        isProcessing = true;
        pDialogOnTouchOutside = new ProgressDialog(context);
        pDialogOnTouchOutside.setMessage(msg);
        pDialogOnTouchOutside.setCancelable(true);
        pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
        pDialogOnTouchOutside.show();
    }

    @Override
    public void dismissProgressDialogOnTouchOutside() {
        isProcessing = false;
        if (pDialogOnTouchOutside != null) {
            pDialogOnTouchOutside.dismiss();
            pDialogOnTouchOutside = null;
        }
    }

    /**
     * Also keeps the text in titleText.
     */
    private void setHeaderTitleText(String text) {
        TextView titleView = findViewById(R.id.title_root);
        titleView.setText(text);
        this.titleText = text;
    }

    /**
     * Shows the count against the fixed limit of 1000, number first in right-to-left languages,
     * e.g. 5 gives "<select_photo text> 5 / 1000" otherwise; buttons and the two right menu items
     * are enabled only when cnt is above 0.
     */
    private void setSelectedImageCount(int cnt) {
        TextView imgcnt = findViewById(R.id.label_imagecount);

        if (appBase.isRTLLanguage()) {
            imgcnt.setText("1000 " + cnt + " / " + appBase.getDBText("select_photo", getResources().getString(R.string.select_photo)));
        } else {
            imgcnt.setText(appBase.getDBText("select_photo", getResources().getString(R.string.select_photo)) + " " + cnt + " / 1000");
        }

        btn_Left.setEnabled((cnt > 0));
        btn_Left.setTextColor((cnt > 0)?getApplication().getResources().getColor(R.color.white):getApplication().getResources().getColor(R.color.light_gray));
        btn_Right.setEnabled((cnt > 0));
        btn_Right.setTextColor((cnt > 0)?getApplication().getResources().getColor(R.color.white):getApplication().getResources().getColor(R.color.light_gray));

        // 右メニュー設定
        Menu rightMenu = navigationViewRight.getMenu();
        MenuItem mi = rightMenu.findItem(R.id.nav_selected_images);
        mi.setEnabled((cnt > 0));

        mi = rightMenu.findItem(R.id.nav_send);
        mi.setEnabled((cnt > 0));
    }

    /**
     * A path without a parent directory makes getParentFile return null, and getAbsolutePath then
     * throws NullPointerException.
     */
    private String getParentDirPath(String url) {
        File f = new File(url);
        f = f.getParentFile();
        return f.getAbsolutePath();
    }

    private String getParentDirPath(Photo photo) {
        return getParentDirPath(getURI(photo));
    }

    /**
     * Returns the first thumbnail's URL, or null when the photo has no thumbnails.
     */
    private String getURI(Photo photo) {
        String URI = null;
        PhotoData[] tumbnails = photo.getThumbnails();

        if (tumbnails != null && tumbnails.length > 0) {
            URI = tumbnails[0].getUrl();
        }

        return URI;
    }

    /**
     * Replaces appBase's selection with the URIs of the photos in imageList that are still ticked;
     * it always returns true.
     */
    private boolean saveSelectedImageList() {
        ArrayList<String> selectedImageList = new ArrayList<String>();

        for (int i = 0; i < imageList.size(); i++) {
            Photo photo = imageList.get(i);
            if (photo.getCheckFlg()) {
                selectedImageList.add(getURI(photo));
            }
        }
        appBase.setSelectImageList(selectedImageList);
        LogUtil.d(TAG, "saveSelectedImageList();selectedImageList.size(): " + selectedImageList.size());
        LogUtil.d(TAG, "saveSelectedImageList();appBase.getSelectImageList().size(): " + appBase.getSelectImageList().size());

        return true;
    }

    /**
     * Runs on the main thread after loading; builds a new grid view, restores the saved scroll
     * position and enables the buttons from numOfChecked.
     */
    private void setLayoutView() {

        LogUtil.d(TAG, "setLayoutView()");

        View baseScrollView = findViewById(R.id.base_scrollview);
        baseScrollView.setVisibility(View.INVISIBLE);

        setHeaderTitleText(appBase.getDBText("selected_images_title", getResources().getString(R.string.selected_images_title)));

        SelectedImagesView imagesView = new SelectedImagesView(this);
        ExGridView exGridView = imagesView.getGridView();
        exGridView.setItemList(imageList);

        exGridView.setSelection(grid_pos_album);

        exGridView.setOnScrollListener(this);
        imagesView.add();

        btn_Left.setEnabled((numOfChecked != 0));
        btn_Left.setTextColor((numOfChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));
        btn_Right.setEnabled((numOfChecked != 0));
        btn_Right.setTextColor((numOfChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));

        exGridView.setAdapter(new LibraryImageAdapter(imageList));
    }

    /**
     * Grid adapter over the selected photos; keeps its own tick array and an enabled array, while
     * numOfChecked in the activity holds the count.
     */
    public class LibraryImageAdapter extends BaseAdapter {
        /**
         * Counts ticked photos at construction and follows each toggle, alongside numOfChecked.
         */
        private int selectedPhotos = 0;

        private LayoutInflater inflater;
        private boolean[] checks;
        private boolean[] enabled;
        private ArrayList<Photo> imageList;
        /**
         * Used only to ask whether an item's MIME type is a video.
         */
        StorageAccess sa = new StorageAccess();
        private int viewCount = 0;

        public LibraryImageAdapter(ArrayList<Photo> list) {
            this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // One tick flag per list position, all false at first; getView sets a flag when it
            // draws a ticked photo.
            checks = new boolean[list.size()];

            int s = checks.length;
            for (int i = 0; i < s; i++) {
                checks[i] = false;
            }

            // Snapshot of each photo's enabled state taken when the adapter is built; clicks read
            // this copy, not the live Photo.
            enabled = checks.clone();
            Arrays.fill(enabled, false);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getEnabled()) {
                    enabled[i] = true;
                }
            }

            this.imageList = list;

            // count selected photos
            for (Photo photo : list) {
                if (photo.getCheckFlg()) {
                    selectedPhotos++;
                }
            }
        }

        /**
         * Appends the URI of every photo ticked in this adapter or flagged on the Photo to the
         * list passed in, stores that list as appBase's selection and always returns true.
         */
        public boolean getCheckOn(ArrayList<String> URIArray) {
            for (int i = 0; i < imageList.size(); i++) {
                if (checks[i] || imageList.get(i).getCheckFlg()) {
                    URIArray.add(imageList.get(i).getThumbnails()[0].getUrl());
                }
            }
            appBase.setSelectImageList(URIArray);
            LogUtil.d(TAG, "LibraryImageAdapter();selectedImages.size(): " + URIArray.size());
            LogUtil.d(TAG, "LibraryImageAdapter();appBase.getSelectImageList().size(): " + appBase.getSelectImageList().size());
            return true;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * ベスト写真処理
         */
        public boolean checkBestImage(long photoID, int groupID) {
            boolean isBest = false;

            long bestID = 0;
            // Starting at 1000 means a member whose order is 1000 or more can never become best.
            int bestOrder = 1000;
            int includeGroupPhotoCnt = 0;

            for (int i = 0; i < imageList.size(); i++) {
                // 同じ写真連写グループ毎に 連写順に一番小さい番号が一番ベストの写真とする
                if ((groupID > 0) && (groupID == imageList.get(i).getRatingGroup())) {
                    if (imageList.get(i).getRatingOrder() < bestOrder) {
                        bestOrder = imageList.get(i).getRatingOrder();
                        bestID = imageList.get(i).getId();
                    }
                    includeGroupPhotoCnt++;
                }
            }

            if (includeGroupPhotoCnt > 1) {
                // 同じ写真連写グループから一枚ベスト写真を抜き出す
                if (bestID == photoID) {
                    isBest = true;
                }
            }

            return isBest;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.libraryimage_square, null);
            LinearLayout linearLayout = relativeLayout.findViewById(R.id.image_panel);
            linearLayout.setTag("panel");
            View imageView = linearLayout.findViewById(R.id.image);
            imageView.setTag("image");

            ImageView unsupportedImageView = relativeLayout.findViewById(R.id.unsupportedImage);
            unsupportedImageView.setTag("unsupportedImage");

            ImageView checkImage = relativeLayout.findViewById(R.id.check);
            checkImage.setTag("check");

            View view = relativeLayout;

            TextView textviewFileName = relativeLayout.findViewById(R.id.textviewFileName);
            textviewFileName.setTag("fileName");

            Photo item = imageList.get(position);

            ThumbnailImageView iv = (ThumbnailImageView) view.findViewWithTag("image");
            ImageView unsupportedImage = (ImageView) view.findViewWithTag("unsupportedImage");
            iv.setAdjustViewBounds(!appBase.getSquareViewModus().equals("square"));
            unsupportedImage.setAdjustViewBounds(!appBase.getSquareViewModus().equals("square"));

            String uri = item.getThumbnails()[0].getUrl();

            // While the grid is scrolling, the cell shows only the placeholder and gets the
            // adapter as its tag, which onScrollStateChanged reads as "load this later".
            if (!isBusy) {

                iv.setUrl(uri);

                if (appBase.getSquareViewModus().equals("square")) {
                    LoadLibrarySquareAsync thumbnailLoader = new LoadLibrarySquareAsync(iv, item, cr, scale, appBase);
                    item.setPreviewed(false);
                    iv.setImageDrawable(defaultImage);
                    thumbnailLoader.loadLibrarySquareAsync(uri);
                } else {
                    LoadLibraryAsync thumbnailLoader = new LoadLibraryAsync(iv, item, cr, scale, appBase);
                    item.setPreviewed(false);
                    iv.setImageDrawable(defaultImage);
                    thumbnailLoader.loadLibraryAsync(uri);
                }
                view.setTag(null);
            } else {

                iv.setImageDrawable(defaultImage);
                unsupportedImage.setImageBitmap(null);
                view.setTag(this);
            }

            LinearLayout checker = (LinearLayout) view.findViewWithTag("panel");
            ImageView check = (ImageView) view.findViewWithTag("check");
            RatingBar ratingBar = (RatingBar) view.findViewWithTag("ratingBar");
            TextView ratingText = (TextView)view.findViewWithTag("ratingValue");
            TextView filename = (TextView)view.findViewWithTag("fileName");
            ImageView ratingBestImage2 = (ImageView)view.findViewWithTag("ratingBest");
            boolean setCheckAndNoneFlag = false;
            // A disabled item shows the cannot-select icon; a video that fails the playback time
            // option shows the other icon and later gets a red duration.
            if (!item.getEnabled()) {
                unsupportedImage.setVisibility(View.VISIBLE);
                unsupportedImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_cannot_select));
            } else if (sa.isVideoMIMEType(item.getMIMEType()) && !meetPlaybackTimeOption(item)) {
                unsupportedImage.setVisibility(View.VISIBLE);
                unsupportedImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_cannot_select_90));
                setCheckAndNoneFlag = true;
            } else {
                unsupportedImage.setVisibility(View.INVISIBLE);
            }

            if (!item.getCheckFlg()) {
                checker.setBackgroundResource(R.drawable.frame_deselected);
                check.setVisibility(View.INVISIBLE);
            } else {
                checker.setBackgroundResource(R.drawable.frame);
                check.setVisibility(View.VISIBLE);
                check.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_imageselect_check_s));

                // Brings the tick array in line with photos already flagged, for example those
                // ticked by onResume's matching.
                checks[position] = true;
            }

            RelativeLayout videoLayout = relativeLayout.findViewById(R.id.videoView);
            TextView durationText = relativeLayout.findViewById(R.id.durationTextView);
            ImageView videoIconImage = relativeLayout.findViewById(R.id.videoIconImage);
            videoIconImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_movie));
            if (sa.isVideoMIMEType(item.getMIMEType())) {
                videoLayout.setVisibility(View.VISIBLE);
                // The duration in milliseconds is formatted as minutes and seconds, e.g. 95000 ms
                // shows "01:35" and an hour and a half "90:00".
                durationText.setText(String.format("%02d:%02d", item.getDuration() / 60000, item.getDuration() / 1000 % 60));
                if (setCheckAndNoneFlag) {
                    durationText.setTextColor(Color.RED);
                } else {
                    durationText.setTextColor(Color.WHITE);
                }
            } else {
                videoLayout.setVisibility(View.INVISIBLE);
            }
            // Refreshes the count label and buttons each time a cell is drawn.
            setSelectedImageCount(numOfChecked);
            // Stores the list position as the view id, so the click handler can find its item; it
            // is not a layout resource id.
            view.setId(position);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int clickPos = view.getId();
                    // At the 1000 limit only unticking is allowed; ticking another photo shows the
                    // over-select warning.
                    if ((1000 == numOfChecked) && (!checks[clickPos])) {
                        DialogCreator dialogCreator = new DialogCreator();
                        dialogCreator.createMessageDialog(SelectedImagesListActivity.this, ErrorCodeIConstants.WARN_OVER_SELECT);
                    } else {
                        // Only enabled items whose thumbnail has been shown (previewed) can be
                        // toggled; the rest get the not-supported warning.
                        if (enabled[clickPos] && imageList.get(clickPos).getPreviewed()) {
                            if (sa.isVideoMIMEType(imageList.get(clickPos).getMIMEType()) && !meetPlaybackTimeOption(imageList.get(clickPos))) {
                                DialogCreator dialogCreator = new DialogCreator();
                                dialogCreator.createMessageDialog(SelectedImagesListActivity.this, ErrorCodeIConstants.WARN_NOT_MEET_PLAYBACK_TIME);
                            } else {
                                RelativeLayout relativeLayout = (RelativeLayout) view;
                                ImageView checkImage = (ImageView) relativeLayout.findViewWithTag("check");
                                LinearLayout linearLayout = (LinearLayout) relativeLayout.findViewWithTag("panel");
                                // Toggling updates the cell frame and check icon, the tick array,
                                // the Photo flag and both counters together, so they stay equal.
                                if (checks[clickPos]) {
                                    linearLayout.setBackgroundResource(R.drawable.frame_deselected);
                                    checkImage.setVisibility(View.INVISIBLE);
                                    checks[clickPos] = false;
                                    imageList.get(clickPos).switchCheckFlg(false);
                                    numOfChecked--;
                                    selectedPhotos--;
                                } else {
                                    linearLayout.setBackgroundResource(R.drawable.frame);
                                    checkImage.setVisibility(View.VISIBLE);
                                    checkImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_imageselect_check_s));
                                    checks[clickPos] = true;
                                    imageList.get(clickPos).switchCheckFlg(true);
                                    numOfChecked++;
                                    selectedPhotos++;
                                }

                                // While the selection is fixed for sending, toggles change the
                                // screen but are not written to appBase.
                                if (!appBase.getFixSelectImageList()) {
                                    saveSelectedImageList();
                                }
                            }
                        } else {
                            DialogCreator dialogCreator = new DialogCreator();
                            dialogCreator.createMessageDialog(SelectedImagesListActivity.this, ErrorCodeIConstants.WARN_NOT_SUPPORT);
                        }
                    }
                    setSelectedImageCount(numOfChecked);
                }
            });

            viewCount++;
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        String tag = v.getTag().toString();
        appBase.writeAndShowLog(0, TAG, "onClick();buttonTag: " + tag);
        if (tag == "deselect") {
            confirmDialogDeselectAll();
        } else if (tag == "send") {
            // Saves the current ticks, fixes the selection and moves on to authentication.
            if (saveSelectedImageList()) {
                appBase.setFixSelectImageList(true);
                startActivity(new Intent(this, AuthenticationActivity.class));
                finish();
            }
        }
    }

    /**
     * OK removes every selection through deselectAll; No only closes the question.
     */
    private void confirmDialogDeselectAll(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(appBase.getDBText("text_clear", getResources().getString(R.string.text_clear)));
        builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertDialog.dismiss();
                deselectAll();
            }
        });
        builder.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    /**
     * Clears the whole selection and returns to the album picker, as onResume does when it finds
     * nothing selected.
     */
    private void deselectAll(){
        appBase.clearSelectImageList();
        appBase.saveSelectedAlbumURI(null);
        appBase.saveViewImages("album");
        startActivity(new Intent(this, SelectImageListActivity.class));
        finish();
    }
    /**
     * Below API 23 this always returns true; on API 23 to 32 it checks WRITE_EXTERNAL_STORAGE,
     * asking for it with request code 1 and returning false when missing.
     */
    public boolean isStoragePermissionGranted() {
        Log.d(TAG, "********************* PERMISSIONTEST isStoragePermissionGranted() called");
        // From API 33 only READ_MEDIA_IMAGES is checked, and requested when missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //check if android version is >= 33
            Log.d(TAG,"********************* PERMISSIONTEST Android Version >= 33");
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
            }
            return ((permissionCheck == PackageManager.PERMISSION_GRANTED));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            onResume();
        }
    }
}
