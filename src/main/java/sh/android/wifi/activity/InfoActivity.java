/*
 * Builds the info screen that explains how to use the app: each text comes from appBase's text
 * lookup by key, with the bundled string resource passed alongside and "order-it mobile" filled
 * into the parameterised ones. A right-hand drawer with the app's navigation menu is toggled from
 * the menu button and kept on the info item. ImportImagesActivity opens this screen as its default
 * view when appBase.getShowInfo() is false. The show button leads on to SelectImageListActivity
 * and closes this screen.
 */
package sh.android.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;

/**
 * This is the Info activity of the application.
 * 
 * The information view contains the user notice as preparing information
 * in order to use the extension.
 *
 */
public class InfoActivity extends ActivityBase {
	
	/**
	 * Tags every lifecycle line this screen writes through appBase.writeAndShowLog.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	/**
	 * Kept as a field so onResume can mark the info item again, not only onCreate.
	 */
	private NavigationView navigationViewRight;
	private Button btn_showgridview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appBase.writeAndShowLog(0, TAG, "onCreate()");
		
		// create view and Drawer for right navigation
		setContentView(R.layout.activity_info);
		TextView appName = (TextView) findViewById(R.id.title_root);
		// One-value parameter array reused for the title and for items 1, 6 and 7, which are
		// fetched with getDBTextWithParam.
		String [] param1 = {"order-it mobile"};
		appName.setText(appBase.getDBTextWithParam("info_header", getResources().getString(R.string.info_header),param1));
		
		// Final so the anonymous click listener below can capture it.
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageButton menuRight = (ImageButton) findViewById(R.id.menuRight);
		
		menuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// Toggle: the end-side drawer closes if it is open and opens otherwise, so each
				// tap flips its state.
				if (drawer.isDrawerOpen(Gravity.END)) {		
                    drawer.closeDrawer(Gravity.END);      
				}
				else {
                     drawer.openDrawer(Gravity.END);            
				}
			}
			
		});

		navigationViewRight = (NavigationView) findViewById(R.id.navRight);	
		// This activity receives the menu selections, so ActivityBase's handler decides where each
		// item leads.
		navigationViewRight.setNavigationItemSelectedListener(this);
		// These three view flags are set before refreshNavigationView() runs on the drawer.
		appBase.setIsZoomView(false);
		appBase.setIsSquareView(false);
		appBase.setEnableSquareView(true);
		refreshNavigationView(navigationViewRight);		
		navigationViewRight.setCheckedItem(R.id.nav_info);	
			
		// set text in several TextViews
	    TextView tv1 = (TextView) findViewById(R.id.textView1);
	    tv1.setText(appBase.getDBTextWithParam("info_text_01", getResources().getString(R.string.info_text_01),param1));
	    
	    TextView tv2 = (TextView) findViewById(R.id.textView2);
	    tv2.setText(appBase.getDBText ("info_text_02", getResources().getString(R.string.info_text_02)));
	    
	    TextView tv3 = (TextView) findViewById(R.id.textView3);
	    // The numbering "1. " to "10. " is added here rather than taken from the texts, so adding
	    // or removing a step means renumbering these prefixes by hand.
	    tv3.setText("1. " + appBase.getDBText ("info_text_03", getResources().getString(R.string.info_text_03)));
	    
	    TextView tv4 = (TextView) findViewById(R.id.textView4);
	    tv4.setText("2. " + appBase.getDBText ("info_text_04", getResources().getString(R.string.info_text_04)));
	    
	    TextView tv5 = (TextView) findViewById(R.id.textView5);
	    tv5.setText("3. " + appBase.getDBText ("info_text_05", getResources().getString(R.string.info_text_05)));
	    
	    TextView tv6 = (TextView) findViewById(R.id.textView6);
	    tv6.setText("4. " + appBase.getDBTextWithParam("info_text_06", getResources().getString(R.string.info_text_06),param1));
	    
	    TextView tv7 = (TextView) findViewById(R.id.textView7);
	    tv7.setText("5. " + appBase.getDBTextWithParam("info_text_07", getResources().getString(R.string.info_text_07),param1));
	    
	    TextView tv8 = (TextView) findViewById(R.id.textView8);
	    tv8.setText("6. " + appBase.getDBText ("info_text_08", getResources().getString(R.string.info_text_08)));
	    
	    TextView tv9 = (TextView) findViewById(R.id.textView9);
	    tv9.setText("7. " + appBase.getDBText ("info_text_09", getResources().getString(R.string.info_text_09)));
	    
	    TextView tv10 = (TextView) findViewById(R.id.textView10);
	    tv10.setText("8. " + appBase.getDBText ("info_text_10", getResources().getString(R.string.info_text_10)));
	    
	    TextView tv11 = (TextView) findViewById(R.id.textView11);
	    tv11.setText("9. " + appBase.getDBText ("info_text_11", getResources().getString(R.string.info_text_11)));
	    
	    TextView tv12 = (TextView) findViewById(R.id.textView12);
	    tv12.setText("10. " + appBase.getDBText ("info_text_12", getResources().getString(R.string.info_text_12)));
	    
	    TextView tv13 = (TextView) findViewById(R.id.textView13);
	    tv13.setText(appBase.getDBText ("info_text_13", getResources().getString(R.string.info_text_13)));
	   
	    // Only tv1 and tv3 to tv12 are right-aligned for right-to-left languages; tv2 and tv13
	    // keep the gravity from the layout.
	    if (appBase.isRTLLanguage()){
	    	tv1.setGravity(Gravity.RIGHT);
	    	tv3.setGravity(Gravity.RIGHT);
	    	tv4.setGravity(Gravity.RIGHT);
	    	tv5.setGravity(Gravity.RIGHT);
	    	tv6.setGravity(Gravity.RIGHT);
	    	tv7.setGravity(Gravity.RIGHT);
	    	tv8.setGravity(Gravity.RIGHT);
	    	tv9.setGravity(Gravity.RIGHT);
	    	tv10.setGravity(Gravity.RIGHT);
	    	tv11.setGravity(Gravity.RIGHT);
	    	tv12.setGravity(Gravity.RIGHT);
	    }

	    btn_showgridview = (Button) findViewById(R.id.button_showgridview);	    
	    btn_showgridview.setText(appBase.getDBText ("button_showgridview", getResources().getString(R.string.button_showgridview)));
	    btn_showgridview.setEnabled(true);	  
	    // Stored on every creation of this screen, not only the first.
	    appBase.saveShowInfo(true);
	}
	
	@Override
	public void onResume() {	
		appBase.writeAndShowLog(0, TAG, "onResume()");	
		super.onResume();
		// Re-marks the info item each time the screen comes back to the front.
		navigationViewRight.setCheckedItem(R.id.nav_info);	
	}
		
    @Override
    public void onPause() {   	
    	appBase.writeAndShowLog(0, TAG, "onPause()");
        super.onPause();
        // Records this class name as the last top activity after the pause has been passed to the
        // base class.
        appBase.setTopActivityHistory(getClass().getSimpleName().toString());
    }
	
	/** Called when the user clicks the show grid view button */
	public void show(View view) {
		
		Intent intent = new Intent(this, SelectImageListActivity.class);
		// Logs the counter at error level before it decides the flag below.
		Log.e(TAG, "show();appBase.getShowInfoViewCounter(): " + appBase.getShowInfoViewCounter());
		// The flag is true only while the counter reads 0. The counter is read before
		// incrementShowInfoViewCounter() updates it, so only the first tap opens the list as an
		// application start.
		if (appBase.getShowInfoViewCounter() == 0){
			intent.putExtra("application_start", true);
		} else {
			intent.putExtra("application_start", false);
		}
		// Incremented only after the flag is chosen; finish() then removes this screen, so back
		// does not return to it.
		appBase.incrementShowInfoViewCounter();
		startActivity(intent);
		finish();
	}
}
