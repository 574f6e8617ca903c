/*
 * Builds and shows the app's modal dialogs: a one-button message dialog whose text is chosen from
 * a numeric message code, and a cancelable progress dialog. Message text comes from getMessage,
 * which asks the AppBase application for a keyed text and also passes the bundled string resource.
 * The progress dialog reference is static, so it is shared by every instance. A create call
 * replaces it, and dismissProgressDialog closes whichever dialog was created last, then clears the
 * reference so a second dismiss does nothing.
 */
package sh.android.wifi.image_access_helper.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import sh.android.wifi.AppBase;
import sh.android.wifi.R;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;

public class DialogCreatorBase {


	/**
	 * Built from getClass().toString(), so the tag reads "class" followed by the full name of the
	 * runtime class, including any subclass.
	 */
	private final String TAG = getClass().toString();
	/**
	 * Static, so a dialog created through one instance can be dismissed through another; a new
	 * create call overwrites the reference without dismissing the previous dialog.
	 */
	private static AlertDialog progressDialog;

	/**
	 * Holds the last message dialog this instance showed.
	 */
	AlertDialog alertDialog;

	/**
	 * 默認的Dialog
	 * @param context Context
	 * @param messageType Message Type
	 */
	public void createMessageDialog(Context context, int messageType) {

		AppBase app = (AppBase) AppBase.getContext();

		AlertDialog.Builder builderMsgError = new AlertDialog.Builder(context);
		builderMsgError.setMessage(getMessage(context, messageType));
		String btnMsgOK = context.getResources().getString(R.string.text_confirm_ok);
		builderMsgError.setPositiveButton(app.getDBText("text_confirm_ok", btnMsgOK),
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog whose button was clicked, not the one this
						// instance created last.
						dialog.dismiss();
					}
				});

		alertDialog = builderMsgError.create();
		// Taps outside the dialog do not close it, so the user answers it through the button or
		// the back key.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

	}

	/**
	 * Maps a message code to display text: 0 gives the upload-success text, each listed
	 * ErrorCodeIConstants code gets its own text, and any other code falls back to the general
	 * error text. Every case passes getDBText a key equal to the resource name plus that
	 * resource's string.
	 */
	public String getMessage(Context context, int messageType) {
		AppBase app = (AppBase) AppBase.getContext();

		String msg;

		switch (messageType) {
			case 0:
				msg = app.getDBText("msg_success_upload", context.getResources().getString(R.string.msg_success_upload));
				break;
			case ErrorCodeIConstants.ERROR_NETWORK_DISCONNECTED:
				msg = app.getDBText("msg_error_networkdisconnected", context.getResources().getString(R.string.msg_error_networkdisconnected));
				break;
			case ErrorCodeIConstants.WARN_NO_IMAGE_INFO:
				msg = app.getDBText("msg_warn_no_image_info", context.getResources().getString(R.string.msg_warn_no_image_info));
				break;
			case ErrorCodeIConstants.CONFIRM_EXIT:
				msg = app.getDBText("msg_confirm_exit", context.getResources().getString(R.string.msg_confirm_exit));
				break;
			case ErrorCodeIConstants.ERROR_INVALID_HTTP_STATUS:
				msg = app.getDBText("msg_error_server_connection", context.getResources().getString(R.string.msg_error_server_connection));
				break;
			case ErrorCodeIConstants.ERROR_SERVER_NOT_RESPONDED:
				msg = app.getDBText("msg_error_server_not_responded", context.getResources().getString(R.string.msg_error_server_not_responded));
				break;
			case ErrorCodeIConstants.ERROR_EXIT:
				msg = app.getDBText("msg_error_exit", context.getResources().getString(R.string.msg_error_exit));
				break;
			case ErrorCodeIConstants.ERROR_CONNECT_INTERNET:
				msg = app.getDBText("msg_error_connect_internet", context.getResources().getString(R.string.msg_error_connect_internet));
				break;
			default:
				msg = app.getDBText("msg_error_general", context.getResources().getString(R.string.msg_error_general));
				break;
		}

		return msg;

	}

	/**
	 * 進度對話盒
	 * @param context Context
	 * @param title 標題
	 */
	public void createProgressDialog(Context context, String title) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(title);
		progressDialog.setCancelable(true);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		progressDialog.show();

	}

	/**
	 * 進度對話盒
	 * @param context Context
	 * @param title 標題
	 * @param thread Thread
	 */
	public void createProgressDialog(Context context, String title, final Thread thread) {

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(title);
		progressDialog.setCancelable(true);

		// Cancelling the dialog, for example with the back key, interrupts the given thread; the
		// thread stops only if its own code checks for or reacts to the interrupt.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LogUtil.d(TAG, "thread canceled");
				thread.interrupt();
			}
		});

		progressDialog.show();

	}

	/**
	 * 關閉進度對話盒
	 */
	public void dismissProgressDialog() {
		if(null != progressDialog) {
			progressDialog.dismiss();
			// Cleared so repeated calls do nothing and the static field stops holding the finished
			// dialog and its Context.
			progressDialog = null;
		}

	}
}
