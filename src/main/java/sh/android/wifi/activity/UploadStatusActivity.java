package sh.android.wifi.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.TimerTask;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.connection.UploadImageTaskCallback;
import sh.android.wifi.connection.WifiConnection;
import sh.android.wifi.connection.WifiConnectionResult;
import sh.android.wifi.connection.WifiIConstants;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.utility.DialogCreator;

public class UploadStatusActivity extends ActivityBase implements View.OnClickListener, UploadImageTaskCallback {
	/** Log tag */
	private final String TAG = getClass().getSimpleName();

	/** Progress of number text */
	private TextView pCnt;

	/** Total of number text */
	private TextView tCnt;

	// Whether send data with wifi flag
	private boolean wifiConnectingflg = true;

	/** Forced cancel flag */
	private boolean forceCancelFlg = false;

	/** Dialog display flag */
	private boolean isPreviewDialog = false;

	/** Cancel button */
	private Button btnCancel;

	/** Progress of number */
	private int processCnt = 0;

	/** String image */
	private String strImage;

	/** String images */
	private String strImages;

	/** Progress Bar */
	private ProgressBar progressBar;

	/** AlertDialog  */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while the upload runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		appBase.writeAndShowLog(0, TAG, "onCreate()");

		try {
			setContentView(R.layout.activity_upload_status);

			// Set title
			TextView tv = findViewById(R.id.title_root);
			tv.setText(appBase.getDBText("title_upload", getResources().getString(R.string.title_upload)));

			final DrawerLayout drawer = findViewById(R.id.drawer_layout);

			ImageButton btn = findViewById(R.id.menuRight);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (drawer.isDrawerOpen(Gravity.END)) {
						drawer.closeDrawer(Gravity.END);
					} else {
						drawer.openDrawer(Gravity.END);
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});

			// Set right menu
			NavigationView nav = findViewById(R.id.navRight);

			nav.setNavigationItemSelectedListener(this);
			refreshNavigationView(nav);
			nav.setCheckedItem(R.id.nav_send);

			// Restriction messages
			TextView restrictionsMessage1 = findViewById(R.id.restrictionsMessage1);
			TextView restrictionsMessage2 = findViewById(R.id.restrictionsMessage2);

			if (!WifiConnection.getAndroid5WifiFixFlg()) {
				// Hide the restriction messages
				restrictionsMessage1.setVisibility(View.INVISIBLE);
				restrictionsMessage2.setVisibility(View.INVISIBLE);
			} else {
				// Set the restriction messages in the display language
				restrictionsMessage1.setText(appBase.getDBText("restrictions_message1", getResources().getString(R.string.restrictions_message1)));
				restrictionsMessage2.setText(appBase.getDBText("restrictions_message2", getResources().getString(R.string.restrictions_message2)));
			}

			pCnt = findViewById(R.id.proceed_cnt);
			tCnt = findViewById(R.id.total_cnt);

			pCnt.setText(String.valueOf(0) + " " + getResources().getString(R.string.images));
			progressBar = findViewById(R.id.progress);

			// Set image list and start sending
			appBase.getWifiConnection().setImageList(appBase.getSelectImageList());
			// The image list must be set before the upload starts, because ExecuteUploadImages
			// works from the list held by the connection.
			appBase.getWifiConnection().ExecuteUploadImages(this, progressBar);

			// change image count to string
			int imageCnt = appBase.getSelectImageList().size();

			tCnt.setText(String.valueOf(imageCnt) + " " + appBase.getDBText("images", getResources().getString(R.string.images)));

			// set language for count images
			if (appBase.isRTLLanguage()) {
				// In right-to-left languages the two views swap roles. pCnt now refers to
				// total_cnt, so the handler's progress text lands there, and the word comes before
				// the number.
				tCnt = findViewById(R.id.proceed_cnt);
				pCnt = findViewById(R.id.total_cnt);
				tCnt.setText(appBase.getDBText("images", getResources().getString(R.string.images)) + " " + String.valueOf(imageCnt));
			} else {
				pCnt = findViewById(R.id.proceed_cnt);
				tCnt = findViewById(R.id.total_cnt);
				pCnt.setText(String.valueOf(0) + " " + appBase.getDBText("images", getResources().getString(R.string.images)));
			}

			btnCancel = findViewById(R.id.btnCancel);
			btnCancel.setText(appBase.getDBText("main_button_cancel", getResources().getString(R.string.main_button_cancel)));
			btnCancel.setOnClickListener(this);

			// Image String
			strImage = appBase.getDBText("image", getResources().getString(R.string.image));
			strImages = appBase.getDBText("images", getResources().getString(R.string.images));

