/*
 * Shows a fixed web page in a WebView on a screen with a right-hand navigation drawer. onCreate
 * builds the caption and drawer, resets the shared view-mode flags on appBase, and loads the page
 * only on a fresh start. onSaveInstanceState and onRestoreInstanceState carry the WebView's
 * back-forward history across recreation. The back key first steps back through that history and
 * falls through to the activity's own handling only when the WebView has nothing to go back to.
 */
package sh.android.wifi.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;

public class FaqActivity extends ActivityBase {

    private NavigationView navigationViewRight;
    private WebView webViewFAQ;

    private final String TAG = getClass().getSimpleName().toString();

    // ************************************************************************
    // ** Standard Methods
    // ************************************************************************

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appBase.writeAndShowLog(0, TAG, "onCreate()");

        setContentView(R.layout.activity_faq);

        TextView txtCaption = (TextView) findViewById(R.id.title_root);
        txtCaption.setText(appBase.getDBText("nav_faq", getResources().getString(R.string.nav_faq)));

        // Right Navigation ///////////////////////////////////////////////////////////////////////////////////////////////////

        // ##########Start###############################################################


        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ImageButton menuRight = (ImageButton) findViewById(R.id.menuRight);

        // Tapping the menu button toggles the drawer anchored at the END edge, which is the right
        // side in left-to-right layouts and the left side in right-to-left ones.
        menuRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.END)) {
                    drawer.closeDrawer(GravityCompat.END);
                } else {
                    drawer.openDrawer(GravityCompat.END);
                }
            }

        });

        navigationViewRight = (NavigationView) findViewById(R.id.navRight);
        // Passing this routes drawer item taps to the listener this activity inherits from
        // ActivityBase.
        navigationViewRight.setNavigationItemSelectedListener(this);

        appBase.setIsZoomView(false);
        appBase.setIsSquareView(false);
        appBase.setEnableSquareView(true);

        refreshNavigationView(navigationViewRight);
        navigationViewRight.setCheckedItem(R.id.nav_faq);

        // ##########End###############################################################

        // create WebView and set client
        webViewFAQ = (WebView) findViewById(R.id.webViewFAQ);
        webViewFAQ.getSettings().setJavaScriptEnabled(true);
        // The custom client keeps link taps inside this WebView: shouldOverrideUrlLoading loads
        // the new address here and returns true.
        webViewFAQ.setWebViewClient(new MyCustomWebViewClient());

        //Get current language
        Locale.getDefault().getLanguage().toLowerCase();

        // A saved state means the activity is being recreated, so the page is not reloaded;
        // onRestoreInstanceState puts back the saved WebView history instead.
        if (savedInstanceState == null) {
            webViewFAQ.loadUrl("https://developer.android.com/");
        }
    }

    @Override
    public void onResume() {

        appBase.writeAndShowLog(0, TAG, "onResume()");
        super.onResume();

        // Marking the FAQ item again on each resume keeps the drawer showing this screen as
        // current when the user comes back to it.
        navigationViewRight.setCheckedItem(R.id.nav_faq);
    }

    @Override
    public void onPause() {
        appBase.writeAndShowLog(0, TAG, "onPause()");
        super.onPause();
        appBase.setTopActivityHistory(this.getClass().getSimpleName().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webViewFAQ.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webViewFAQ.restoreState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page only while the WebView has history; returning true
        // consumes the key, so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewFAQ.canGoBack()) {
            webViewFAQ.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ************************************************************************
    // ** WebView Client
    // ************************************************************************
    private class MyCustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
