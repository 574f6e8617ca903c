/*
 * Builds a help screen of localized text blocks, plus a sample that shows one photo from device
 * storage both as a normal and as a square thumbnail. onCreate fills the caption, drawer and
 * texts, right-aligns most texts for right-to-left languages and wires a link that opens an
 * external page. Each onResume starts a worker thread that queries storage and keeps the first
 * item in image1. The thread then sends a message to a Handler on the main looper, whose
 * handleMessage calls setLayoutView to draw both thumbnails. defaultImage, scale and cr are set in
 * onCreate and must exist before setLayoutView runs; the lifecycle order of onCreate before
 * onResume ensures this.
 */
package sh.android.wifi.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.async.LoadLibraryAsync;
import sh.android.wifi.async.LoadLibrarySquareAsync;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.view.ThumbnailImageView;

public class HelpActivity extends ActivityBase {

    private NavigationView navigationViewRight;

    // Images for the onlay view
    private ArrayList<Photo> imageList;
    /**
     * Placeholder put into both thumbnail views before each view's loader is started.
     */
    private Drawable defaultImage;
    /**
     * Screen density factor, e.g. 2.0 on a display with twice the baseline density, handed to both
     * loaders.
     */
    private float scale;
    /**
     * First item of imageList. The worker thread in onResume writes it, and setLayoutView reads it
     * on the main thread. When the query returns null or an empty list, it keeps whatever it held
     * before, which on the first resume is null.
     */
    private Photo image1;
    private ContentResolver cr;

    private final String TAG = getClass().getSimpleName().toString();

    // ************************************************************************
    // ** Standard Methods
    // ************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        appBase.writeAndShowLog(0, TAG, "onCreate()");


        setContentView(R.layout.activity_help);

        TextView txtCaption = findViewById(R.id.title_root);
        txtCaption.setGravity(Gravity.CENTER);
        txtCaption.setText(appBase.getDBText("nav_help", getResources().getString(R.string.nav_help)));

        // Right Navigation ///////////////////////////////////////////////////////////////////////////////////////////////////

        // ##########Start###############################################################


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ImageButton menuRight = findViewById(R.id.menuRight);

        menuRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }

        });


        navigationViewRight = findViewById(R.id.navRight);
        navigationViewRight.setNavigationItemSelectedListener(this);

        defaultImage = ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_disconnected_s);
        scale = getApplicationContext().getResources().getDisplayMetrics().density;
        cr = getContentResolver();

        appBase.setIsZoomView(false);
        appBase.setIsSquareView(false);
        appBase.setEnableSquareView(true);

        refreshNavigationView(navigationViewRight);

        // ##########End###############################################################

        final TextView header = findViewById(R.id.textViewInfo_help_block_01_header);
        // Every text on this screen follows the same pattern: appBase.getDBText gets a key that
        // matches the string resource name, plus that bundled resource as the second argument.
        header.setText(appBase.getDBText("info_help_block_01_header", getResources().getString(R.string.info_help_block_01_header)));


        final TextView help_block_01_text_01 = findViewById(R.id.textViewInfo_help_block_01_text_01);
        help_block_01_text_01.setText(appBase.getDBText("info_help_block_01_text_01", getResources().getString(R.string.info_help_block_01_text_01)));


        final TextView help_block_01_text_02 = findViewById(R.id.textViewInfo_help_block_01_text_02);
        help_block_01_text_02.setText(appBase.getDBText("info_help_block_01_text_02", getResources().getString(R.string.info_help_block_01_text_02)));

        final TextView help_block_01_text_03 = findViewById(R.id.textViewInfo_help_block_01_text_03);
        help_block_01_text_03.setText(appBase.getDBText("info_help_block_01_text_03", getResources().getString(R.string.info_help_block_01_text_03)));

        final TextView help_block_02_header = findViewById(R.id.textViewInfo_help_block_02_header);
        help_block_02_header.setText(appBase.getDBText("info_help_block_02_header", getResources().getString(R.string.info_help_block_02_header)));

        final TextView help_block_02_text_01 = findViewById(R.id.textViewInfo_help_block_02_text_01);
        help_block_02_text_01.setText(appBase.getDBText("info_help_block_02_text_01", getResources().getString(R.string.info_help_block_02_text_01)));

        final TextView help_block_02_text_02 = findViewById(R.id.textViewInfo_help_block_02_text_02);
        help_block_02_text_02.setText(appBase.getDBText("info_help_block_02_text_02", getResources().getString(R.string.info_help_block_02_text_02)));

        final TextView help_block_02_text_03 = findViewById(R.id.textViewInfo_help_block_02_text_03);
        help_block_02_text_03.setText(appBase.getDBText("info_help_block_02_text_03", getResources().getString(R.string.info_help_block_02_text_03)));

        final TextView help_block_03_header = findViewById(R.id.textViewInfo_help_block_03_header);
        help_block_03_header.setText(appBase.getDBText("info_help_block_03_header", getResources().getString(R.string.info_help_block_03_header)));

        final TextView help_block_03_text_01 = findViewById(R.id.textViewInfo_help_block_03_text_01);
        help_block_03_text_01.setText(appBase.getDBText("info_help_block_03_text_01", getResources().getString(R.string.info_help_block_03_text_01)));

        final TextView help_block_03_text_02 = findViewById(R.id.textViewInfo_help_block_03_text_02);
        help_block_03_text_02.setText(appBase.getDBText("info_help_block_03_text_02", getResources().getString(R.string.info_help_block_03_text_02)));

        final TextView help_block_03_text_03 = findViewById(R.id.textViewInfo_help_block_03_text_03);
        help_block_03_text_03.setText(appBase.getDBText("info_help_block_03_text_03", getResources().getString(R.string.info_help_block_03_text_03)));

        final TextView help_block_03_text_04 = findViewById(R.id.textViewInfo_help_block_03_text_04);
        help_block_03_text_04.setText(appBase.getDBText("info_help_block_03_text_04", getResources().getString(R.string.info_help_block_03_text_04)));

        final TextView help_block_04_header = findViewById(R.id.textViewInfo_help_block_04_header);
        help_block_04_header.setText(appBase.getDBText("info_help_block_04_header", getResources().getString(R.string.info_help_block_04_header)));

        final TextView help_block_04_text_01 = findViewById(R.id.textViewInfo_help_block_04_text_01);
        help_block_04_text_01.setText(appBase.getDBText("info_help_block_04_text_01", getResources().getString(R.string.info_help_block_04_text_01)));

        final TextView help_block_04_text_02 = findViewById(R.id.textViewInfo_help_block_04_text_02);
        help_block_04_text_02.setText(appBase.getDBText("info_help_block_04_text_02", getResources().getString(R.string.info_help_block_04_text_02)));

        final TextView help_block_04_text_03 = findViewById(R.id.textViewInfo_help_block_04_text_03);
        help_block_04_text_03.setText(appBase.getDBText("info_help_block_04_text_03", getResources().getString(R.string.info_help_block_04_text_03)));

        final TextView help_block_05_header = findViewById(R.id.textViewInfo_help_block_05_header);
        help_block_05_header.setText(appBase.getDBText("info_help_block_05_header", getResources().getString(R.string.info_help_block_05_header)));

        final TextView help_block_05_text_01 = findViewById(R.id.textViewInfo_help_block_05_text_01);
        help_block_05_text_01.setText(appBase.getDBText("info_help_block_05_text_01", getResources().getString(R.string.info_help_block_05_text_01)));

        final TextView help_block_05_text_02 = findViewById(R.id.textViewInfo_help_block_05_text_02);
        help_block_05_text_02.setText(appBase.getDBText("info_help_block_05_text_02", getResources().getString(R.string.info_help_block_05_text_02)));


        final TextView help_block_05_link = findViewById(R.id.textViewInfo_help_block_05_link);


        // The link reuses the block 5 header key, so it shows the same text as that header,
        // underlined from index 0 to its full length.
        SpannableString str =
            new SpannableString(appBase.getDBText("info_help_block_05_header", getResources().getString(R.string.info_help_block_05_header)));
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        help_block_05_link.setText(str);

        // For right-to-left languages every text view is right-aligned except the block 1 header
        // and the link, which keep the gravity they already had.
        if (appBase.isRTLLanguage()) {
            help_block_01_text_01.setGravity(Gravity.RIGHT);
            help_block_01_text_02.setGravity(Gravity.RIGHT);
            help_block_01_text_03.setGravity(Gravity.RIGHT);
            help_block_02_header.setGravity(Gravity.RIGHT);
            help_block_02_text_01.setGravity(Gravity.RIGHT);
            help_block_02_text_02.setGravity(Gravity.RIGHT);
            help_block_02_text_03.setGravity(Gravity.RIGHT);
            help_block_03_header.setGravity(Gravity.RIGHT);
            help_block_03_text_01.setGravity(Gravity.RIGHT);
            help_block_03_text_02.setGravity(Gravity.RIGHT);
            help_block_03_text_03.setGravity(Gravity.RIGHT);
            help_block_03_text_04.setGravity(Gravity.RIGHT);
            help_block_04_header.setGravity(Gravity.RIGHT);
            help_block_04_text_01.setGravity(Gravity.RIGHT);
            help_block_04_text_02.setGravity(Gravity.RIGHT);
            help_block_04_text_03.setGravity(Gravity.RIGHT);
            help_block_05_header.setGravity(Gravity.RIGHT);
            help_block_05_text_01.setGravity(Gravity.RIGHT);
            help_block_05_text_02.setGravity(Gravity.RIGHT);

        }


        help_block_05_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://www.photo-vendor.example/innovation/technologies/selection-of-images/");
                // ACTION_VIEW passes the page to whichever app handles the URI. When no such app
                // exists, startActivity throws ActivityNotFoundException and the tap opens nothing.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    // The failure is logged at level 1, the level this file uses for errors rather
                    // than lifecycle messages, and the tap otherwise does nothing.
                    appBase.writeAndShowLog(1, TAG, "help link; ActivityNotFoundException: " + e.toString());
                }
            }
        });


    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResume() {


        appBase.writeAndShowLog(0, TAG, "onResume()");
        super.onResume();

        // Storage is queried on a new thread so the main thread is not blocked; each onResume
        // starts another such thread.
        Thread th = new Thread() {
            public void run() {
                try {

                    // Create photo data source
                    StorageAccess storageAccess = new StorageAccess(getApplicationContext());

                    // The result is passed to getStorageImageList as its video flag.
                    boolean isEnableVideo = isDisplayVideo();

                    imageList = storageAccess.getStorageImageList(isEnableVideo);

                    if (imageList != null && imageList.size() != 0) {

                        // The loop stops on its first pass, so image1 becomes element 0 of the
                        // list.
                        for (Photo tmp : imageList) {

                            image1 = tmp;
                            break;

                        }

                    }

                    // The empty message is sent whether or not a photo was found. handleMessage
                    // does not read the message, so this path and the error path below both end in
                    // setLayoutView.
                    handler.sendMessage(new Message());

                } catch (Exception e) {
                    LogUtil.e(TAG, "th - run();" + "inputImages Exception error: " + e.toString());
                    e.printStackTrace();
                    Message msg = new Message();
                    // The error text goes into the message Bundle under the key error; the worker
                    // thread never touches views itself and leaves all drawing to the handler.
                    Bundle b = new Bundle();
                    b.putString("error", e.toString());
                    msg.setData(b);
                    handler.sendMessage(msg);
                }

            }
        };

        th.start();

    }

    /**
     * Bound to the main looper, so handleMessage and the view work in setLayoutView run on the UI
     * thread whichever thread sent the message. If no photo was found, image1 is null and
     * setLayoutView throws when it reads it; the catch here prints that and leaves the sample
     * views unchanged.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            try {

                setLayoutView();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Draws the sample: tints both rating bars, points both thumbnail views at the first thumbnail
     * of image1, starts one loader per view and marks the normal panel as the selected one. It
     * must run on the main thread, which the handler ensures.
     */
    private void setLayoutView() {

        RatingBar touchRatingBar1 = findViewById(R.id.ratingBarNormal);
        RatingBar touchRatingBar2 = findViewById(R.id.ratingBarSquare);


        // A RatingBar's progress drawable is a LayerDrawable of background, secondary progress and
        // progress. Tinting all three layers orange with SRC_ATOP recolours every star while its
        // alpha channel keeps its shape.
        LayerDrawable progressDrawable1 = (LayerDrawable) touchRatingBar1.getProgressDrawable();
        progressDrawable1.getDrawable(0).setColorFilter(getApplication().getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        progressDrawable1.getDrawable(1).setColorFilter(getApplication().getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        progressDrawable1.getDrawable(2).setColorFilter(getApplication().getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);

        LayerDrawable progressDrawable2 = (LayerDrawable) touchRatingBar2.getProgressDrawable();
        progressDrawable2.getDrawable(0).setColorFilter(getApplication().getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        progressDrawable2.getDrawable(1).setColorFilter(getApplication().getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
        progressDrawable2.getDrawable(2).setColorFilter(getApplication().getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);


        final LinearLayout panelNormal = findViewById(R.id.image_panelNormal);
        final ThumbnailImageView imgPreviewNormal = findViewById(R.id.imageNormal);
        final ImageView imageSelectedNormal = findViewById(R.id.checkNormal);


        final LinearLayout panelSquare = findViewById(R.id.image_panelSquare);
        final ThumbnailImageView imgPreviewSquare = findViewById(R.id.imageSquare);
        final ImageView imageSelectedSquare = findViewById(R.id.checkSquare);


        // Needs image1 to be set and to have at least one thumbnail; index 0 supplies the one URL
        // that both views use.
        String url = image1.getThumbnails()[0].getUrl();

        // adjustViewBounds true lets the normal view resize to keep the image's aspect ratio,
        // while false leaves the square view at its own bounds.
        imgPreviewNormal.setAdjustViewBounds(true);
        imgPreviewSquare.setAdjustViewBounds(false);

        imgPreviewNormal.setUrl(url);
        imgPreviewSquare.setUrl(url);


        // Each view gets the placeholder first and then its own loader: the plain one for the
        // normal view and the square one for the other. Both loaders are given the same photo,
        // resolver, density and appBase.
        LoadLibraryAsync loadLibraryAsync1 = new LoadLibraryAsync(imgPreviewNormal, image1, cr, scale, HelpActivity.this.appBase);
        imgPreviewNormal.setImageDrawable(defaultImage);
        loadLibraryAsync1.loadLibraryAsync(url);

        LoadLibrarySquareAsync loadLibraryAsync2 = new LoadLibrarySquareAsync(imgPreviewSquare, image1, cr, scale, HelpActivity.this.appBase);
        imgPreviewSquare.setImageDrawable(defaultImage);
        loadLibraryAsync2.loadLibrarySquareAsync(url);

        // The normal panel gets the selected frame and a visible check mark, while the square
        // panel gets the deselected frame, so the sample presents normal mode as the chosen one.
        panelNormal.setBackgroundResource(R.drawable.frame);
        imageSelectedNormal.setVisibility(ImageView.VISIBLE);
        imageSelectedNormal.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_imageselect_check_s));

        panelSquare.setBackgroundResource(R.drawable.frame_deselected);

    }

    @Override
    public void onPause() {
        appBase.writeAndShowLog(0, TAG, "onPause()");
        super.onPause();
        // The class name is recorded after super.onPause and equals the HELP_ACTIVITY constant in
        // AppIConstants.
        appBase.setTopActivityHistory(this.getClass().getSimpleName().toString());
    }

}