			// update images count
			Thread t = new Thread() {

				@Override
				public void run() {
					// Posts the current processCnt to the UI thread about every 5 ms. The loop
					// only ends when onSuccessUploadImage, onFailedUploadImage or onCancel clears
					// wifiConnectingflg.
					while (wifiConnectingflg) {
						try {
							//handlerのメッセージを使って、呼び出し元のスレッド（UIスレッド）で処理を実行する
							Message msgObj = new Message();
							Bundle b = new Bundle();
							b.putInt("cnt", processCnt);
							msgObj.setData(b);
							handler.sendMessage(msgObj);

							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.start();

		} catch (Exception e) {// Unexpected Exception
			appBase.writeAndShowLog(1, TAG, "onCreate();Exception: " + e.toString());
			// Shown as "errorCode : 9998". executeErrorDialog also cancels any running upload.
			executeErrorDialog(appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general)), 9998);
		}

		// Watch connectivity changes
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	}

	/**
	 * Handler in UI thread to get current upload image count
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				String str;
				// set word image or images
				if ((int) msg.getData().get("cnt") == 1)
					str = strImage;
				else
					str = strImages;

				if (appBase.isRTLLanguage()) {
					pCnt.setText(str + " " + msg.getData().get("cnt"));
				} else {
					pCnt.setText(String.valueOf(msg.getData().get("cnt") + " " + str));
				}

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				appBase.writeAndShowLog(1, TAG, "handler - handleMessage();NotFoundException: " + e.toString());
			}
		}
	};

	/**
	 * Handler in UI thread that cancels the upload and shows an error message
	 *
	 */
	private Handler thandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				appBase.writeAndShowLog(0, TAG, "thandler - handleMessage();msg: " + msg.getData().get("errorMessage"));

