/*
 * Shows the device's photos one per page in a swipeable full-screen pager, either all of them
 * (calendar layout) or only those in one folder (album detail). The user can toggle the current
 * photo's selection, bulk-select through an options dialog, and go on to authentication for
 * upload. onCreate reads the layout type, album path and the image id to open at from the intent.
 * onResume loads the photo list on a worker thread, marks photos whose first thumbnail URL is in
 * appBase's selection list, then posts to a main-looper handler that builds the pager and footer
 * through setLayoutView. The selection is held both as appBase's URL list and as each Photo's
 * check flag, and the code updates the two together; finish is overridden so that, while exitFlg
 * is set, it asks before closing.
 */
package sh.android.wifi.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.storage_access.item.PhotoData;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.utility.DateFormatConvert;
import sh.android.wifi.utility.DialogCreator;
import sh.android.wifi.view.TouchImageView;

/**
 * Implements View.OnClickListener so the footer buttons and the return button all go through
 * onClick, which routes on each view's tag rather than on which button was pressed.
 */
public class SelectImageListZoomActivity extends ActivityBase implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName().toString();
    /**
     * Set on a back-key ACTION_DOWN. While it is true, finish() shows an exit confirmation instead
     * of closing the activity.
     */
    private boolean exitFlg = false;
    private boolean isStartApplication = false;

    /**
     * Number of checked photos in the album shown in album-detail layout; setLayoutView recomputes
     * it from the photos' flags.
     */
    private int numOfChecked;
    /**
     * Size of appBase's selection list, taken when onResume loads images; it decides whether
     * upload and the select/deselect buttons start enabled.
     */
    private int numOfAllChecked;
    /**
     * Last dialog built by executeDialog, kept so its OK button and onNewIntent can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Progress dialog whose presence is mirrored by isProcessing; onResume skips the reload while
     * that flag is set.
     */
    private AlertDialog pDialogOnTouchOutside;

    /**
     * CALENDAR pages through every photo and ALBUM_DETAIL through one folder's photos. ALBUM_LIST
     * builds no pager here; it only decides which marker finish() saves.
     */
    private static final int LAYOUT_TYPE_CALENDAR = 0;
    private static final int LAYOUT_TYPE_ALBUM_LIST = 1;
    private static final int LAYOUT_TYPE_ALBUM_DETAIL = 2;
    /**
     * Folder path compared against each photo's parent directory. It is null outside album-detail
     * layout, and getAlbumPhotoList then returns every photo.
     */
    private String selectedAlbumURI = null;
    /**
     * Saved through appBase.saveSelectedAlbumURI in place of a folder path, recording the calendar
     * or album-list layout when this activity finishes.
     */
    private static final String DUMMY_URI_CALENDAR = "___dummy_date_uri___";
    private static final String DUMMY_URI_ALBUM_LIST = "___dummy_album_uri___";

    /**
     * Their tags, icons and labels are reassigned in setFooter, so what a button does follows its
     * current tag and not its position.
     */
    private Button btn_Top_Left = null;
    private Button btn_Top_Right = null;
    private Button btn_Bottom_Left = null;
    private Button btn_Bottom_Right = null;

    private ImageButton btn_Return = null;

    private String titleText = "";

    /**
     * Options-dialog state: select all, select a counted number, restrict by file date, and keep
     * (rather than clear) the existing selection. initSelectedOptions loads it from appBase, and
     * the dialog's OK button saves it back.
     */
    private boolean mbShowOptionAll = true;
    private boolean mbShowOptionCount = false;
    private boolean mbShowRating_Date = false;
    private boolean mbShowOptionOverwrite = true;

    /**
     * Rated photos (rating above zero) in the current view, counted when the options dialog opens;
     * a value above zero makes saveSelectedOptions sort candidates by rating.
     */
    private int miRatingImages = 0;
    /**
     * How many photos count mode adds; it stays 0 until a non-empty count is confirmed.
     */
    private int miOptionCounter = 0;

    /**
     * mdtDateNow is fixed when the activity is created. It caps both date pickers and replaces an
     * end date chosen before the start date.
     */
    private DateTime mdtDateStart = new DateTime();
    private DateTime mdtDateEnde = new DateTime();
    private DateTime mdtDateNow = new DateTime();

    /**
     * Year, month (1-12) and day parts that seed the DatePickerDialogs; the pickers take months
     * 0-11, hence the -1 where they are opened.
     */
    private int miYearStart;
    private int miMonthStart;
    private int miDayStart;
    private int miYearEnde;
    private int miMonthEnde;
    private int miDayEnde;

    private RatingBar ratingBarZoom;
    private ImageView ratingBest;
    private NavigationView navigationViewRight;

    /**
     * Index, in the adapter's photo list, of the page the pager last settled on; select and
     * deselect act on this position.
     */
    private int currentPosition;
    /**
     * Rebuilt by every setLayoutView call. Its photo list is the one changeSelectedImage,
     * refreshIcons and refreshButtons read.
     */
    private CustomPagerAdapter mCustomPagerAdapter;
    private ViewPager mViewPager;
    /**
     * The same list object that appBase.getSelectImageList returned at load time, not a copy.
     */
    private ArrayList<String> sList;

    private ContentResolver cr;
    /**
     * Every image, plus videos when isDisplayVideo() is true, returned by StorageAccess on the
     * last load. In calendar layout the adapter holds this very list.
     */
    private ArrayList<Photo> imageList;
    /**
     * Starts from the intent extra and is changed by the date and album footer buttons.
     */
    private int layoutType = LAYOUT_TYPE_CALENDAR;
    /**
     * The footer container's children captured once in onCreate, so setFooter can remove them all
     * and re-add two or four in a fixed order.
     */
    private ArrayList<View> footerItemList;
    /**
     * Image to open at; 0 means start at the first page. refreshIcons overwrites it with the photo
     * on each settled page, and onBackPressed passes it on.
     */
    private long jumpToImageID;
    
    /**
     * Receives the worker thread's result from onResume on the main thread. A message whose data
     * carries an "error" string fails the load, and any other message builds the view.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                // The thrown exception is caught just below, so a failed load ends in the same
                // warning dialog as an exception while building the view.
                if (message.getData().getString("error") != null) {
                    dismissProgressDialogOnTouchOutside();
                    throw new Exception(message.getData().getString("error"));
                } else {
                	
                    LogUtil.d(TAG, "handler() - handleMessage;imageList put in gridview");
                    
                    // Builds the pager and footer from imageList and numOfAllChecked, which the
                    // worker set before posting this message.
                    setLayoutView();
                    
                    dismissProgressDialogOnTouchOutside();



                    // When the app was started over NFC, the flag is cleared first so a later
                    // reload does not repeat this path.
                    if (appBase.isStartViaNfc()) {
                        appBase.setStartViaNfc(false);

                        pinCode = appBase.getNdefData().getPinCode();
                        // A stored NFC authentication with the same pin code skips authentication:
                        // with a non-empty selection it goes straight to the upload status screen,
                        // and with an empty one it stays here.
                        if (appBase.getNfcAuthData() != null && appBase.getNfcAuthData().getPinCode().equals(pinCode)) {
                            appBase.writeAndShowLog(0, TAG, "handler() - handleMessage;[NFC DEBUG] Already authenticated [pin code=" + pinCode + "]");
                            
                            if (appBase.getSelectImageList().size()>0){
                                Intent intent = new Intent(SelectImageListZoomActivity.this, UploadStatusActivity.class);
                                startActivity(intent);
                                finish();
                                
                            }
                            
                        } else {
                            // Any other pin code, or no stored authentication, starts the
                            // authentication flow, passing this class's name.
                            startAuthenticationProcess(getClass().getName());
                        }

                    } else {	
                        // Without NFC, nfcIsOff runs unless the user set the "don't show again"
                        // preference.
                        SharedPreferences sharedPref = getSharedPreferences("", MODE_PRIVATE);
                        boolean isNfcCheckDisabled = sharedPref.getBoolean("de.software_house.order_it_mobile.app.dont_show_again", false);
                        if (!isNfcCheckDisabled) {

                            nfcIsOff();
                        }
                        
                    }
                    
                    
                }

            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialogOnTouchOutside();

                // On Android 6.0 and later the warning appears only once storage access is
                // granted; otherwise isStoragePermissionGranted asks for it, and a granted result
                // reloads through onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    if (isStoragePermissionGranted()) {
                        dialogCreator.createMessageDialog(SelectImageListZoomActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
                    }
                }else {
                    dialogCreator.createMessageDialog
                            (SelectImageListZoomActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
                }
            }
        }
    };

    /**
     * Handles the result posted by exitMain's worker thread. errorCode 0 closes the dispatch
     * activity and this one; any other code shows an error dialog and clears exitFlg.
     */
    private Handler handlerExit = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                int errorCode = message.getData().getInt("errorCode");
                if (errorCode == 0) {
                    // DispatchActivity.activity is a static reference that can be null, hence the
                    // guard.
                    if (DispatchActivity.activity != null) {
                        DispatchActivity.activity.finish();
                    }
                    finish();
                    LogUtil.d(TAG, "handlerExit() - handleMessage;exit success!");

                } else {
                    LogUtil.e(TAG, "handlerExit() - handleMessage;exit fault (" + errorCode + ")");
                    dialogCreator.createMessageDialog(SelectImageListZoomActivity.this, ErrorCodeIConstants.ERROR_EXIT);
                    exitFlg = false;
                }
                // Both outcomes then dismiss the progress dialog, move the task to the back and
                // kill this process, so nothing after this handler runs.
                dialogCreator.dismissProgressDialog();

                moveTaskToBack(true);
                Process.killProcess(Process.myPid());
            }
        }
    };

   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appBase.writeAndShowLog(0, TAG, "onCreate()");
        
        setContentView(R.layout.activity_images_zoom);
        // Drawer and its toggle button are looked up once here; onBackPressed looks the drawer up
        // again.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ImageButton menuRight = (ImageButton) findViewById(R.id.menuRight);

        
        // Opens or closes the end-side (right) drawer depending on its current state.
        menuRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }
        });
        
        // Tells appBase that the zoom view, not the square grid, is the current image view.
        appBase.setIsZoomView( true );
        appBase.setIsSquareView( false );
        appBase.setEnableSquareView( false );
               
        navigationViewRight = (NavigationView) findViewById(R.id.navRight);
        // The navigation listener is this activity; the handling and refreshNavigationView live in
        // the base class.
        navigationViewRight.setNavigationItemSelectedListener(this);
        refreshNavigationView(navigationViewRight);

       
        
        btn_Top_Left = (Button) findViewById(R.id.button_calendar);
        btn_Top_Right = (Button) findViewById(R.id.button_album);
        btn_Bottom_Left = (Button) findViewById(R.id.button_clear);
        btn_Bottom_Right = (Button) findViewById(R.id.button_upload);

        ratingBarZoom = (RatingBar) findViewById(R.id.ratingBarZoom);
        ratingBest = (ImageView) findViewById(R.id.ratingBest);
        imageviewZoomCheck = (ImageView) findViewById(R.id.imageviewZoomCheck);

        
        btn_Return = (ImageButton) findViewById(R.id.imagebuttonReturn);
        btn_Return.setOnClickListener(this);
        btn_Return.setTag("return");

        // These labels are placeholders: setFooter, called from setLayoutView, replaces every
        // label, icon and tag once images load.
        btn_Top_Left.setText(appBase.getDBText("button_deselect_single", getResources().getString(R.string.button_deselect_single)));
        btn_Top_Right.setText(appBase.getDBText("button_select_single", getResources().getString(R.string.button_select_single)));
        btn_Bottom_Left.setText(appBase.getDBText("button_album", getResources().getString(R.string.button_album)));
        btn_Bottom_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));

        btn_Top_Left.setOnClickListener(this);
        btn_Top_Right.setOnClickListener(this);
        btn_Bottom_Left.setOnClickListener(this);
        btn_Bottom_Right.setOnClickListener(this);

        // All four stay disabled until the loaded list has been shown, so no button can act on an
        // empty imageList.
        btn_Top_Left.setEnabled(false);
        btn_Top_Right.setEnabled(false);
        btn_Bottom_Left.setEnabled(false);
        btn_Bottom_Right.setEnabled(false);
        
        cr = this.getContentResolver();

        // Layout type, album folder and start image come from the extras the list activity and
        // onBackPressed pass back and forth; without extras the calendar layout starts at the
        // first photo.
        layoutType = getIntent().getIntExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_CALENDAR);
        String preservativeURI = getIntent().getStringExtra("de.software_house.order_it_mobile.app.imageview_album");

        jumpToImageID = getIntent().getLongExtra("de.software_house.order_it_mobile.app.imageid",0);

        

        
        // Keeps the footer's original children in their layout order; the 4 <= size checks in
        // setFooter rely on this list.
        footerItemList = new ArrayList<View>();
        ViewGroup ll = (ViewGroup) findViewById(R.id.footer_drawarea);
        for (int iFooterItem = 0;iFooterItem<ll.getChildCount();iFooterItem++) {
            View view = ll.getChildAt(iFooterItem);
            footerItemList.add(view);
        }

        
        Log.e(TAG,"this.layoutType: " + layoutType);
        Log.e(TAG,"preservativeURI: " + preservativeURI);
        // The folder path is used only in album-detail layout and only when it is non-empty; every
        // other layout clears it.
        if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
            if (preservativeURI != null && !preservativeURI.isEmpty()) {
                selectedAlbumURI = preservativeURI;
                navigationViewRight.setCheckedItem(R.id.nav_album);

            }
        } else {
            selectedAlbumURI = null;
            navigationViewRight.setCheckedItem(R.id.nav_date_images);
        }

    }

    @Override
    public void onResume() {
        
        appBase.writeAndShowLog(0, TAG, "onResume()");
        
        super.onResume();
        
        // While the progress dialog is up (isProcessing), nothing reloads; only the NFC start flag
        // is cleared.
        if (!isProcessing) {

            // Marks the selection as still editable; the send button sets it to true before
            // authentication.
            appBase.setFixSelectImageList( false );
            // Options are reloaded from appBase on every resume, so the dialog opens with the last
            // saved values.
            initSelectedOptions();

            String navShow = appBase.getViewImages();
            appBase.writeAndShowLog(0,TAG,"onResume();navShow: " + navShow);
            appBase.writeAndShowLog(0,TAG,"onResume();jumpToImageID: " + jumpToImageID);


            // ALBUM_LIST and ALBUM_DETAIL both check the album item; only the calendar layout
            // checks the date item.
            navigationViewRight.setCheckedItem(layoutType == LAYOUT_TYPE_CALENDAR ? R.id.nav_date_images : R.id.nav_album);

            // In "zoom" mode this is the only image view, so the return button is hidden and
            // onBackPressed does nothing.
            if(appBase.getImageViewModus().equals("zoom")){
                btn_Return.setVisibility(View.INVISIBLE);
            }else{
                btn_Return.setVisibility(View.VISIBLE);
            }

            // Storage is queried off the main thread. Results reach the UI only through handler,
            // which also reports any exception.
            new Thread() {
                @Override
                public void run() {

                    try {
                        


                        StorageAccess sa = new StorageAccess(getApplicationContext());

                        boolean isDisplayVideo = isDisplayVideo();
                        imageList = sa.getStorageImageList( isDisplayVideo );
                        
                        LogUtil.d(TAG, "th - run();imageList.size(): " + imageList.size());
                        
                        // numOfAllChecked is taken from this list's size before the match loop, so
                        // it counts stored URLs even if some no longer exist on storage.
                        sList = appBase.getSelectImageList();
                        LogUtil.d(TAG, "th - run();sList.size(): " + sList.size());

                        numOfChecked = 0;
                        numOfAllChecked = sList.size();

                        // Each photo whose first thumbnail URL appears in the stored list gets its
                        // flag set; flags are only ever set to true here.
                        if (sList != null && sList.size() != 0) {
                            LogUtil.d(TAG, "th - run();selectImage imageList match check");
                            for (Photo p : imageList) {
                                for (String s : sList) {
                                    if (p.getThumbnails()[0].getUrl().equals(s)) {
                                        p.switchCheckFlg(true);

                                    }
                                }
                            }
                        }


                        // An empty message carries no "error" key, which the handler reads as
                        // success.
                        handler.sendMessage(new Message());

                    } catch (Exception e) {
                        LogUtil.e(TAG, "th - run();inputImages Exception error: " + e.toString());
                        e.printStackTrace();
                        // The exception text goes in the "error" key, which is what makes the
                        // handler take its failure branch.
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("error", e.toString());
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } else {
            appBase.setStartViaNfc(false);
        }
        
    }

    private void setLayoutView () {
        // Called with false, so the footer always gets the four-button
        // select/deselect/album-or-date/send set here.
        setFooter(false);

        Log.i(TAG, "setLayoutView();this.layoutType: " + layoutType);

        // Both layouts set the same buttons and pager listener; they differ in which photos feed
        // the adapter and which count drives the top buttons.
        if (layoutType == LAYOUT_TYPE_CALENDAR) {
            setHeaderTitleText(appBase.getDBText("title_date", getResources().getString(R.string.title_date)));
            setHeaderBackButtonVisibility(false);


            // Uses numOfAllChecked, the selection list's size, not the photos' flags: equal to the
            // photo count enables only deselect, zero enables only select, anything else enables
            // both.
            if (imageList.size() == numOfAllChecked) {
                btn_Top_Left.setEnabled(true);
                btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
                btn_Top_Right.setEnabled(false);
                btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
            } else if (numOfAllChecked == 0) {
                btn_Top_Left.setEnabled(false);
                btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
                btn_Top_Right.setEnabled(true);
                btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
            } else {
                btn_Top_Left.setEnabled(true);
                btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
                btn_Top_Right.setEnabled(true);
                btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
            }

            btn_Bottom_Left.setEnabled(true);
            btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
            // Upload stays disabled while nothing is selected; setSelectedImageCount at the end
            // applies the same rule again.
            btn_Bottom_Right.setEnabled((numOfAllChecked == 0) ? false : true);
            btn_Bottom_Right.setTextColor((numOfAllChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));

            // The adapter holds imageList itself, so check-flag changes made through it show up in
            // imageList and in saveSelectedImageList.
            mCustomPagerAdapter = new CustomPagerAdapter(imageList, ratingBarZoom, imageviewZoomCheck);
            mViewPager = (ViewPager) findViewById(R.id.viepagerImageZoom);
            mViewPager.setAdapter(mCustomPagerAdapter);
            // setLayoutView runs again on each reload, so old listeners are removed before one is
            // added, to avoid stacking.
            mViewPager.clearOnPageChangeListeners();
             mViewPager.addOnPageChangeListener(

                    new ViewPager.OnPageChangeListener()  {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {


                            // Both offsets are zero only when the pager rests exactly on a page,
                            // so icons update once per settled page rather than on every scroll
                            // frame.
                            if ( positionOffset == 0 && positionOffsetPixel == 0 ) {

                                refreshIcons(position);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }
                    });

            if ( jumpToImageID > 0 ) {

                int iPosition = 0;
                int iCounter = 0;

                // Linear search for the requested id. If several photos match, the last one wins;
                // if none matches, the pager opens at position 0.
                for (Photo p : imageList) {

                    if ( p.getId() == jumpToImageID )
                       iPosition = iCounter;
                    iCounter++;
                }

                mViewPager.setCurrentItem( iPosition );
            }
        } else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
            // The header shows only the folder's last path segment, taken through File.getName.
            setHeaderTitleText(new File(selectedAlbumURI).getName());
            setHeaderBackButtonVisibility(true);
            // Only photos whose parent directory equals selectedAlbumURI, kept in imageList order.
            ArrayList<Photo> albumList = getAlbumPhotoList(selectedAlbumURI, imageList);
            
            // Unlike the calendar branch, the top buttons here follow the check flags inside this
            // album. For example, 3 of 10 album photos checked enables both select and deselect.
            numOfChecked = 0;
            for (Photo p : albumList) {
                if (p.getCheckFlg()){
                    numOfChecked++;
                }
            }

            if (albumList.size() == numOfChecked) {
                btn_Top_Left.setEnabled(true);
                btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
                btn_Top_Right.setEnabled(false);
                btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
            } else if (numOfChecked == 0) {
                btn_Top_Left.setEnabled(false);
                btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
                btn_Top_Right.setEnabled(true);
                btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
            } else {
                btn_Top_Left.setEnabled(true);
                btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
                btn_Top_Right.setEnabled(true);
                btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
            }

            btn_Bottom_Left.setEnabled(true);
            btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
            // Upload still depends on the whole selection, so photos selected in other albums keep
            // it enabled.
            btn_Bottom_Right.setEnabled((numOfAllChecked == 0) ? false : true);
            btn_Bottom_Right.setTextColor((numOfAllChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));

            // The pager pages through the album subset; currentPosition and changeSelectedImage
            // index into this subset, not into imageList.
            mCustomPagerAdapter = new CustomPagerAdapter(albumList, ratingBarZoom, imageviewZoomCheck);
            mViewPager = (ViewPager) findViewById(R.id.viepagerImageZoom);
            mViewPager.setAdapter(mCustomPagerAdapter);
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(

                    new ViewPager.OnPageChangeListener()  {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {


                            if ( positionOffset == 0 && positionOffsetPixel == 0 ) {

                                refreshIcons(position);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }
                    });

            if ( jumpToImageID > 0 ) {

                int iPosition = 0;
                int iCounter = 0;

                for (Photo p : albumList) {

                    if ( p.getId() == jumpToImageID )
                        iPosition = iCounter;
                    iCounter++;
                }

                mViewPager.setCurrentItem( iPosition );
            }


        }

        // Shows the selection count and re-applies the upload and menu-item enabling from it.
        setSelectedImageCount(numOfAllChecked);

    }

    /**
     * Shallow copy: a new list holding the same Photo objects in the same order, so flag changes
     * still reach the source.
     */
    private ArrayList<Photo> getCalendarImageList(ArrayList<Photo> source) {
        
        ArrayList<Photo> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            result.add(source.get(i));
        }
  
        return result;
    }

    /**
     * Top buttons follow the check flags of the adapter's photos. Upload follows appBase's list,
     * which can include photos outside this view.
     */
    private void refreshButtons() {    	

    	ArrayList<String> selectImageList = appBase.getSelectImageList();
        ArrayList<Photo> imageArray = mCustomPagerAdapter.getAlbumListImage();

    	int numSelectImageList = selectImageList.size();
        int numOfChecked = 0;
        for (Photo p : imageArray) {
            if (p.getCheckFlg()){
            	numOfChecked++;
            }
        }

        // An empty list also takes this branch, since 0 equals 0: deselect enabled, select
        // disabled.
        if (imageArray.size() == numOfChecked) {
            btn_Top_Left.setEnabled(true);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
            btn_Top_Right.setEnabled(false);
            btn_Top_Right.setTextColor( getApplication().getResources().getColor(  R.color.light_gray));
        } else if (numOfChecked == 0) {
            btn_Top_Left.setEnabled(false);
            btn_Top_Left.setTextColor( getApplication().getResources().getColor(  R.color.light_gray) );
            btn_Top_Right.setEnabled(true);
            btn_Top_Right.setTextColor( getApplication().getResources().getColor(  R.color.white) );
        } else {
            btn_Top_Left.setEnabled(true);
            btn_Top_Left.setTextColor( getApplication().getResources().getColor(  R.color.white) );
            btn_Top_Right.setEnabled(true);
            btn_Top_Right.setTextColor( getApplication().getResources().getColor(  R.color.white) );
        }

        btn_Bottom_Left.setEnabled( true );
        btn_Bottom_Left.setTextColor( getApplication().getResources().getColor(  R.color.white ) );
        
        btn_Bottom_Right.setEnabled( (numSelectImageList == 0) ? false : true );
        btn_Bottom_Right.setTextColor((numSelectImageList == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));
    }

    /**
     * Runs for every settled page and after every selection change. It syncs the check-mark
     * overlay and the top buttons with the photo at the given position.
     */
    private void refreshIcons(int position) {
        currentPosition = position;

        ArrayList<Photo> imageArray = mCustomPagerAdapter.getAlbumListImage();
        // With no photos there is nothing to show, and get(position) would fail.
        if (imageArray.isEmpty()) {
            return;
        }
        // Records the visible photo, so onBackPressed can reopen the list at the same image.
        jumpToImageID = imageArray.get(position).getId();


        if (imageArray.get(position).getCheckFlg()) {
            imageviewZoomCheck.setVisibility(View.VISIBLE);
        } else {
            imageviewZoomCheck.setVisibility(View.INVISIBLE);
        }


        // Unlike refreshButtons, only the current photo counts here: a checked photo can only be
        // deselected, an unchecked one only selected.
        if ( imageArray.get(position).getCheckFlg() ) {
            btn_Top_Left.setEnabled(true);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white) );
            btn_Top_Right.setEnabled(false);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray) );
        } else {
            btn_Top_Left.setEnabled(false);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray) );
            btn_Top_Right.setEnabled(true);
            btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white) );
        }

        // Upload follows the app-wide selection, regardless of this page.
        int numSelectImages = appBase.getSelectImageList().size();
        btn_Bottom_Left.setEnabled( true );
        btn_Bottom_Left.setTextColor( getApplication().getResources().getColor( R.color.white) );
        btn_Bottom_Right.setEnabled( (numSelectImages == 0) ? false : true );
        btn_Bottom_Right.setTextColor((numSelectImages == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));


    }
    

    /**
     * True only when the given image has the lowest rating order in its rating group and the group
     * holds more than one image. For example, ids 10, 11 and 12 in group 3 with orders 5, 2 and 7
     * make only id 11 the best.
     */
    public boolean checkBestImage( long iImageID, int iGroup ) {

        boolean isBestImage = false;
        // Orders of 1000 or more never replace the minimum. If every member has such an order,
        // iMinValueID stays 0 and only id 0 would count as best.
        long iMinValue = 1000;
        long iMinValueID = 0;
        int iImageCount = 0;

        for( int iC = 0; iC < imageList.size(); iC++ ) {

            // Group 0 or below means ungrouped, so nothing is counted and the result is false.
            if( iGroup > 0 ) {
                if ( iGroup == imageList.get( iC ).getRatingGroup() ) {

                    if ( imageList.get( iC ).getRatingOrder() < iMinValue ) {

                        iMinValue = imageList.get( iC ).getRatingOrder();
                        iMinValueID = imageList.get( iC ).getId();

                    }

                    iImageCount++;
                }
            }
        }

        // A group of one is never called best, whatever its order.
        if( iImageCount > 1 ) {
            if ( iMinValueID == iImageID ) {
                isBestImage = true;
            }
        }

        return isBestImage;
    }

    /**
     * Rebuilds the footer. true shows two buttons (calendar and upload); false shows four
     * (deselect, select, album or date, upload). Tags set here are what onClick routes on.
     */
    private void setFooter( boolean isDateView ) {

        appBase.writeAndShowLog( 0, TAG, "setFooter(" + isDateView + ")");

        if( isDateView ) {
            btn_Top_Left.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_calendar ), null, null);
            btn_Top_Left.setText(appBase.getDBText("button_calendar", getResources().getString(R.string.button_calendar)));
            btn_Top_Left.setTag("date");
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));

            btn_Top_Right.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_upload), null, null);
            btn_Top_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));
            btn_Top_Right.setTag("send");

            btn_Top_Left.setEnabled(true);
            btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
            btn_Top_Right.setEnabled((numOfAllChecked == 0) ? false : true);
            btn_Top_Right.setTextColor((numOfAllChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));

            // Views come back from footerItemList, so removing them from the container only
            // detaches them and keeps their listeners.
            ViewGroup ll = (ViewGroup) findViewById(R.id.footer_drawarea);
            ll.removeAllViews();

            // The guard keeps the fixed indices 0-3 valid even if the layout held fewer than four
            // footer items.
            if ( 4 <= footerItemList.size() ) {
                ll.addView(footerItemList.get(0));
                ll.addView(footerItemList.get(1));
            }
        } else {
            btn_Top_Left.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_deselected_single ), null, null);
            btn_Top_Left.setText(appBase.getDBText("button_deselect_single", getResources().getString(R.string.button_deselect_single)));
            btn_Top_Left.setTag("deselect");

            btn_Top_Right.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_selected_single), null, null);
            btn_Top_Right.setText(appBase.getDBText("button_select_single", getResources().getString(R.string.button_select_single)));
            btn_Top_Right.setTag("select");

            
            // The third button leads to the other layout: album from the calendar, date from any
            // album layout.
            if ( layoutType == LAYOUT_TYPE_CALENDAR ) {
                btn_Bottom_Left.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_album ), null, null);
                btn_Bottom_Left.setText(appBase.getDBText("button_album", getResources().getString(R.string.button_album)));
                btn_Bottom_Left.setTag("album");
            } else {
                btn_Bottom_Left.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_calendar), null, null);
                btn_Bottom_Left.setText(appBase.getDBText("button_calendar", getResources().getString(R.string.button_calendar)));
                btn_Bottom_Left.setTag("date");
            }


            btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));

            btn_Bottom_Right.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_upload), null, null);
            btn_Bottom_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));
            btn_Bottom_Right.setTag("send");

            btn_Bottom_Left.setEnabled(true);
            btn_Bottom_Right.setEnabled((numOfAllChecked == 0) ? false : true);
            btn_Bottom_Right.setTextColor((numOfAllChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));

            
            ViewGroup ll = (ViewGroup) findViewById(R.id.footer_drawarea);
            ll.removeAllViews();

            if ( 4 <= footerItemList.size() ) {
                ll.addView(footerItemList.get(0));
                ll.addView(footerItemList.get(1));
                ll.addView(footerItemList.get(2));
                ll.addView(footerItemList.get(3));
            }


        }
    }
   
    /**
     * Does not call setIntent, so getIntent keeps returning the starting intent, and the new
     * intent's extras are not read; only a pending executeDialog dialog is closed.
     */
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
        	
        // Records this activity as the last one shown, for appBase to read.
        appBase.setTopActivityHistory(getClass().getSimpleName().toString());
        
	}

    /**
     * Does not call the base implementation, so the system back action never closes this activity
     * by itself. In "zoom" mode, back only closes the drawer.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }

        appBase.writeAndShowLog(0, TAG, "onBackPressed();currentPosition: " + currentPosition);
        // Cleared so the finish() calls below close the activity directly instead of showing the
        // exit confirmation.
        exitFlg = false;

        // In list mode, back returns to the grid, passing the current image id so the grid can
        // reopen at it; album detail also passes the folder path. ALBUM_LIST matches neither
        // branch and stays.
        if(!appBase.getImageViewModus().equals("zoom")) {
            if (layoutType == LAYOUT_TYPE_CALENDAR) {

                Intent i = new Intent(this, SelectImageListActivity.class);
                i.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_CALENDAR);
                i.putExtra("de.software_house.order_it_mobile.app.imageid", jumpToImageID);

                startActivity(i);
                finish();

            } else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {

                Intent i = new Intent(this, SelectImageListActivity.class);
                i.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_ALBUM_DETAIL);
                i.putExtra("de.software_house.order_it_mobile.app.imageview_album", selectedAlbumURI);
                i.putExtra("de.software_house.order_it_mobile.app.imageid", jumpToImageID);

                startActivity(i);
                finish();

            }
        }

    }
    
    /**
     * Closes the Wi-Fi connection through appBase, then always shows the reason in a dialog whose
     * OK button dismisses it.
     */
    @Override
    public void executeDialog(String reason) {

        AlertDialog.Builder builder =  new AlertDialog.Builder(this);
        try {
            // isTimeout and result are fields of the base class and are set here before anything
            // else runs.
            isTimeout = true;
            result = appBase.getWifiConnection().closeConnection();

            // A non-zero error code from closing replaces the caller's reason with the generic
            // error text.
            if (result.getErrorCode() != 0) {
                reason = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
            }
            
        } catch (Exception e) {
            if (reason == "") {

                reason = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));

            }

            appBase.writeAndShowLog(1, TAG,	"executeDialog(); Exception: " + e.toString());
            e.printStackTrace();
        } finally {

            // Runs whether closing succeeded or threw, so the user always gets a dialog.
            builder.setMessage(reason);
            builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            alertDialog.dismiss();
                        }
                    });

            alertDialog = builder.create();
            // Only the OK button closes this dialog, not a tap outside it.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        
    }

    
    /**
     * Clearing imageList also empties the calendar adapter's list, because the adapter holds the
     * same list object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageList != null) {
            imageList.clear();
        }
        imageList = null;
        cr = null;
        
    }

    /**
     * Only ACTION_DOWN sets the flag. onBackPressed and the dialog's "no" button or its cancelling
     * clear it again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {  
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	if (event.getAction() == KeyEvent.ACTION_DOWN) {
        		exitFlg = true;
        	} 
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Every exit path calls this. It either asks for exit confirmation, when exitFlg is set, or
     * really finishes; the album URI is saved in both cases.
     */
    @Override
    public void finish() {
        
        if (exitFlg) {
            DialogCreator dc = new DialogCreator();
            // The dialog replaces closing: OK runs exitMain, which ends the process, while No or
            // cancel clear exitFlg so the next finish() closes normally.
            new AlertDialog.Builder(this)
                    .setMessage(dc.getMessage(this, ErrorCodeIConstants.CONFIRM_EXIT))
                    .setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface di, int which) {
                                               exitMain();
                                           }
                                       })
                    .setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)),
                                       new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface di, int which) {
                                               exitFlg = false;
                                           }
                                       })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                           @Override
                                           public void onCancel(DialogInterface di) {
                                               exitFlg = false;
                                           }
                                       })
                    .create()
                    .show();

        } else {
        	exitFlg = false;
            super.finish();
        }

        // Runs even when the confirmation is shown and the activity stays open. Calendar and album
        // list save marker strings; album detail saves the real folder path.
        if (layoutType == LAYOUT_TYPE_CALENDAR) {
            appBase.saveSelectedAlbumURI(DUMMY_URI_CALENDAR);
        } else if (layoutType == LAYOUT_TYPE_ALBUM_LIST) {
            appBase.saveSelectedAlbumURI(DUMMY_URI_ALBUM_LIST);
        } else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
            appBase.saveSelectedAlbumURI(selectedAlbumURI);
        }
    }

    /**
     * Stops the app's service on a worker thread, then reports errorCode 0 to handlerExit, which
     * tears the process down.
     */
    private void exitMain() {
    
        Thread thread = new Thread() {
            @Override
            public void run() {

                
                // The worker only ever posts errorCode 0, so from here handlerExit always takes
                // its success branch.
                if (appBase != null) {
                    
                    appBase.stopService();
                    
                }
                
                // If the worker has been interrupted by the time the service stops, no message is
                // sent and handlerExit never runs.
                if (!this.isInterrupted()) {
                    
                    Bundle bundle = new Bundle();
                    bundle.putInt("errorCode", 0);
                    
                    Message message = handlerExit.obtainMessage(0);
                    message.setData(bundle);
                    handlerExit.sendMessage(message);
                }
            }
        };
        thread.start();
        
        // The progress dialog receives the worker thread along with the message.
        dialogCreator.createProgressDialog(this, appBase.getDBText("msg_exit_progress", getResources().getString(R.string.msg_exit_progress)), thread);

    }

    /**
     * Setting isProcessing first stops onResume from starting a second load while this dialog is
     * up. The back key can cancel it, a tap outside cannot.
     */
    @Override
    public void createProgressDialogOnTouchOutside(Context context, String msg) {
        isProcessing = true;
        pDialogOnTouchOutside = new ProgressDialog(context);
        pDialogOnTouchOutside.setMessage(msg);
        pDialogOnTouchOutside.setCancelable(true);
        pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
        pDialogOnTouchOutside.show();
    }
    
    /**
     * The null check makes repeated calls harmless; the load handler can call this twice for one
     * failed load.
     */
    @Override
    public void dismissProgressDialogOnTouchOutside() {
        isProcessing = false;
        if (pDialogOnTouchOutside != null) {
            pDialogOnTouchOutside.dismiss();
            pDialogOnTouchOutside = null;
        }
    }
    
        
    
    /**
     * Routes on the tag string assigned in setFooter, or "return" from onCreate. A view without a
     * tag would make getTag() null here.
     */
    @Override
    public void onClick(View v) {
        String buttonTag = v.getTag().toString();
        appBase.writeAndShowLog(0,TAG,"onClick();buttonTag: " + buttonTag);


        // "deselect" and "select" both toggle the current photo; setFooter and refreshIcons keep
        // only the one that applies enabled.
        if (buttonTag == "deselect") {
            changeSelectedImage(currentPosition);
        } else if (buttonTag == "select") {
            changeSelectedImage(currentPosition);
        } else if (buttonTag == "date") {
            // Buttons stay disabled until the reload's setLayoutView enables them again.
            btn_Top_Left.setEnabled(false);
            btn_Top_Right.setEnabled(false);
            btn_Bottom_Left.setEnabled(false);
            btn_Bottom_Right.setEnabled(false);

            layoutType = LAYOUT_TYPE_CALENDAR;
            // Calls onResume directly to reload photos and rebuild the pager in calendar layout
            // without leaving the activity.
            onResume();
        } else if (buttonTag == "album") {
            btn_Top_Left.setEnabled(false);
            btn_Top_Right.setEnabled(false);
            btn_Bottom_Left.setEnabled(false);
            btn_Bottom_Right.setEnabled(false);

            // finish() saves the album-list marker because of this layoutType, replacing the null
            // saved on the next line.
            layoutType = LAYOUT_TYPE_ALBUM_LIST;
            appBase.saveSelectedAlbumURI(null);

            Intent intent = new Intent(SelectImageListZoomActivity.this, SelectImageListActivity.class);
            startActivity(intent);
            finish();
        } else if (buttonTag == "send") {
            // saveSelectedImageList always returns true. It rebuilds appBase's list from the flags
            // of every photo, not only this album's, before authentication starts.
            if (saveSelectedImageList()) {

                // Marks the selection as fixed for the following screens; the next onResume here
                // sets it back to false.
                appBase.setFixSelectImageList( true );

                Intent intent = new Intent(SelectImageListZoomActivity.this, AuthenticationActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (buttonTag == "return") {
            onBackPressed();
        } 
    }

    /**
     * titleText keeps a copy of the header text.
     */
    private void setHeaderTitleText(String title) {

        TextView label_title = (TextView) findViewById(R.id.title_root);

        label_title.setText(title);
        titleText = title;
    }

    private void setHeaderBackButtonVisibility(boolean isVisible) {
        ImageButton btn_back = (ImageButton) findViewById(R.id.button_back);

        // INVISIBLE rather than GONE, so the header layout does not shift when the button hides.
        btn_back.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Check-mark overlay shown by refreshIcons while the current photo is selected; onCreate
     * assigns it.
     */
    private ImageView imageviewZoomCheck;
    /**
     * The label reads as the selected count against the fixed limit of 1000 that
     * saveSelectedOptions enforces. Upload and the drawer's selected and send items are enabled
     * only while the count is above zero.
     */
    private void setSelectedImageCount(int numOfChecked) {
        TextView label_imagecount = (TextView) findViewById(R.id.label_imagecount);
        label_imagecount.setText(appBase.getDBText("select_photo", getResources().getString(R.string.select_photo)) + " " + numOfChecked + " / 1000");

        boolean isSelected = numOfChecked >0;
        btn_Bottom_Right.setEnabled(isSelected);

        btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(isSelected?R.color.white:R.color.light_gray));

        Menu menu = navigationViewRight.getMenu();
        menu.findItem(R.id.nav_selected_images).setEnabled(isSelected);
        menu.findItem(R.id.nav_send).setEnabled(isSelected);
    }
    
    /**
     * Leaves album detail for the list activity with no album chosen; both the field and the saved
     * URI are cleared first.
     */
    public void backButtonEvent(View v) {
        appBase.writeAndShowLog(0, TAG, "backButtonEvent()");

        btn_Top_Left.setEnabled(false);
        btn_Top_Right.setEnabled(false);
        btn_Bottom_Left.setEnabled(false);
        btn_Bottom_Right.setEnabled(false);

        selectedAlbumURI = null;
        appBase.saveSelectedAlbumURI(null);

        Intent intent = new Intent(SelectImageListZoomActivity.this, SelectImageListActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Both toast helpers inflate the same custom layout and show it at the top, with a vertical
     * margin of 0.2, i.e. a fifth of the container's height.
     */
    private void showToastWhenStartedApplication() {
        DialogCreator dc = new DialogCreator();
        String startedText = dc.getMessage(this, ErrorCodeIConstants.WARN_OVER_SELECT);

        LayoutInflater inflater = getLayoutInflater();
        View layoutStart = inflater.inflate(R.layout.start_application_info, null);
        TextView toastText = (TextView) layoutStart.findViewById(R.id.toast_view);
        toastText.setText(startedText);


        Toast toastStart = new Toast(this);
        toastStart.setDuration(Toast.LENGTH_LONG);
        toastStart.setGravity(Gravity.TOP, 0, 0);
        toastStart.setMargin(0f, 0.2f);
        toastStart.setView(layoutStart);
        toastStart.show();

    }

    /**
     * Same toast as above, but with the message for any error code resolved through DialogCreator.
     */
    private void showToastForInfo( int iCode ) {
        DialogCreator dc = new DialogCreator();
        String infoText = dc.getMessage(this, iCode );

        LayoutInflater inflater = getLayoutInflater();
        View layoutInfo = inflater.inflate(R.layout.start_application_info, null);
        TextView toastText = (TextView) layoutInfo.findViewById(R.id.toast_view);
        toastText.setText(infoText);


        Toast infoToast = new Toast(this);
        infoToast.setDuration(Toast.LENGTH_LONG);
        infoToast.setGravity(Gravity.TOP, 0, 0);
        infoToast.setMargin(0f, 0.2f);
        infoToast.setView(layoutInfo);
        infoToast.show();

    }

    /**
     * A null folder returns a copy of the whole list. Otherwise it keeps photos whose first
     * thumbnail's parent directory matches exactly, e.g. ".../Camera/a.jpg" belongs to
     * ".../Camera".
     */
    private ArrayList<Photo> getAlbumPhotoList( String selectedAlbumURI, ArrayList<Photo> orignalImageList ) {
        ArrayList<Photo> targets = new ArrayList<Photo>();
        if (selectedAlbumURI == null) {
            targets.addAll(orignalImageList);
        } else {
            for (Photo p : orignalImageList) {
                if (selectedAlbumURI.equals(getParentDirPath(p))) {
                    targets.add(p);
                }
            }
        }
        return targets;
    }

    /**
     * Absolute path of the file's parent directory, the form selectedAlbumURI is compared in.
     */
    private String getParentDirPath(String path) {
        return new File(path).getParentFile().getAbsolutePath();
    }

    private String getParentDirPath(Photo p) {
        return getParentDirPath(getURI(p));
    }

    /**
     * The first thumbnail's URL is what the selection list stores; a photo without thumbnails
     * gives null.
     */
    private String getURI(Photo p) {

        PhotoData[] thumbnails = p.getThumbnails();
        return(thumbnails!=null && thumbnails.length>0)?thumbnails[0].getUrl():null;
    }

    /**
     * Replaces appBase's list with the URLs of all checked photos in imageList, in storage order,
     * so the list agrees with the flags.
     */
    private boolean saveSelectedImageList() {

        ArrayList<String> selectedImageList = new ArrayList<String>();
        for (int i = 0; i < imageList.size(); i++) {
            Photo p = imageList.get(i);
            if (p.getCheckFlg() ) {
                selectedImageList.add(getURI(p));
            }
        }
        appBase.setSelectImageList(selectedImageList);

        LogUtil.d(TAG, "saveSelectedImageList();selectedImageList.size(): " + selectedImageList.size());
        LogUtil.d(TAG, "saveSelectedImageList();appBase.getSelectImageList().size(): " + appBase.getSelectImageList().size());

        return true;
    }

    /**
     * Decodes an image downsampled toward destWidth x destHeight and turns it upright according to
     * its EXIF orientation. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapFromFile ( String filePath, int destWidth, int destHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into options, without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile( filePath, options);

        options.inSampleSize = calculateInSampleSize( options, destWidth, destHeight);

        options.inJustDecodeBounds = false;
        Bitmap bitmap;

        int orientationDegree = 0;
        // The extension is everything from the last dot. PNG files skip EXIF reading and are drawn
        // unrotated.
        String extension = filePath.substring( filePath.lastIndexOf("."));

        if( !extension.toLowerCase().equals(".png")) {
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface( filePath);
                // Only the three rotation tags map to angles. Flips, an unknown value or a failed
                // EXIF read leave the angle at 0.
                int orientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch ( orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90 :
                        orientationDegree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180 :
                        orientationDegree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270 :
                        orientationDegree = 270;
                        break;

                    default :
                        orientationDegree = 0;
                }

            } catch ( IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            orientationDegree = 0;
        }

        // With an angle of 0 the matrix is identity, and createBitmap below just copies the image.
        Matrix m = new Matrix();
        m.postRotate( orientationDegree);

        bitmap = BitmapFactory.decodeFile( filePath, options);
        // A file that cannot be decoded (corrupt or unsupported) gives no bitmap.
        if ( bitmap == null) {
            return null;
        }

        // filter=true smooths the rotated pixels. Width and height swap for 90 and 270 degrees.
        bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        return bitmap;
    }

    /**
     * Picks a power-of-two inSampleSize so the decoded image stays near the target. Example:
     * 4000x3000 toward 1024x1024 halves once to 2, then the pixel cap of 2,097,152 pushes it to 4
     * and 8.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int destWidth, int destHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // An image already within the target on both sides decodes at full size (1).
        if (height > destHeight || width > destWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while half the size divided by the sample still exceeds the target on both
            // axes. For 4000x3000: 2000 and 1500 exceed 1024 at 1, but 750 does not at 2, so it
            // stops at 2.
            while ( (halfHeight / inSampleSize) > destHeight && (halfWidth / inSampleSize) > destWidth) {

                inSampleSize *= 2;
            }

            // Divides by the sample size once, not squared, so this estimate is larger than the
            // decoded pixel count and errs toward more downsampling.
            long totalPixels = width * height / inSampleSize;

            final long totalReqPixelsCap = destWidth * destHeight * 2;

            // Keeps doubling until the estimate is at most twice the target area. For 4000x3000:
            // 6,000,000 goes to 3,000,000 at 4, then 1,500,000 at 8.
            while ( totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Loads the saved option values into the fields that showSelectedOptions shows and
     * saveSelectedOptions applies.
     */
    private void initSelectedOptions () {


        mbShowOptionAll = appBase.getSelectedOption_All();
        mbShowOptionCount = appBase.getSelectedOption_Count();
        mbShowOptionOverwrite = appBase.getSelectedOption_Overwrite();
        miOptionCounter = appBase.getSelectedOption_Counter();
        mbShowRating_Date = appBase.getSelectedOptionRating_Date();

        // Without a saved start, the start date is 1 January of mdtDateStart's year: the year of
        // creation on the first call, the previous start's year afterwards.
        mdtDateStart =  new DateTime( mdtDateStart.getYear(), 1, 1, 0, 0, 0, 0);
        if( appBase.getSelectedOptionRating_Date_From() > 0 )
            mdtDateStart = new DateTime( appBase.getSelectedOptionRating_Date_From());

        miYearStart = mdtDateStart.getYear();
        // Month and day are set to 1 even when a saved start date exists, so the start picker
        // opens on 1 January of that year.
        miMonthStart = 1;
        miDayStart = 1;

        // Without a saved end, the previous end date stays, which is the moment of creation until
        // one is chosen.
        if( appBase.getSelectedOptionRating_Date_To() > 0 )
            mdtDateEnde = new DateTime( appBase.getSelectedOptionRating_Date_To());

        miYearEnde = mdtDateEnde.getYear();
        miMonthEnde = mdtDateEnde.getMonthOfYear();
        miDayEnde = mdtDateEnde.getDayOfMonth();
    }

    /**
     * Builds and shows the options dialog. Edits update the fields at once, but appBase and the
     * selection change only when OK is pressed.
     */
    public void showSelectedOptions() {

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View selected_options_layout = li.inflate(R.layout.dialog_selected_options, null, false);
        
        
        final CheckBox checkboxSelected_All = (CheckBox) selected_options_layout.findViewById(R.id.checkboxSelected_All);
        final CheckBox checkboxMax_Images = (CheckBox) selected_options_layout.findViewById(R.id.checkboxMax_Images);
        final EditText edittextCountImages = (EditText) selected_options_layout.findViewById(R.id.edittextCountImages);
        TextView textviewtMaxImages = (TextView) selected_options_layout.findViewById(R.id.textviewtMaxImages);
        final CheckBox checkboxRating_Date = (CheckBox) selected_options_layout.findViewById(R.id.checkboxRating_Date);
        final EditText edittextStartDate = (EditText) selected_options_layout.findViewById(R.id.edittextStartDate);
        TextView textviewDateTo = (TextView) selected_options_layout.findViewById(R.id.textviewDateTo);
        final EditText edittextEndeDate = (EditText) selected_options_layout.findViewById(R.id.edittextEndeDate);
        final CheckBox checkboxSelectedImages = (CheckBox) selected_options_layout.findViewById(R.id.checkboxSelectedImages);

        // The maximum shown is the size of the current view: every photo in calendar layout, the
        // folder's photos in album detail, 0 for album list.
        int iMaxImages = 0;

        if ( layoutType == LAYOUT_TYPE_CALENDAR ) {
            iMaxImages = imageList.size();
        } else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
            ArrayList<Photo> albumList = getAlbumPhotoList(selectedAlbumURI, imageList);
            iMaxImages = albumList.size();

        }


        int iRatedImages = 0;

        if ( layoutType == LAYOUT_TYPE_CALENDAR ) {
            for ( Photo p : imageList ) {
                if( p.getRatingValue() > 0 ) {
                    iRatedImages++;
                }
            }
        } else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
            ArrayList<Photo> albumList = getAlbumPhotoList(selectedAlbumURI, imageList);
            for ( Photo p : albumList ) {
                if( p.getRatingValue() > 0 ) {
                    iRatedImages++;
                }
            }
        }


        // Kept for saveSelectedOptions: any rated photo switches the count label to the "best
        // images" text and makes selection pick higher ratings first.
        miRatingImages = iRatedImages;

        checkboxSelected_All.setText( appBase.getDBText("msg_checkbox_rating_all", getResources().getString(R.string.msg_checkbox_rating_all)));
        if( miRatingImages == 0) {
            checkboxMax_Images.setText(appBase.getDBText("msg_dialog_max_images", getResources().getString(R.string.msg_dialog_max_images)));
        } else {
            checkboxMax_Images.setText(appBase.getDBText("msg_dialog_best_images", getResources().getString(R.string.msg_dialog_best_images)));
        }
        textviewtMaxImages.setText(appBase.getDBTextWithParam("msg_dialog_max_images_of",
                                            getResources().getString(R.string.msg_dialog_max_images_of),
                                            new String[]{String.valueOf(iMaxImages)}));
        
        checkboxRating_Date.setText(appBase.getDBText("msg_checkbox_rating_date", getResources().getString(R.string.msg_checkbox_rating_date)));
        textviewDateTo.setText(appBase.getDBText("msg_rating_date_to", getResources().getString(R.string.msg_rating_date_to)));
        
        checkboxSelectedImages.setText(appBase.getDBText("msg_dialog_selected_images", getResources().getString(R.string.msg_dialog_selected_images)));


        // Both check boxes are set before any listener is attached, so restoring them cannot start
        // the mutual-exclusion logic below.
        checkboxSelected_All.setChecked( mbShowOptionAll );
        checkboxMax_Images.setChecked( mbShowOptionCount );
        if( miOptionCounter > 0 ) {
            edittextCountImages.setText(String.valueOf(miOptionCounter));
        }

        checkboxRating_Date.setChecked( mbShowRating_Date );        

        edittextStartDate.setText( DateFormatConvert.convertDateToString( mdtDateStart.getMillis(), this ));
        edittextEndeDate.setText( DateFormatConvert.convertDateToString( mdtDateEnde.getMillis(), this ));

        
        edittextStartDate.setHint(appBase.getDBText("DATE_FORMAT", getResources().getString(R.string.DATE_FORMAT)));
        edittextEndeDate.setHint(appBase.getDBText("DATE_FORMAT", getResources().getString(R.string.DATE_FORMAT)));

        checkboxSelectedImages.setChecked( mbShowOptionOverwrite );
        
        
        // All and count mode exclude each other. setChecked on the other box fires its listener,
        // which writes back the state this box already has; setChecked then changes nothing, so
        // the loop stops after one round.
        checkboxSelected_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mbShowOptionAll = buttonView.isChecked();
                mbShowOptionCount = (buttonView.isChecked()) ? false : true;

                if( buttonView.isChecked() == true ) {
                    checkboxMax_Images.setChecked( false );
                } else {
                    checkboxMax_Images.setChecked( true );
                }

            }
        });
        
        checkboxMax_Images.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mbShowOptionCount = buttonView.isChecked();
                mbShowOptionAll = (buttonView.isChecked()) ? false : true;

                if( buttonView.isChecked() ) {
                    checkboxSelected_All.setChecked( false );
                } else {
                    checkboxSelected_All.setChecked( true );
                }

            }
        });

        
        
        // Opens a date picker seeded from the start fields. A chosen date becomes midnight of that
        // day and moves focus to the end field.
        edittextStartDate.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                DatePickerDialog dpd = new DatePickerDialog( SelectImageListZoomActivity.this, 
                    new DatePickerDialog.OnDateSetListener() {                                              
                        public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
                          miYearStart = year;
                          // DatePicker months run 0-11, so 1 is added here and subtracted where
                          // the picker is seeded.
                          miMonthStart = monthOfYear+1;
                          miDayStart = dayOfMonth;
                          
                          DateTime startDay =  new DateTime( miYearStart, miMonthStart, miDayStart, 0, 0, 0, 0);
                          mdtDateStart = startDay;

                          Log.e(TAG, "Start-Datum: " + DateFormatConvert.convertDateToString( mdtDateStart.getMillis(), SelectImageListZoomActivity.this ));

                          edittextStartDate.setText( DateFormatConvert.convertDateToString( mdtDateStart.getMillis(), SelectImageListZoomActivity.this ));
                          edittextEndeDate.requestFocus();
                        }
                },miYearStart, miMonthStart-1, miDayStart);

                dpd.setTitle( appBase.getDBText( "msg_dialog_header_date_from",
                        SelectImageListZoomActivity.this.getResources().getString( R.string.msg_dialog_header_date_from)));
                
                // Neither date can be later than mdtDateNow.
                dpd.getDatePicker().setMaxDate( mdtDateNow.getMillis());
                
                dpd.show();  
                
                // Opening either picker turns on date filtering at once, even if the picker is
                // then cancelled.
                checkboxRating_Date.setChecked(true);
    
            }
        });
        
        edittextEndeDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DatePickerDialog dpd = new DatePickerDialog( SelectImageListZoomActivity.this, 
                    new DatePickerDialog.OnDateSetListener() {                                              
                        public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
                          miYearEnde = year;
                          miMonthEnde = monthOfYear+1;
                          miDayEnde = dayOfMonth;
                          
                          DateTime endeDay =  new DateTime( miYearEnde, miMonthEnde, miDayEnde, 0, 0, 0, 0);
                          mdtDateEnde = endeDay;
                          // An end before the start is replaced by mdtDateNow, with a snackbar
                          // explaining why. Because dates are midnight, an end on the start's own
                          // day is allowed.
                          if(  mdtDateEnde.getMillis() < mdtDateStart.getMillis() ) {
                              mdtDateEnde = mdtDateNow;

                              miYearEnde = mdtDateEnde.getYear();
                              miMonthEnde = mdtDateEnde.getMonthOfYear();
                              miDayEnde = mdtDateEnde.getDayOfMonth();

                              Snackbar.make( SelectImageListZoomActivity.this.findViewById(R.id.footer_drawarea),
                                      appBase.getDBText("msg_dialog_error_date", getResources().getString(R.string.msg_dialog_error_date)),
                                      Snackbar.LENGTH_LONG).show();

                          }
                          
                          edittextEndeDate.setText( DateFormatConvert.convertDateToString( mdtDateEnde.getMillis(), SelectImageListZoomActivity.this ));


                        }
                },miYearEnde, miMonthEnde-1, miDayEnde);
                
                dpd.setTitle( appBase.getDBText( "msg_dialog_header_date_to",
                              SelectImageListZoomActivity.this.getResources().getString( R.string.msg_dialog_header_date_to)));

                dpd.getDatePicker().setMaxDate( mdtDateNow.getMillis());


                dpd.show();
                
                checkboxRating_Date.setChecked(true);

            }
        });
        
        checkboxSelectedImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mbShowOptionOverwrite = buttonView.isChecked();
            }
        });


        // Only OK persists anything: the check boxes are read again, the count is read only when
        // the field is non-empty, and everything is saved to appBase before saveSelectedOptions
        // applies it.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder( this )
        .setView(selected_options_layout)
        .setTitle( appBase.getDBText("msg_dialog_header", getResources().getString(R.string.msg_dialog_header)))
        .setPositiveButton( appBase.getDBText( "text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                mbShowOptionAll = checkboxSelected_All.isChecked();
                mbShowOptionCount = checkboxMax_Images.isChecked();

                if(!TextUtils.isEmpty(edittextCountImages.getText().toString())) {
                    miOptionCounter = Integer.parseInt(edittextCountImages.getText().toString());
                }

                mbShowOptionOverwrite = checkboxSelectedImages.isChecked();

                mbShowRating_Date = checkboxRating_Date.isChecked();
                
                // These are saved before selection runs, so initSelectedOptions on the next resume
                // shows what was just applied.
                appBase.saveSelectedOption_All( mbShowOptionAll );
                appBase.saveSelectedOption_Count( mbShowOptionCount );
                appBase.saveSelectedOption_Counter( miOptionCounter );
                appBase.saveSelectedOption_Overwrite( mbShowOptionOverwrite );

                appBase.saveSelectedOptionRating_Date( mbShowRating_Date );
                appBase.saveSelectedOptionRating_Date_From( mdtDateStart );
                appBase.saveSelectedOptionRating_Date_To( mdtDateEnde );

                saveSelectedOptions();
                
                dialog.dismiss();

            }

        })
        .setNegativeButton( appBase.getDBText( "text_confirm_no", getResources().getString(R.string.text_confirm_no)), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
            }
        });

        dialogBuilder.show();

        // Attached after show(); tapping the count field switches to count mode and asks for the
        // soft keyboard.
        edittextCountImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appBase.writeAndShowLog(0,TAG,"setOnClickListener()");
                
                checkboxSelected_All.setChecked( false );
                checkboxMax_Images.setChecked( true );

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edittextCountImages, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Enter hides the keyboard and is consumed, for both its down and up events; other keys go
        // on to the field.
        edittextCountImages.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                appBase.writeAndShowLog(0, TAG, "onEditorAction(); keyCode = " + keyCode + " event = " + ((keyEvent == null) ? "null" : keyEvent));

                if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                } else {
                    return false;
                }

            }
        });

    }

    /**
     * Adds photos to the selection by the dialog's rules. In all mode every photo passes, unless a
     * date filter excludes it. In count mode the first miOptionCounter unselected photos are
     * taken, best-rated first when any rating exists. Both stop at 1000 selected.
     */
    private void saveSelectedOptions() {

        ArrayList<Photo> imageViewList = new ArrayList<>();

        ArrayList<String> selectedImageList = appBase.getSelectImageList();
        int iCounter = selectedImageList.size();
        appBase.writeAndShowLog(0, TAG,"saveSelectedOptions();size: " + selectedImageList.size() + " - iCounter: " + iCounter);

        // An unticked overwrite box starts from empty: appBase's list and every photo's flag are
        // cleared, so only what this pass picks stays selected.
        if (!mbShowOptionOverwrite) {
                appBase.clearSelectImageList();
                selectedImageList = appBase.getSelectImageList();
                iCounter = selectedImageList.size();
                for (Photo p : imageList) {
                    p.switchCheckFlg(false);
                }

        }


        // In the calendar view, imageViewList is the same list object as imageList. Candidates are
        // sorted in a copy, so the pager's photos keep the order of its pages.
        if (layoutType == LAYOUT_TYPE_CALENDAR) {
            imageViewList = imageList;
            ArrayList<Photo> candidateList = new ArrayList<>(imageViewList);
            // Descending order of rating, since reverseOrder flips SortBestRating's ascending
            // order. The sort is stable, so equal ratings keep pager order. Ratings 3,0,5,1 become
            // 5,3,1,0.
            if (miRatingImages > 0) {
                Collections.sort(candidateList, Collections.reverseOrder(new SortBestRating()));
            }

            boolean isInfo = false;
            int iCount = 0;
            
            for (Photo p : candidateList) {

                boolean isAlreadySelected = false;
                // Skips photos whose URL is already in the list, so a photo is never added twice.
                if (iCounter > 0) {
                    for (String s : selectedImageList) {
                        if (p.getThumbnails()[0].getUrl().equals(s)) {
                            isAlreadySelected = true;
                        }
                    }
                }

                if (!isAlreadySelected && (iCounter < 1000)) {

                    boolean isAdd;
                    // In all mode a photo fails only when date filtering is on, its file date is
                    // known (>0) and it lies outside start..end. The end is midnight, so files
                    // later on the end day are left out. Count mode ignores dates.
                    if ( mbShowOptionAll ) {
                        isAdd = !( mbShowRating_Date && p.getFileDate() > 0 &&
                              ( p.getFileDate() < mdtDateStart.getMillis() || p.getFileDate() > mdtDateEnde.getMillis() ) );
                    } else if ( mbShowOptionCount && iCount < miOptionCounter ) {
                        iCount++;
                        isAdd = true;
                    } else {
                        isAdd = false;
                    }

                    if( isAdd ) {
                        selectedImageList.add(getURI(p));
                        p.switchCheckFlg(true);
                        iCounter++;
                    }
                    continue;
                }

                // reached for images already selected or once the limit is hit
                isInfo = true;
            }

            // In calendar layout the info toast also appears when a candidate was already
            // selected, not only when the limit of 1000 is reached.
            if( isInfo == true ) {
                showToastForInfo(ErrorCodeIConstants.INFO_OVER_SELECT);

            }

            // Stores the same list object appBase handed out, now with the additions.
            appBase.setSelectImageList(selectedImageList);

        }  else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
            // Album-detail selection works the same way, with candidates taken only from the shown
            // folder.
            imageViewList = getAlbumPhotoList(selectedAlbumURI, imageList);
            ArrayList<Photo> candidateList = new ArrayList<>(imageViewList);
            if (miRatingImages > 0) {
                Collections.sort(candidateList, Collections.reverseOrder(new SortBestRating()));
            }

            boolean isInfo = false;
            int iCount = 0;

            for (Photo p : candidateList) {

                // contains() compares URLs with equals, giving the same duplicate test as the
                // calendar branch's loop.
                if (!selectedImageList.contains(p.getThumbnails()[0].getUrl()) && (iCounter < 1000)  ) {

                    boolean isAdd;
                    if ( mbShowOptionAll ) {
                        isAdd = !( mbShowRating_Date && p.getFileDate() > 0 &&
                                ( p.getFileDate() < mdtDateStart.getMillis() || p.getFileDate() > mdtDateEnde.getMillis() ) );
                    } else if ( mbShowOptionCount && iCount < miOptionCounter ) {
                        iCount++;
                        isAdd = true;
                    } else {
                        isAdd = false;
                    }

                    if( isAdd ) {
                        selectedImageList.add(getURI(p));
                        p.switchCheckFlg(true);
                        iCounter++;
                    }

                }

                // Here the toast is triggered only by reaching 1000, not by photos that were
                // already selected.
                if (iCounter >= 1000) {
                    isInfo = true;
                }

            }

            if( isInfo == true ) {
                showToastForInfo(ErrorCodeIConstants.INFO_OVER_SELECT);
            }

            appBase.setSelectImageList(selectedImageList);
        }

        appBase.writeAndShowLog(0, TAG, "onClick();size: " + selectedImageList.size());

        // Only the list used for flags changes; the page count and images stay as built, so the
        // pager shows the same pages.
        mCustomPagerAdapter.setAlbumListImage(imageViewList);
        setSelectedImageCount(appBase.getSelectImageList().size());

        // Re-reads the visible photo's flag so the check mark and buttons show the new selection
        // at once.
        refreshIcons(currentPosition);


    }
    
    /**
     * Toggles the photo at the given index of the adapter's list: its flag flips and its URL is
     * removed from or added to appBase's list, keeping the two in step.
     */
    private void changeSelectedImage(int iSelectedPosition) {
        ArrayList<Photo> albumList = mCustomPagerAdapter.getAlbumListImage();
        ArrayList<String> selectedImageList = appBase.getSelectImageList();

        appBase.writeAndShowLog(0,TAG,"changeSelectedImage();iSelectedPosition: " + iSelectedPosition);

        int iCounter = 0;
        // An index past the end of the list matches nothing, so no photo changes.
        for (Photo p : albumList) {
            if( iCounter == iSelectedPosition ) {
                if (p.getCheckFlg() ) {

                    p.switchCheckFlg(false);
                    // remove(Object) deletes only the first matching URL string.
                    selectedImageList.remove(p.getThumbnails()[0].getUrl());

                } else {

                    p.switchCheckFlg(true);
                    selectedImageList.add(p.getThumbnails()[0].getUrl());

                }

                break;
            }
            iCounter++;

        }

        // Writes the same list object back, so appBase's stored selection includes this change.
        appBase.setSelectImageList(selectedImageList);

        mCustomPagerAdapter.setAlbumListImage(albumList);
        setSelectedImageCount(appBase.getSelectImageList().size());

        refreshIcons(currentPosition);
        
    }

    /**
     * Checks the storage permission that the running Android version requires and requests it when
     * it is missing. The request answers later in onRequestPermissionsResult, so false means "not
     * yet".
     */
    public boolean isStoragePermissionGranted() {
        // Android 6.0 to 12L (API 23-32) use WRITE_EXTERNAL_STORAGE; API 33 and later use
        // READ_MEDIA_IMAGES. Before 6.0 permissions are granted at install, so the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                return false;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * A grant in the first result calls onResume directly, retrying the photo load that failed
     * without access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onResume();
        }
    }

        /**
         * Pager adapter. The file paths are copied into an array when it is built, so later list
         * swaps through setAlbumListImage change which Photo objects the selection code sees, not
         * the pages shown.
         */
        public class CustomPagerAdapter extends PagerAdapter {
        private LayoutInflater mLayoutInflater;
        private String[] aImageUrlList;
        private long[] aImageIDList;
        private ArrayList<Photo> imageList;

                
        /**
         * Builds the path and id arrays in list order; page N always shows the Nth photo of the
         * list given here.
         */
        public CustomPagerAdapter(ArrayList<Photo> imgList, RatingBar imgRatingBar, ImageView imgCheckMark) {
            mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            imageList = imgList;
            aImageUrlList = new String[imageList.size()];
            aImageIDList = new long[imageList.size()];

            int iCounter = 0;
            for (Photo p : imageList) {
                aImageUrlList[iCounter] = getURI(p);
                aImageIDList[iCounter] = p.getId();

                iCounter++;
            }

        }

        /**
         * Returns the live list, not a copy; callers change Photo flags through it.
         */
        public ArrayList<Photo> getAlbumListImage() {
            return this.imageList;
        }

        public void setAlbumListImage( ArrayList<Photo> list ) {
            this.imageList = list;
        }

        @Override
        public int getCount() {
            // Fixed at construction from the path array, independent of the current list.
            return aImageUrlList.length;
        }


        /**
         * Each page decodes its file on the main thread, downsampled toward 1024x1024 and turned
         * upright, into a zoomable TouchImageView inside a full-size RelativeLayout.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Log.e(TAG, "CustomPagerAdapter instantiateItem position:"+position);


            TouchImageView imageView = new TouchImageView( SelectImageListZoomActivity.this );
            imageView.setImageBitmap( decodeBitmapFromFile( (new File(aImageUrlList[position])).getAbsolutePath(), 1024, 1024 ));


            RelativeLayout layout = new RelativeLayout( SelectImageListZoomActivity.this );
            layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                imgParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE );
                imageView.setLayoutParams(imgParams);

                layout.addView(imageView);


            container.addView(layout);
            // The returned layout is the page key that isViewFromObject and destroyItem expect.
            return layout;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the wrapper built in instantiateItem; the bitmap is not recycled here.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity, since each page's key is its own view.
            return view == object;
        }
    }


    /**
     * Orders photos by ascending rating value; saveSelectedOptions reverses it to put the
     * best-rated first.
     */
    public class SortBestRating implements Comparator<Photo> {
        @Override
        public int compare(Photo x, Photo y) {
            // Sign of the difference: negative when x is rated lower. Ratings 2 and 5 give -3, so
            // 2 sorts first.
            return x.getRatingValue() - y.getRatingValue();
        }
    }


}
