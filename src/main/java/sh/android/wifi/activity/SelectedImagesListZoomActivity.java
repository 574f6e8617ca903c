/*
 * Shows the photos the user has picked, one page at a time in a zoomable pager, and lets the user
 * toggle single photos, clear the whole selection or go on to upload. onResume starts a worker
 * thread that reads all storage images, keeps those whose first thumbnail URL is in appBase's
 * selection, and posts to handler. handler builds the pager through setLayoutView and then either
 * continues an NFC-started upload or starts authentication. Button states follow the page shown
 * through refreshIcons, and toggles write straight back into appBase's selection list. An empty
 * selection or the normal view mode sends the user to other screens. A back press makes the next
 * finish() ask for exit confirmation, and confirming stops the service and kills the process.
 */
package sh.android.wifi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.storage_access.item.PhotoData;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.utility.DialogCreator;
import sh.android.wifi.view.TouchImageView;

/**
 * Selected image zoomed in view.
 */
public class SelectedImagesListZoomActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName().toString();
    //画面密度
    private float scale;
    /**
     * Selected photos backing the pager. The loader thread in onResume rebuilds it; setLayoutView,
     * checkBestImage and saveSelectedImageList read it; onDestroy clears it and sets it to null.
     */
    private ArrayList<Photo> imageList;
    //画面の構成
    private ViewPager mViewPager;
    private Drawable defaultImage;
    private ImageView imageviewZoomCheck;
    //ContentResolver for MediaStore
    private ContentResolver cr;
    /**
     * all images in storage
     */
    private ArrayList<Photo> imageListAll;
    /**
     * Set by a back-key press in dispatchKeyEvent; while true, finish() asks for exit confirmation
     * instead of closing. The No button, cancelling that dialog, a plain finish and a failed exit
     * clear it again.
     */
    private boolean exitFlg = false;
    private boolean isStartApplication = false;
    /**
     * Count of matches found by the loader thread. Each match also adds one photo to imageList, so
     * right after a load it equals imageList.size().
     */
    private int numOfChecked;   //number of checked images
    /**
     * Selection URLs read from appBase during the load; each storage photo is compared against
     * this same list object.
     */
    private ArrayList<String> sList;
    private AlertDialog alertDialog;
    private ImageView ratingBest;
    private RatingBar ratingBarZoom;
    private Button btn_Top_Left = null;
    private Button btn_Top_Right = null;
    private Button btn_Bottom_Left = null;
    private Button btn_Bottom_Right = null;

    //image view zoom
    private CustomPagerAdapter mCustomPagerAdapter;
    private int grid_pos_album = -1;
    /**
     * Pager index of the page last settled on, set only by refreshIcons; the single select and
     * deselect buttons act on it. It is 0 before any page event.
     */
    private int currentPosition;

    /**
     * AlertDialog
     */
    private AlertDialog pDialogOnTouchOutside;

    private NavigationView navigationViewRight;

    /**
     * Last header title passed to setHeaderTitleText.
     */
    private String titleText = "";


    /**
     * Handler for the loaded image list
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. A message carrying an "error" string is rethrown, so the
            // catch below handles both loader failures and failures while building the view.
            try {
                if(msg.getData().getString("error") != null) {
                    dismissProgressDialogOnTouchOutside();
                    String errMess = msg.getData().getString("error");
                    throw new Exception(errMess);
                }else {
                    LogUtil.d(TAG, "handler() - handleMessage;imageList put in gridview");
                    // The pager is built before the dialog is dismissed and before any navigation,
                    // so the buttons and counter already reflect the loaded list.
                    setLayoutView();
                    dismissProgressDialogOnTouchOutside();
                    // NFC start: the flag is cleared first so this path runs once. If the stored
                    // authentication carries the same pin code and the selection is not empty, the
                    // upload status screen replaces this one; otherwise authentication is started
                    // with this class name.
                    if(appBase.isStartViaNfc()) {
                        appBase.setStartViaNfc(false);
                        pinCode = appBase.getNdefData().getPinCode();
                        if (appBase.getNfcAuthData() != null && appBase.getNfcAuthData().getPinCode().equals(pinCode)) {
                            appBase.writeAndShowLog(0, TAG, "handler() - handleMessage;[NFC DEBUG] Already authenticated [pin code=" + pinCode + "]");
                            if (appBase.getSelectImageList().size() > 0) {
                                Intent intent = new Intent(SelectedImagesListZoomActivity.this, UploadStatusActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else
                            startAuthenticationProcess(getClass().getName());
                    }else{
                        //Not show message if start to upload after authentication & failed
                        SharedPreferences pref = getSharedPreferences("", Context.MODE_PRIVATE);
                        // Preferences file with an empty name. nfcIsOff is called unless the
                        // stored don't-show-again flag is true, and false is the default when the
                        // key is absent.
                        boolean isDontShow = pref.getBoolean("de.software_house.order_it_mobile.app.dont_show_again", false);
                        if(!isDontShow)
                            nfcIsOff();
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
                dismissProgressDialogOnTouchOutside();
                // On API 23+ a load failure is answered by checking storage permission. If the
                // permission is granted later, onRequestPermissionsResult calls onResume and the
                // list is loaded again. With the permission already granted the message is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isStoragePermissionGranted())
                        dialogCreator.createMessageDialog(SelectedImagesListZoomActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
                } else
                    dialogCreator.createMessageDialog(SelectedImagesListZoomActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
            }
        }
    };

    private Handler handlerExit = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            int errorCode;
            // Handles only what == 0, which only exitMain posts. Error code 0 finishes
            // DispatchActivity's stored activity and this one; any other code logs, shows the exit
            // error and clears exitFlg. In both cases the progress dialog is dismissed, the task
            // is moved to the back and the process is killed.
            if(msg.what == 0){
                errorCode = msg.getData().getInt("errorCode");
                if(errorCode == 0){
                    // The static reference may be null, so it is finished only when set.
                    if(DispatchActivity.activity != null)
                        DispatchActivity.activity.finish();
                    finish();
                    LogUtil.d(TAG, "handlerExit() - handleMessage;exit success!");
                }else{
                    LogUtil.e(TAG, "handlerExit() - handleMessage;exit fault (" + errorCode + ")");
                    dialogCreator.createMessageDialog(SelectedImagesListZoomActivity.this, ErrorCodeIConstants.ERROR_EXIT);
                    exitFlg = false;
                }
                dialogCreator.dismissProgressDialog();
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Override method of onCreate()<br>
     * InputImages displaying for display.<br>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appBase.writeAndShowLog(0, TAG, "onCreate()");
        setContentView(R.layout.activity_images_selected_zoom);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        //initialise the menu button at right
        ImageButton menuRight = findViewById(R.id.menuRight);
        // The right-hand menu button toggles the drawer at the end edge: it closes it when open
        // and opens it otherwise.
        menuRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }
        });

        navigationViewRight = findViewById(R.id.navRight);   //Display menu on right side
        navigationViewRight.setNavigationItemSelectedListener(this);
        // Marks the zoom view as active in appBase and turns the square view off for this screen.
        appBase.setIsZoomView(true);
        appBase.setIsSquareView(false);
        appBase.setEnableSquareView(false);

        refreshNavigationView(navigationViewRight);

        defaultImage = ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_disconnected_s);

        //画面上にボタンを追加
        btn_Top_Left    = findViewById(R.id.button_deselect_single);
        btn_Top_Right   = findViewById(R.id.button_select_single);
        btn_Bottom_Left   = findViewById(R.id.button_deselect_all);
        btn_Bottom_Right  = findViewById(R.id.button_upload);
        btn_Top_Left.setOnClickListener(this);
        btn_Top_Right.setOnClickListener(this);
        btn_Bottom_Left.setOnClickListener(this);
        btn_Bottom_Right.setOnClickListener(this);

        btn_Top_Left.setText(appBase.getDBText("button_deselect_single", getResources().getString(R.string.button_deselect_single)));
        btn_Top_Right.setText(appBase.getDBText("button_select_single", getResources().getString(R.string.button_select_single)));
        btn_Bottom_Left.setText(appBase.getDBText("button_deselect", getResources().getString(R.string.button_deselect)));
        btn_Bottom_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));

        // All four buttons start disabled; setLayoutView enables them once the loader thread has
        // delivered the list.
        btn_Top_Left.setEnabled(false);
        btn_Top_Right.setEnabled(false);
        btn_Bottom_Left.setEnabled(false);
        btn_Bottom_Right.setEnabled(false);

        // These tags are the keys onClick dispatches on, so they must stay identical to the
        // strings compared there.
        btn_Top_Left.setTag("deselect_single");
        btn_Top_Right.setTag("select_single");
        btn_Bottom_Left.setTag("deselect_all");
        btn_Bottom_Right.setTag("send");

        imageviewZoomCheck = findViewById(R.id.imageviewZoomCheck);
        cr = getContentResolver();
        scale = getApplicationContext().getResources().getDisplayMetrics().density;

        navigationViewRight.setCheckedItem(R.id.nav_selected_images);
        // Read once from the launching intent; false when the extra is missing.
        isStartApplication   = getIntent().getBooleanExtra("application_start", false);
    }

    /**
     * Method called when resuming from another Activity<br>
     * Called after onCreate if it is the first time<br>
     * Updated data<br>
     */
    @Override
    public void onResume() {
        appBase.writeAndShowLog(0, TAG, "onResume()");
        super.onResume();

        //check is always image exist in selected list or not.
        ArrayList<String> selectImageList = appBase.getSelectImageList();
        // An empty selection redirects to the album picker, and nothing else runs.
        if (selectImageList.isEmpty() || selectImageList.size() == 0) {
            appBase.saveSelectedAlbumURI(null);
            appBase.saveViewImages("album");

            //move to select image list activity
            Intent intent = new Intent(SelectedImagesListZoomActivity.this, SelectImageListActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Normal view mode starts the non-zoom list screen and finishes this one.
        if(appBase.getImageViewModus().equals("normal")){
            Intent intentActivity = new Intent(SelectedImagesListZoomActivity.this, SelectedImagesListActivity.class);
            startActivity(intentActivity);
            finish();
        }

        // While isProcessing is set (createProgressDialogOnTouchOutside sets it,
        // dismissProgressDialogOnTouchOutside clears it), no reload is started and a pending NFC
        // start is dropped.
        if(isProcessing){
            appBase.setStartViaNfc(false);
            return;
        }

        // The selection is marked as not fixed; the send button marks it fixed again just before
        // leaving for authentication.
        appBase.setFixSelectImageList(false);
        String navShow = appBase.getViewImages();
        appBase.writeAndShowLog(0, TAG, "onResume();navShow: " + navShow);
        // Storage is read off the main thread. The result reaches the UI only through handler,
        // which runs setLayoutView on the main looper.
        Thread th = new Thread(){
            @Override
            public void run() {
                try{
                    StorageAccess storageAccess = new StorageAccess(getApplicationContext());
                    boolean videoEnabled = isDisplayVideo();
                    imageListAll = storageAccess.getStorageImageList(videoEnabled);
                    LogUtil.d(TAG, "th - run();imageList.size(): " + imageListAll.size());

                    //get places in selected images list.
                    sList = appBase.getSelectImageList();
                    LogUtil.d(TAG, "th - run();sList.size(): " + sList.size());

                    //matches selected before activities.
                    numOfChecked = 0;
                    imageList = new ArrayList<Photo>();

                    if(sList != null && sList.size() != 0){
                        //there are selected images
                        LogUtil.d(TAG, "th - run();selectImage imageList match check");
                        // Nested match: each storage photo's first thumbnail URL is compared with
                        // every selected URL. Example: 500 storage photos and 3 selected URLs give
                        // 1500 comparisons and, if all three exist, 3 entries in imageList, in
                        // storage order rather than selection order. A URL listed twice adds and
                        // counts the same photo twice. Selected URLs missing from storage are
                        // dropped without notice.
                        for(Photo photo : imageListAll){
                            for(String value : sList){
                                //in the list of items selected by the user
                                if(photo.getThumbnails()[0].getUrl().equals(value)){
                                    photo.switchCheckFlg(true);
                                    numOfChecked++;
                                    //store images that are selected.
                                    imageList.add(photo);
                                }
                            }
                        }
                    }
                    // An empty message means success; handler tells it apart from failure by the
                    // missing "error" key.
                    handler.sendMessage(new Message());

                }catch(Exception e){
                    LogUtil.e(TAG, "th - run();inputImages Exception error: " + e.toString());
                    e.printStackTrace();
                    // On failure the exception text goes under "error", and handler rethrows it.
                    Message msg = new Message();
                    Bundle bund = new Bundle();
                    bund.putString("error", e.toString());
                    msg.setData(bund);
                    handler.sendMessage(msg);
                }
            }
        };
        //get photos if not empty.
        if(!selectImageList.isEmpty() && selectImageList.size() > 0){
            th.start();
        }
    }

    private void setLayoutView(){
        appBase.writeAndShowLog(0, TAG, "setLayoutView()");

        setHeaderTitleText(appBase.getDBText("selected_images_title", getResources().getString(R.string.selected_images_title)));

        //画面上にボタンを有効化
        if(imageList.size() == numOfChecked){
            btn_Top_Left.setEnabled(numOfChecked != 0);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(numOfChecked != 0 ? R.color.white : R.color.light_gray));
            btn_Top_Right.setEnabled(false);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
        }else if(numOfChecked == 0){
            btn_Top_Left.setEnabled(false);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
            btn_Top_Right.setEnabled(true);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
        }else{
            btn_Top_Left.setEnabled(true);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
            btn_Top_Right.setEnabled(true);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
        }

        // Deselect-all is always enabled once the list is shown; send needs at least one checked
        // photo.
        btn_Bottom_Left.setEnabled(true);
        btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
        btn_Bottom_Right.setEnabled(numOfChecked != 0);
        btn_Bottom_Right.setTextColor(numOfChecked == 0 ? this.getApplication().getResources().getColor(R.color.light_gray) : this.getApplication().getResources().getColor(R.color.white));

        // A new adapter is built from imageList on every load, and its page count is fixed when it
        // is constructed.
        mCustomPagerAdapter = new CustomPagerAdapter(imageList, ratingBarZoom, imageviewZoomCheck);
        mViewPager = findViewById(R.id.viepagerImageZoom);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // Removing earlier listeners first keeps repeated loads from stacking them and calling
        // refreshIcons several times per settle.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both offsets at zero mean the page at position has settled. Only then are the
                // buttons and currentPosition updated, not during a drag.
                if(positionOffset == 0 && positionOffsetPixels == 0){
                    refreshIcons(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //set selected pictures counter.
        setSelectedImageCount(numOfChecked);
    }

    private void refreshIcons(int position){
        // Records the page the buttons now act on. The top pair follows the check flag of the
        // photo at position: a checked photo enables only deselect-single, and an unchecked one
        // enables only select-single.
        currentPosition = position;
        if (mCustomPagerAdapter.getAlbumListImage().get(position).getCheckFlg()) {
            btn_Top_Left.setEnabled(true);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
            btn_Top_Right.setEnabled(false);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
        } else {
            btn_Top_Left.setEnabled(false);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
            btn_Top_Right.setEnabled(true);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
        }

        // Send uses appBase's current selection size, so it follows toggles made on this screen.
        // Example: deselecting the only selected photo gives size 0 and disables send.
        int selectImgCount = appBase.getSelectImageList().size();

        btn_Bottom_Left.setEnabled(true);
        btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
        btn_Bottom_Right.setEnabled(selectImgCount != 0);
        btn_Bottom_Right.setTextColor(selectImgCount == 0 ? this.getApplication().getResources().getColor(R.color.light_gray) : this.getApplication().getResources().getColor(R.color.white));
    }

    /**
     * Performs the check to verify if the selected image has the best rating in its image group<br>
     * 
     * @param imgId
     * @param groupID
     * @return result has the best rating or not
     */
    public boolean checkBestImage(long imgId, int groupID) {
        // Returns true only when group groupID has at least two members and imgId has the lowest
        // rating order among them. Example: orders 5, 2 and 7 in one group pick the id with order 2.
        // Acts as an upper bound, so an order of 1000 or more is never picked. On equal orders the
        // earlier list entry wins.
        int bestOrder = 1000;
        int includeGroupPhotoCnt = 0;
        long bestId = 0;

        for (int i = 0; i < imageList.size(); i++) {
            // A groupID of 0 or less matches nothing, so the count stays 0 and the result is
            // false.
            if (groupID > 0 && groupID == imageList.get(i).getRatingGroup()) {
                if (imageList.get(i).getRatingOrder() < bestOrder) {
                    bestOrder = imageList.get(i).getRatingOrder();
                    bestId = imageList.get(i).getId();
                }
                includeGroupPhotoCnt++;
            }
        }

        return (includeGroupPhotoCnt > 1 && bestId == imgId);
    }

    /**
     * Override method of onNewIntent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        appBase.writeAndShowLog(0, TAG, "onNewIntent()");
        // Closes whatever dialog alertDialog holds (the message dialog or the deselect-all
        // confirmation) when a new intent arrives.
        if(alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Override method of onPause<br>
     * Saves this activity as the top activity
     */
    @Override
    public void onPause() {
        super.onPause();
        appBase.writeAndShowLog(0, TAG, "onPause()");
        // Stores the simple class name so appBase's history shows this screen as the last one in
        // front.
        appBase.setTopActivityHistory(this.getClass().getSimpleName().toString());
    }

    /**
     * Closes the connection and shows the message dialog<br>
     * Method override from ActivityBase<br>
     * 
     * @param message - メッセージ
     */
    @Override
    public void executeDialog(String message) {
        try {
            // Sets isTimeout and closes the Wi-Fi connection. A non-zero error code replaces the
            // caller's message with the general error text.
            isTimeout = true;
            result = appBase.getWifiConnection().closeConnection();
            if(result.getErrorCode() != 0)
                message = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
        } catch (Exception e) {
            if(message == "")
                message = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            appBase.writeAndShowLog(1, TAG, "executeDialog(); Exception: " + e.toString());
            e.printStackTrace();

        } finally {
            // Runs on every path, so a dialog appears whether closing succeeded, failed or threw.
            // The OK handler dismisses through the field, which holds the dialog created just
            // below.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog = builder.create();
            // Touches outside are ignored, so the OK button is the way to close it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the photo list and the resolver reference when the activity is destroyed.
        if(imageList != null)
            imageList.clear();
        imageList = null;
        cr = null;
    }

    /**
     * Override method of dispatchKeyEvent<br>
     * Defines operation to be performed when hardware key event occurs
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only the back key's down event sets exitFlg. The event still goes to the default
        // handling, and a finish() that follows then asks for exit confirmation.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            exitFlg = true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Override method of finish<br>
     * Confirmation before completing the application
     */
    @Override
    public void finish(){
        // With exitFlg set, any finish() call shows the exit confirmation instead of closing. OK
        // stops the service and kills the process, and No or cancelling clears the flag.
        if(exitFlg){
            DialogCreator dialogCreator = new DialogCreator();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(dialogCreator.getMessage(this, ErrorCodeIConstants.CONFIRM_EXIT));
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    exitMain();
                }
            });
            builder.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    exitFlg = false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog){
                    exitFlg = false;
                }
            });
            // The activity stays open while the dialog is shown; only the else branch reaches
            // super.finish().
            builder.create().show();
        }else{
            exitFlg = false;
            super.finish();
        }
    }

    private void exitMain(){
        // Stops the service off the main thread, then posts errorCode 0 to handlerExit, which
        // finishes the screens and kills the process.
        Thread th = new Thread(){
            @Override
            public void run() {
                if(appBase != null)
                    appBase.stopService();
                // No message is sent if the thread was interrupted, so in that case handlerExit
                // never runs.
                if(!isInterrupted()){
                    Bundle bund = new Bundle();
                    bund.putInt("errorCode", 0);
                    Message msg = handlerExit.obtainMessage(0);
                    msg.setData(bund);
                    handlerExit.sendMessage(msg);
                }
            }
        };
        th.start();
        // The running thread is handed to the progress dialog together with the exit message.
        dialogCreator.createProgressDialog(this, appBase.getDBText("msg_exit_progress", getResources().getString(R.string.msg_exit_progress)), th);
    }

    /**
     * 画面イベントを無効化する<br>
     * ProgressDialog表示<br>
     */
    @Override
    public void createProgressDialogOnTouchOutside(Context context, String message) {
        // Sets isProcessing so onResume skips reloading while the dialog is up. The dialog can be
        // cancelled with back but not by touching outside. Cancelling it does not call
        // dismissProgressDialogOnTouchOutside, so isProcessing stays set until that method runs.
        isProcessing = true;
        pDialogOnTouchOutside = new ProgressDialog(context);
        pDialogOnTouchOutside.setMessage(message);
        pDialogOnTouchOutside.setCancelable(true);
        pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
        pDialogOnTouchOutside.show();
    }

    /**
     * プログレスダイアログを消す<br>
     */
    @Override
    public void dismissProgressDialogOnTouchOutside() {
        // Clears isProcessing even when no dialog is showing, and nulls the field so a second call
        // only clears the flag again.
        isProcessing = false;
        if(pDialogOnTouchOutside != null) {
            pDialogOnTouchOutside.dismiss();
            pDialogOnTouchOutside= null;
        }
    }

    @Override
    public void onClick(View v){
        // Dispatches on the tag set in onCreate. Both single buttons call the same toggle on
        // currentPosition; refreshIcons enables only the one that matches the shown photo's state.
        String buttonTag = v.getTag().toString();
        appBase.writeAndShowLog(0, TAG, "onClick();buttonTag: " + buttonTag);

        if(buttonTag == "deselect_single"){
            changeSelectedImage(currentPosition);       //deselect selected images.
        }else if(buttonTag == "select_single"){
            changeSelectedImage(currentPosition);       //select selected images.
        }else if(buttonTag == "deselect_all"){
            confirmDialogDeselectAll();     //deselect all selected images.
        }
        else if(buttonTag == "send"){
            //send selected images
            boolean isSaved = saveSelectedImageList();
            if(isSaved){
                appBase.setFixSelectImageList(true);
                Intent moveToAuth = new Intent(SelectedImagesListZoomActivity.this, AuthenticationActivity.class);
                startActivity(moveToAuth);
                finish();
            }
        }
    }

    /**
     * Sets the header title<br>
     * 
     * @param text - header title
     */
    private void setHeaderTitleText(String text){
        TextView titleView = findViewById(R.id.title_root);
        titleView.setText(text);
        titleText = text;   //set text variable for saving states.
    }

    /**
     * Sets the number of images that have been checked<br>
     * 
     * @param counter
     */
    private void setSelectedImageCount(int counter) {
        ((TextView) findViewById(R.id.label_imagecount)).setText(appBase.getDBText("select_photo", getResources().getString(R.string.select_photo)) + " " + counter + " / 1000");

        // The label set above reads the localized prefix, the count and a fixed "/ 1000". With
        // counter 0 the send button and the selected-images and send menu entries are disabled;
        // with 1 or more they are enabled.
        btn_Bottom_Right.setEnabled(counter > 0);
        btn_Bottom_Right.setTextColor(this.getApplication().getResources().getColor(counter > 0 ? R.color.white : R.color.light_gray));

        Menu menu = navigationViewRight.getMenu();
        menu.findItem(R.id.nav_selected_images).setEnabled(counter > 0);
        menu.findItem(R.id.nav_send).setEnabled(counter > 0);
    }

    /* method for showing Toast Message at the top of the screen */
    private void showToastWhenStartedApplication() {
        // Builds a custom toast from the start_application_info layout showing the
        // WARN_OVER_SELECT text. It sits at the top with a vertical margin of 20 percent of the
        // container height.
        String strTemp = new DialogCreator().getMessage(this, ErrorCodeIConstants.WARN_OVER_SELECT);
        View layout = getLayoutInflater().inflate(R.layout.start_application_info, null);
        TextView textview = layout.findViewById(R.id.toast_view);

        textview.setText(strTemp);

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setMargin(0.0f, 0.2f);
        toast.setView(layout);
        toast.show();
    }

    /**
     * show toast message at the top<br>
     * 
     * @param errorCode
     */
    private void showToastForInfo(int errorCode) {
        // Same top-placed custom toast as above, with the text looked up for the given error code.
        DialogCreator dp = new DialogCreator();
        String strTemp = dp.getMessage(this, errorCode);

        View layout = getLayoutInflater().inflate(R.layout.start_application_info, null);
        TextView textview = layout.findViewById(R.id.toast_view);
        textview.setText(strTemp);

        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setMargin(0.0f, 0.2f);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Returns the image list from the first thumbnail image data of the Photo-classes<br>
     * 
     * @param img
     * @return URI of the thumbnail image data
     */
    private String getURI(Photo img) {
        PhotoData pData[];
        String uri = null;
        // Returns null when the photo has a null or empty thumbnail array; otherwise it returns
        // the first thumbnail's URL.
        pData = img.getThumbnails();
        if (pData != null && pData.length > 0)
            uri = pData[0].getUrl(); // only to get first value of Array
        return uri;
    }

    /*
     * 選択した画像を保存する
     */
    private boolean saveSelectedImageList() {
        ArrayList<String> outList = new ArrayList<String>();
        int sizeList = imageList.size();
        Photo img;

        // 画像１件分のループ処理
        for (int i = 0; i < sizeList; i++) {
            img = imageList.get(i);
            if(img.getCheckFlg()){
                outList.add(getURI(img));
            }
        }
        // Replaces appBase's selection with the rebuilt list.
        appBase.setSelectImageList(outList);
        LogUtil.d(TAG, "saveSelectedImageList();selectedImageList.size(): " + outList.size());
        LogUtil.d(TAG, "saveSelectedImageList();appBase.getSelectImageList().size(): " + appBase.getSelectImageList().size());
        return true;
    }

    /**
     * image zoom methods
     */
    public static Bitmap decodeBitmapFromFile(String imagePath, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        //calculate inSampleSize
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        int rotate = 0;
        options.inJustDecodeBounds = false;
        // PNG files skip the EXIF read. For them, for orientation values other than the three
        // rotations, and when reading EXIF throws, rotate stays 0.
        String extension = imagePath.substring(imagePath.lastIndexOf(".")).toLowerCase();
        if(!extension.equals(".png")) {
            try {
                ExifInterface exif = new ExifInterface(imagePath);

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        rotate = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The matrix rotates by the EXIF angle, and createBitmap below applies it with filtering.
        // A 90 or 270 degree value swaps the width and height of the result.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        // BitmapFactory.decodeFile returns null for a file it cannot decode; the page then stays
        // empty.
        Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath, options);
        if(originalBitmap == null)
            return null;
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Reads the bounds left by the first decode pass. The first loop doubles the factor while
        // half of each side, divided by the factor, still exceeds the request. The second loop
        // keeps doubling while the pixel estimate exceeds twice the requested area. Example,
        // 4000x3000 against 1024x1024: halves 2000 and 1500 give 2 after the first loop. Then
        // 12,000,000/2 = 6,000,000 against a cap of 2,097,152 doubles to 4 (3,000,000) and to 8
        // (1,500,000), so 8 is returned.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits on both sides skips this block and keeps 1. Example: 800x600 against
        // 1024x1024.
        if(height > reqHeight || width > reqWidth){
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth){
                inSampleSize *= 2;
            }

            long totalPixels = width * height / inSampleSize;
            long totalReqPixelsCap = reqWidth * reqHeight * 2;
            while(totalPixels >  totalReqPixelsCap){
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private void changeSelectedImage(int iSelectedPosition){
        appBase.writeAndShowLog(0, TAG, "changeSelectedImage();iSelectedPosition: " + iSelectedPosition);
        // Walks to the photo at iSelectedPosition and flips it. A checked photo is unchecked and
        // its first thumbnail URL removed from appBase's selection; an unchecked one is checked
        // and its URL appended. A position beyond the list changes nothing.
        int i = 0;
        ArrayList<Photo> photoArray = mCustomPagerAdapter.getAlbumListImage();
        ArrayList<String> selectImageList = appBase.getSelectImageList();
        //toggle the selection of the image at the given position
        for(Photo photo : photoArray){
            if(i == iSelectedPosition){
                if(photo.getCheckFlg()){
                    photo.switchCheckFlg(false);
                    selectImageList.remove(photo.getThumbnails()[0].getUrl());
                }else{
                    photo.switchCheckFlg(true);
                    selectImageList.add(photo.getThumbnails()[0].getUrl());
                }
                break;
            }
            i++;
        }
        // The changed list is written back, the same photo list is handed back to the adapter, and
        // the counter and buttons are refreshed. The photo stays in the pager even after it is
        // deselected.
        appBase.setSelectImageList(selectImageList);
        mCustomPagerAdapter.setAlbumListImage(photoArray);
        setSelectedImageCount(appBase.getSelectImageList().size());
        refreshIcons(currentPosition);
    }

    /**
     * Pager adapter over the selected photos. File paths and ids are copied into arrays in the
     * constructor, so the page count stays fixed even if setAlbumListImage later swaps the list,
     * and pages are decoded from those paths.
     */
    public class CustomPagerAdapter extends PagerAdapter {
        private String[] aImageUrlList;
        private long[] aImageIDList;
        private ArrayList<Photo> imageList;
        private LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        public CustomPagerAdapter(ArrayList<Photo> imageList, RatingBar ratingBarZoom, ImageView imageviewZoomCheck){
            this.imageList = imageList;
            aImageUrlList = new String[imageList.size()];
            aImageIDList = new long[imageList.size()];
            int i = 0;
            for(Photo image : imageList){
                aImageUrlList[i] = getURI(image);
                aImageIDList[i] = image.getId();
                i++;
            }

        }

        public ArrayList<Photo> getAlbumListImage(){
            return imageList;
        }
        public void setAlbumListImage(ArrayList<Photo> imagesList){
            this.imageList = imagesList;
        }

        @Override
        public int getCount(){
            return aImageUrlList.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            // Pages are matched by identity with the RelativeLayout returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Log.e(TAG, "CustomPagerAdapter instantiateItem position:" + position);

            // Each page decodes its file when the pager creates it, sampled against 1024x1024 and
            // rotated by EXIF. A file that cannot be decoded yields a null bitmap. The image view
            // is centered in a full-size RelativeLayout that becomes the page object.
            TouchImageView newView = new TouchImageView(SelectedImagesListZoomActivity.this);
            newView.setImageBitmap(decodeBitmapFromFile(new File(aImageUrlList[position]).getAbsolutePath(), 1024, 1024));

            RelativeLayout relativeLayout = new RelativeLayout(SelectedImagesListZoomActivity.this);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

            newView.setLayoutParams(rlp);
            relativeLayout.addView(newView);
            container.addView(relativeLayout);
            return relativeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            // Removes the wrapper added in instantiateItem; the cast relies on the page object
            // being that RelativeLayout.
            container.removeView((RelativeLayout) object);
        }
    }

    public  boolean isStoragePermissionGranted() {
        // Checks the image permission. When it is missing, the method also requests it with
        // request code 1 and returns false, and the answer comes back in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 33 on, media read access replaces the storage permissions.
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and looks only at the first result. A grant calls onResume directly
        // to reload the list.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            onResume();
        }
    }

    private void confirmDialogDeselectAll() {
        // The dialog is kept in alertDialog so both buttons, and onNewIntent, can dismiss it. OK
        // clears the whole selection through deselectAll; No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(appBase.getDBText("text_clear", getResources().getString(R.string.text_clear)));
        builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                        deselectAll();
                    }
                });
        builder.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * deselect all selected images(null).
     */
    private void deselectAll(){
        // Clears the saved album and the selection, then opens the album picker and finishes this
        // screen, as onResume does for an empty selection.
        appBase.saveSelectedAlbumURI(null);
        appBase.clearSelectImageList();

        //move to select image list activity (empty view)
        Intent intent = new Intent(SelectedImagesListZoomActivity.this, SelectImageListActivity.class);
        startActivity(intent);
        finish();
    }
}