				// Set the flag and force the upload to cancel
				forceCancelFlg = true;
				// The flag must be set before uploadCancel(). When onCancel runs for this cancel,
				// it sees the flag and skips its own dialog, so only the dialog shown below
				// appears.
				appBase.getWifiConnection().uploadCancel();
				executeDialog(msg.getData().get("errorMessage").toString());
			} catch (Exception e) {
				appBase.writeAndShowLog(1, TAG, "thandler - handleMessage();Exception error: " + e.toString());
				executeErrorDialog(appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general)), 9998);
			}
		}
	};

	/**
	 * Timer task that sends an error message to the UI thread
	 *
	 */
	public class TimeoutTask extends TimerTask {
		private String errorMessage;

		/**
		 * Constructor
		 */
		public TimeoutTask(String err) {
			errorMessage = err;
		}

		/**
		 * Sending a message to UI thread
		 */
		public void run() {
			thandler.post(new Runnable() {
				public void run() {
					Message msgObj = new Message();
					Bundle b = new Bundle();
					b.putString("errorMessage", errorMessage);
					msgObj.setData(b);

					thandler.sendMessage(msgObj);
				}
			});

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		appBase.writeAndShowLog(0, TAG, "onPause()");
		// Record the last running activity
		appBase.setTopActivityHistory(this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate. That call runs even when
		// setup in the try block failed.
		unregisterReceiver(mConnReceiver);
	}

	/**
	 * Click event handler for the cancel button
	 */
	@Override
	public void onClick(View v) {
		// This only requests the cancel. Closing the connection and the result dialog follow in
		// onCancel.
		if (v.getId() == R.id.btnCancel) {
			appBase.writeAndShowLog(0, TAG, "onClick();cancel start");
			try {

				// Cancel the upload
				appBase.getWifiConnection().uploadCancel();
			} catch (Exception e) {
				appBase.writeAndShowLog(1, TAG, "onClick();Exception error: " + e.toString());
				executeErrorDialog(appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general)), 9998);
			}
		}
	}

	/**
	 * When transmission of all the images are completed
	 *
	 */
	@Override
	public void onSuccessUploadImage(WifiConnectionResult response) {
		// Stop thread
		wifiConnectingflg = false;

		// The connection is closed before any result dialog is chosen. A null result or a non-zero
		// result code is treated as a failed close and shows error 4000 instead.
		try {
			// Close wifi connection
			WifiConnectionResult ret = appBase.getWifiConnection().closeConnection();

			// for output test
			if (response.getSentImageList() != null)
				for (int i = 0; i < response.getSentImageList().size(); i++) {
					LogUtil.d(TAG, "onSuccessUploadImage();getSentImageList : " + response.getSentImageList().get(i));
				}
			if (response.getUnsentImageList() != null)
				for (int i = 0; i < response.getUnsentImageList().size(); i++) {
					LogUtil.d(TAG, "onSuccessUploadImage();getUnsentImageList : " + response.getUnsentImageList().get(i));
				}
			if (response.getUnsupportList() != null)
				for (int i = 0; i < response.getUnsupportList().size(); i++) {
					LogUtil.d(TAG, "onSuccessUploadImage();getUnsupportList : " + response.getUnsupportList().get(i));
				}

			// The upload's own result code is only logged. The dialog depends on the close result
			// and on whether any files were reported as unsupported.
			if (ret != null && ret.getResultCode() == 0) {
				appBase.writeAndShowLog(0, TAG, "onSuccessUploadImage();getResultCode: " + response.getResultCode());

				// If there is non-transfer images, generate a pop-up window to inform user
				if (response.getUnsupportList() != null && response.getUnsupportList().size() > 0) {
					hasMovieUnTransfer(response);
				} else {
					allMovieTransferSuccess();
				}

			} else {

				// If closing the connection fails
				executeErrorDialog(appBase.getDBText("close_connection_error", getResources().getString(R.string.close_connection_error)), 4000);

			}
		} catch (Exception e) {
			appBase.writeAndShowLog(1, TAG, "onSuccessUploadImage();Exception error: " + e.toString());
			executeErrorDialog(appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general)), 9998);
		}

	}

	// This method is used to remind if
	// there are non-supported movies or movies do not meet the playback time
	private void hasMovieUnTransfer(WifiConnectionResult response){
		// Create StringBuilder to store file name (the message need to display in pop-up window)
		StringBuilder fileNameDialog = new StringBuilder();

		// Set reminder message based on what settings do user select
		String loadableMovieFlag = appBase.getActionSettingsBean().getLoadableMovieFlag();
		int movieplaybacktime = appBase.getActionSettingsBean().getMoviePlaybackTime();

		if ("0".equals(loadableMovieFlag)) {
			// The message in the pop-up window for the version of the unsupported format
			fileNameDialog.append(appBase.getDBText("msg_has_file_not_support", getResources().getString(R.string.msg_has_file_not_support)));
		}else{
			// Add sub string to the message in the pop-up window for the version of the un-meet playback time
			fileNameDialog.append(appBase.getDBText("msg_has_file_not_meet_playback_time_1", getResources().getString(R.string.msg_has_file_not_meet_playback_time_1)));
			fileNameDialog.append(" "+movieplaybacktime+" ");
			fileNameDialog.append(appBase.getDBText("msg_has_file_not_meet_playback_time_2", getResources().getString(R.string.msg_has_file_not_meet_playback_time_2)));
		}

		// If there are file can not be transferred, set the corresponding file name to pop-up window
		for (int i = 0; i < response.getUnsupportList().size(); i++) {

			File file = new File(response.getUnsupportList().get(i));
			// Strip characters that are invalid in file names
			String fileName = file.getName().replaceAll("[<>:*?\"/|]", "");

			// Each file name goes on its own line after a full-width space and a bullet. For
			// example, "a<b>.mp4" is listed as "ab.mp4".
			fileNameDialog.append("\n　・" + fileName);
		}

		// generate popup window, can cancel the use OK
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(fileNameDialog.toString());
		builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Move to the image list
				appBase.clearSelectImageList();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SelectImageListActivity.class);
				startActivity(intent);
				// Close the current screen
				finish();
			}
		});
		alertDialog = builder.create();
		// Touching outside does not close the dialog, so the user has to press the button that
		// leaves this screen.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// A result dialog is shown
		isPreviewDialog = true;
	}

	private void allMovieTransferSuccess(){
		// Display normal results message, if transmission is complete
		DialogCreator dialogCreator = new DialogCreator();
		// generate popup window, can cancel the use OK
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dialogCreator.getMessage(this, 0));
		builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Move to the image list
				appBase.clearSelectImageList();

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SelectImageListActivity.class);
				startActivity(intent);
				// Close the current screen
				finish();
			}
		});
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// A result dialog is shown
		isPreviewDialog = true;
	}
	/**
	 * Connection with the error
	 *
	 */
	@Override
	public void onFailedUploadImage(WifiConnectionResult response) {
		// Stop thread
		wifiConnectingflg = false;

		try {
			// Close wifi connection
			WifiConnectionResult ret = appBase.getWifiConnection().closeConnection();
			if (ret != null && ret.getResultCode() == 0) {
				// Message if the transmission fails

				// generate popup window, can cancel the use OK
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog text ends with the error code taken from the upload result.
				builder.setMessage(appBase.getDBText("unsent", getResources().getString(R.string.unsent)) + "\n" + "errorCode : " + response.getErrorCode());
				builder.setPositiveButton(appBase.getDBText("button_finish", getResources().getString(R.string.button_finish)), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike the success dialogs, this path does not clear the selected image
						// list before leaving.
						alertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), SelectImageListActivity.class);
						startActivity(intent);
						// Close the current screen
						finish();
					}
				});

				// The connection was already closed above, so resending goes back through
				// AuthenticationActivity.
				builder.setNegativeButton(appBase.getDBText("button_resend", getResources().getString(R.string.button_resend)), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), AuthenticationActivity.class);
						startActivity(intent);
						// Close the current screen
						finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				// A result dialog is shown
				isPreviewDialog = true;
				appBase.writeAndShowLog(0, TAG, "onFailedUploadImage(); getErrorCode: " + response.getErrorCode());
			} else {
				// If closing the connection fails
				executeErrorDialog(appBase.getDBText("close_connection_error", getResources().getString(R.string.close_connection_error)), 4000);

			}
		} catch (Exception e) {
			appBase.writeAndShowLog(1, TAG, "onFailedUploadImage(); Exception error: " + e.toString());
			executeErrorDialog(appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general)), 9998);
		}

	}

	/**
	 * Cancel the transfer
	 *
	 */
	@Override
	public void onCancel(WifiConnectionResult response) {
		// Stop thread
		wifiConnectingflg = false;

		try {
			// Close wifi connection
			WifiConnectionResult ret = appBase.getWifiConnection().closeConnection();
			if (ret != null && ret.getResultCode() == 0) {
				// When forceCancelFlg is set, thandler or executeErrorDialog has already shown a
				// dialog for this cancel, so no second one is opened. A null response falls back
				// to the ERROR_MESSAGE_INVALID_RESP text.
				if (!forceCancelFlg) {
					String errorMessage = null;

					if (response != null) {
						errorMessage = response.getErrorMessage();
					} else {
						errorMessage = WifiIConstants.ERROR_MESSAGE_INVALID_RESP;
					}
					executeDialog(errorMessage);
				}
			} else {
				// If closing the connection fails
				executeErrorDialog(appBase.getDBText("close_connection_error", getResources().getString(R.string.close_connection_error)), 4000);
			}
		} catch (Exception e) {
			appBase.writeAndShowLog(1, TAG, "onCancel();Exception error: " + e.toString());
			executeErrorDialog(appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general)), 9998);
		}

	}

	/**
	 * To display the current situation of transferring
	 *
	 */
	@Override
	public void onProcessUploadImage(int count) {

		// Called by the upload side. The counting thread in onCreate picks the value up on its
		// next pass and shows it through handler.
		processCnt = count;

	}

	/**
	 * Key event handler
	 *
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The Back down event is handled here and never reaches super, so the default Back
		// handling does not see it. Other keys pass through unchanged.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			try {
				// Until a result dialog has been shown, Back only requests a cancel, and the
				// outcome arrives through onCancel. After that, Back leaves for the image list.
				if (isPreviewDialog) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SelectImageListActivity.class);
					startActivity(intent);
					// Close the current screen
					finish();
				} else {
					// Cancel the upload
					appBase.getWifiConnection().uploadCancel();
				}
			} catch (Exception e) {
				appBase.writeAndShowLog(1, TAG, "dispachKeyEvent();uploadCancel Exception error: " + e.toString());
				e.printStackTrace();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Error-dialog
	 *
	 */
	public void executeErrorDialog(String message, int errorCategory) {
		try {
			// Set the flag and force the upload to cancel
			forceCancelFlg = true;
			appBase.getWifiConnection().uploadCancel();
			// generate popup window, can cancel the use OK
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message + "\n" + "errorCode : " + errorCategory);
			builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SelectImageListActivity.class);
					startActivity(intent);
					// Close the current screen
					finish();
				}
			});
			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			// A result dialog is shown
			isPreviewDialog = true;
		} catch (Exception e) {
			appBase.writeAndShowLog(1, TAG, "executeErrorDialog();Exception error: " + e.toString());
		}
	}

	/**
	 * Normal dialog
	 *
	 */
	@Override
	public void executeDialog(String message) {
		DialogCreator dialogCreator = new DialogCreator();

		// generate popup window, can cancel the use OK
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SelectImageListActivity.class);
				startActivity(intent);
				// Close the current screen
				finish();
			}
		});

		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// A result dialog is shown
		isPreviewDialog = true;
		dialogCreator.dismissProgressDialog();
	}

	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (currentNetworkInfo != null) {
				boolean isConnected = currentNetworkInfo.isConnected();
			}

		}
	};
}
