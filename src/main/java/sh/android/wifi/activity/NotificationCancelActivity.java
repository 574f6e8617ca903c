/*
 * Opens the analysis layout with the same right-hand drawer menu as the other screens, then
 * cancels the notification with the app's constant id and the task appBase holds for it. After
 * both cancels it waits one second before onCreate returns.
 */
package sh.android.wifi.activity;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.AppIConstants;
import sh.android.wifi.R;

/**
 * Shows the analysis layout and cancels the running notification
 * together with its notification task.
 *
 */
public class NotificationCancelActivity extends ActivityBase {
	
	private final String TAG = getClass().getSimpleName().toString();
	private NavigationView navigationViewRight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appBase.writeAndShowLog(0, TAG, "onCreate()");
		
		// create view and Drawer for right navigation
		setContentView(R.layout.activity_analysis);	
		TextView appName = (TextView) findViewById(R.id.title_root);
		// Single value substituted into the analysis title.
		String [] param1 = {"order-it mobile"};
		appName.setText(appBase.getDBTextWithParam("analysis_title", getResources().getString(R.string.analysis_title),param1));	

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageButton menuRight = (ImageButton) findViewById(R.id.menuRight);
		
		menuRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// Same toggle as the other screens: an open end-side drawer closes, a closed one
				// opens.
				if (drawer.isDrawerOpen(Gravity.END)) {		
                    drawer.closeDrawer(Gravity.END);      
				}
				else {
                     drawer.openDrawer(Gravity.END);            
				}
			}
			
		});

		navigationViewRight = (NavigationView) findViewById(R.id.navRight);	
		navigationViewRight.setNavigationItemSelectedListener(this);	

		refreshNavigationView(navigationViewRight);	
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the shown notification by the fixed id it was posted with.
		notificationManager.cancel(AppIConstants.CONST_NOTIFICATION_ID);
		// cancel(true) lets a task that is already running be interrupted, not just kept from
		// starting.
		appBase.getNotificationAsyncTask().cancel(true);
		try {
			// Holds onCreate for 1000 ms after the cancels; an interrupt ends the wait early and
			// is ignored.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}
}
