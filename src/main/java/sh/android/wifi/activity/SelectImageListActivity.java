/*
 * Lists the device's photos so the user can tick up to 1000 of them, in one of three layouts: a
 * three-column grid under date headers, a list of folders used as albums, or the grid of one
 * folder. onResume loads the list on a worker thread through StorageAccess. It flags each photo
 * whose first thumbnail URL is in the selection kept by appBase, then posts setLayoutView to the
 * main thread to build the layout and its LibraryImageAdapter. A layout switch sets layoutType and
 * calls onResume, which reloads everything. Ticks live in the Photo objects, the adapter's arrays,
 * two counters and the appBase list. finish stores the layout as a string that onCreate reads
 * back.
 */
package sh.android.wifi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.async.LoadLibraryAsync;
import sh.android.wifi.async.LoadLibrarySquareAsync;
import sh.android.wifi.database.DatabaseHandler;
import sh.android.wifi.image_access_helper.iah.ErrorCodeIConstants;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.storage_access.item.Photo;
import sh.android.wifi.image_access_helper.storage_access.item.PhotoData;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.utility.DateFormatConvert;
import sh.android.wifi.utility.DialogCreator;
import sh.android.wifi.view.AlbumDetailView;
import sh.android.wifi.view.AlbumListView;
import sh.android.wifi.view.CalendarListView;
import sh.android.wifi.view.ExGridView;
import sh.android.wifi.view.FillerPhoto;
import sh.android.wifi.view.ThumbnailImageView;

/**
 * Acts as the click listener for the four footer buttons and as the scroll listener of whichever
 * grid setLayoutView builds. Its behaviour depends on layoutType, which must be set before
 * onResume runs.
 */
public class SelectImageListActivity extends ActivityBase implements View.OnClickListener, AbsListView.OnScrollListener {

	//日付配置の場合に使用します。
	private static final int LAYOUT_TYPE_CALENDAR = 0;
	//アルバム一覧の場合に使用します。
	private static final int LAYOUT_TYPE_ALBUM_LIST = 1;
	//アルバム詳細の場合に使用します。
	private static final int LAYOUT_TYPE_ALBUM_DETAIL = 2;

	//表示中の画面を保存する際に、アルバム一覧・日付一覧を表すダミー値として使用します。
	private static final String DUMMY_URI_ALBUM_LIST = "___dummy_album_uri___";
	/**
	 * onCreate compares the saved value with these two markers. Any other non-null saved value is
	 * taken as a folder path, so a marker must not equal a real album path.
	 */
	private static final String DUMMY_URI_CALENDAR = "___dummy_date_uri___";

	private final String TAG = this.getClass().getSimpleName().toString();

	/**
	 * Holds the full photo list from storage, without date fillers. The worker thread in onResume
	 * replaces it, and setLayoutView and the selection helpers read it afterwards. onDestroy sets
	 * it to null.
	 */
	private ArrayList<Photo> imageList = null;
	/**
	 * The saved selection, read on the worker thread. Each entry is compared with the first
	 * thumbnail URL of every loaded photo.
	 */
	private ArrayList<String> sList = null;
	/**
	 * Set by a back-key press in dispatchKeyEvent. While it is true, finish asks for exit
	 * confirmation instead of closing the screen. The No button or a cancel clears it.
	 */
	private boolean exitFlg = false;
	//アプリケーション起動時に呼び出されたかのフラグです。
	private boolean isStartApplication = false;

	//配置のタイプを設定する際に使用します。
	private int layoutType = LAYOUT_TYPE_CALENDAR;
	//アルバムのフレームを選択する際に、そのアルバムを特定する情報を設定します。
	private String selectedAlbumURI = null;

	private Button btn_Top_Left = null;
	private Button btn_Top_Right = null;
	private Button btn_Bottom_Left = null;
	private Button btn_Bottom_Right = null;

	private ContentResolver cr;
	private Drawable defaultImage;

	private float scale;
	/**
	 * numOfChecked counts the loaded photos that matched the saved selection, and adapter taps
	 * change it. numOfAllChecked is the size of the saved list at load time, so it also counts
	 * saved entries whose photo is no longer found.
	 */
	private int numOfChecked;
	private int numOfAllChecked;
	/**
	 * True while a grid is flung or dragged. Below API 24, getView then shows the placeholder and
	 * defers loading until the scroll state returns to idle.
	 */
	private boolean isBusy;

	/**
	 * The footer's child views, captured once in onCreate. setFooter removes them all and re-adds
	 * two or four by index, so their order in the layout sets which button lands where.
	 */
	private ArrayList<View> footerItemList;

	/**
	 * First visible grid position for the date layout and for album detail, saved when scrolling
	 * stops and passed to setSelection when the grid is rebuilt. The value -1 is the starting
	 * state, and the album list resets grid_pos_album to -1.
	 */
	private int grid_pos_calendar = -1;
	private int grid_pos_album = -1;

	/**
	 * The most recent confirmation or error dialog from executeDialog or confirmDialogDeselectAll.
	 * onNewIntent dismisses it, and the button handlers close it through this field.
	 */
	private AlertDialog alertDialog;

	//画面のタイトルに表示している文字列を保持します。
	private String titleText = "";

	//以下、オプション設定のパラメータです。
	private boolean mbShowOptionAll = true;
	/**
	 * The options-dialog settings. initSelectedOptions reloads them from appBase on every
	 * onResume, the dialog edits them, and saveSelectedOptions applies them. The dialog's
	 * listeners keep mbShowOptionAll and mbShowOptionCount opposite to each other.
	 */
	private boolean mbShowOptionCount = false;
	private boolean mbShowRating_Date = false;
	private boolean mbShowOptionOverwrite = true;

	/**
	 * miRatingImages counts the photos in the current view whose rating value is above zero. It is
	 * counted when the options dialog opens, and saveSelectedOptions relies on that count to
	 * choose whether to sort. miOptionCounter is the maximum number the user typed.
	 */
	private int miRatingImages = 0;
	private int miOptionCounter = 0;
	/**
	 * The date-range filter. A picked start date is set to midnight and a picked end date to
	 * 23:59:59, so the whole end day is included. mdtDateNow caps both pickers.
	 */
	private DateTime mdtDateStart = new DateTime();
	private DateTime mdtDateEnde = new DateTime();
	private DateTime mdtDateNow = new DateTime();
	private int miYearStart;
	private int miMonthStart;
	private int miDayStart;
	private int miYearEnde;
	private int miMonthEnde;
	private int miDayEnde;
	/**
	 * Id of a photo to scroll to, taken from the launch intent. The default 0 means no jump.
	 * Switching layout with the footer buttons resets it, so the new grid opens at its saved
	 * position.
	 */
	private long jumpToImageID;

	private NavigationView navigationViewRight;

	/**
	 * 進捗ダイアログ
	 */
	private AlertDialog pDialogOnTouchOutside;

	//画像一覧の取得後に、UIスレッドで画面を構築します。
	Handler mHandlerViewUpdate = new Handler(Looper.getMainLooper());
	/**
	 * Posted by the worker thread once the list is loaded. It runs on the main looper because
	 * setLayoutView builds views. The progress dialog is dismissed on success and on failure.
	 */
	final Runnable mViewUpdateResults = new Runnable() {
		@Override
		public void run() {
			try {
				setLayoutView();
				dismissProgressDialogOnTouchOutside();
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialogOnTouchOutside();
				// On API 23 and above, a failed build checks the storage permission and requests
				// it when missing. A grant re-runs onResume through onRequestPermissionsResult.
				// With the permission granted, and on older versions, a message is shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (isStoragePermissionGranted()) {
						dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
					}
				} else {
					dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
				}
			}
		}
	};

	//画像一覧の取得処理でエラーが発生した場合にも、画面の構築を試みます。
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Receives a message from the worker thread when loading throws. An "error" entry is
		// rethrown so that it takes the same catch path as mViewUpdateResults. The second dismiss
		// in the catch finds no dialog left, because the first call cleared the field.
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.getData().getString("error") != null) {
					dismissProgressDialogOnTouchOutside();
					throw new Exception(msg.getData().getString("error"));
				}
				setLayoutView();
				dismissProgressDialogOnTouchOutside();
			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialogOnTouchOutside();
				// On API 23 and above, isStoragePermissionGranted may itself request the
				// permission, so the warning appears only when the permission is already held.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (isStoragePermissionGranted()) {
						dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
					}
				} else {
					dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NO_IMAGE_INFO);
				}
			}
		}
	};

	/**
	 * オンクリエイト.
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appBase.writeAndShowLog(0, TAG, "onCreate()");

		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(R.layout.activity_images);

		//右側のドロワーメニューを開閉する設定を実施します。
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ImageButton menuRight = (ImageButton) findViewById(R.id.menuRight);

		// The right-hand menu button toggles the end-side drawer. When opening it, the soft
		// keyboard is hidden so that it does not cover the drawer.
		menuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int draweEnd = Gravity.END;
				if (drawer.isDrawerOpen(draweEnd)) {
					drawer.closeDrawer(draweEnd);
				} else {
					drawer.openDrawer(draweEnd);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		navigationViewRight = findViewById(R.id.navRight);
		// The activity itself receives navigation item selections; the handler comes from its base
		// class.
		navigationViewRight.setNavigationItemSelectedListener(this);

		//画像が取得できない場合のデフォルトの画像を設定します(Drawableの形式で設定)。
		this.defaultImage = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.android_others_disconnected_s);

		/** ボタン関連 */
		this.btn_Top_Left = (Button)findViewById(R.id.button_calendar);
		this.btn_Top_Right = (Button) findViewById(R.id.button_album);
		this.btn_Bottom_Left = (Button) findViewById(R.id.button_clear);
		this.btn_Bottom_Right = (Button) findViewById(R.id.button_upload);

		//自身のインスタンスにクリックイベントを割り当てます。
		this.btn_Top_Left.setOnClickListener(this);
		this.btn_Top_Right.setOnClickListener(this);
		this.btn_Bottom_Left.setOnClickListener(this);
		this.btn_Bottom_Right.setOnClickListener(this);

		//footer部分のボタンにDBの値を設定します。
		this.btn_Top_Left.setText(appBase.getDBText("button_calendar", getResources().getString(R.string.button_calendar)));
		this.btn_Top_Right.setText(appBase.getDBText("button_album", getResources().getString(R.string.button_album)));
		this.btn_Bottom_Left.setText(appBase.getDBText("button_clear", getResources().getString(R.string.button_clear)));
		this.btn_Bottom_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));

		// All four buttons stay disabled until setLayoutView enables the ones its layout needs, so
		// nothing can be tapped before the photo list has loaded.
		this.btn_Top_Left.setEnabled(false);
		this.btn_Top_Right.setEnabled(false);
		this.btn_Bottom_Left.setEnabled(false);
		this.btn_Bottom_Right.setEnabled(false);

		this.cr = getContentResolver();

		//アプリケーション起動時に呼び出された場合に、案内のトーストを表示します。
		isStartApplication = getIntent().getBooleanExtra("application_start" ,false);
		if(isStartApplication == true){
			showToastWhenStartedApplication();
		}

		// Defaults to 0 when the extra is absent. setLayoutView scrolls to the photo only when
		// this value is above zero.
		jumpToImageID = getIntent().getLongExtra("de.software_house.order_it_mobile.app.imageid", 0L);

		//画像のサイズ変更の処理等で使用するために設定を実施します。
		this.scale = getApplicationContext().getResources().getDisplayMetrics().density;
		this.footerItemList = new ArrayList<View>();

		//フッターのコントロールを保持します。
		ViewGroup footer_drawarea = (ViewGroup) findViewById(R.id.footer_drawarea);
		View child = null;
		// Captures the footer children in layout order; setFooter later re-adds them by index 0 to
		// 3.
		for (int i = 0; i < footer_drawarea.getChildCount(); i++) {
			child = footer_drawarea.getChildAt(i);
			this.footerItemList.add(child);
		}

		//前回画面操作時のデータをもとに表示する画面を決定します。
		String preservativeURI = appBase.getSelectedAlbumURI();
		appBase.writeAndShowLog(0, TAG, "preservativeURI: " + preservativeURI);
		appBase.writeAndShowLog(0, TAG, "appBase.getImageViewModus(): " + appBase.getImageViewModus());

		//開始時にレイアウトタイプを決定する場合のチェックです。
		if(preservativeURI == null){
			//画面遷移が保持されていない場合に、アルバム一覧を表示します。
			this.layoutType = LAYOUT_TYPE_ALBUM_LIST;
			this.selectedAlbumURI = null;
			navigationViewRight.setCheckedItem(R.id.nav_album);
		}else if(DUMMY_URI_CALENDAR.equals(preservativeURI)) { //日付一覧が選択されていたことが保持されています。
			this.layoutType = LAYOUT_TYPE_CALENDAR;
			this.selectedAlbumURI = null;
			navigationViewRight.setCheckedItem(R.id.nav_date_images);
		}else if(!isStartApplication && !DUMMY_URI_ALBUM_LIST.equals(preservativeURI)){ //アルバムが選択されていた場合には、詳細画面にします。
			this.layoutType = LAYOUT_TYPE_ALBUM_DETAIL;
			this.selectedAlbumURI = preservativeURI;
			navigationViewRight.setCheckedItem(R.id.nav_album);
		}else if(isStartApplication || DUMMY_URI_ALBUM_LIST.equals(preservativeURI)) {
			//アプリケーション起動時、またはアルバム一覧が選択されていた場合には、アルバム一覧を表示します。
			this.layoutType = LAYOUT_TYPE_ALBUM_LIST;
			this.selectedAlbumURI = null;
			navigationViewRight.setCheckedItem(R.id.nav_album);
		}

		// In zoom mode the date grid and album detail are shown by SelectImageListZoomActivity
		// instead, and this screen finishes. The overridden finish saves the layout marker. The
		// album list stays here because it has no zoom form.
		if(appBase.getImageViewModus().equals("zoom")){
			if(this.layoutType == LAYOUT_TYPE_CALENDAR){
				//日付フレームの場合、アルバムの指定は無指定とします。
				Intent intent = new Intent(this, SelectImageListZoomActivity.class);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_CALENDAR);
				startActivity(intent);
				this.finish();
			} else if(this.layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
				//選択中のアルバムを指定します。
				Intent intent = new Intent(this, SelectImageListZoomActivity.class);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_ALBUM_DETAIL);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_album", this.selectedAlbumURI);
				startActivity(intent);
				this.finish();
			}
		}

		//レイアウトタイプに合わせて、ズーム表示・正方形表示の設定を保持します。
		if(this.layoutType == LAYOUT_TYPE_CALENDAR){
			appBase.setIsZoomView(true);
			appBase.setIsSquareView(true);
			appBase.setEnableSquareView(true);
		}else if(this.layoutType == LAYOUT_TYPE_ALBUM_LIST){
			appBase.setIsZoomView(false);
			appBase.setIsSquareView(false);
			appBase.setEnableSquareView(true);
		}else if(this.layoutType == LAYOUT_TYPE_ALBUM_DETAIL){
			appBase.setIsZoomView(true);
			appBase.setIsSquareView(true);
			appBase.setEnableSquareView(true);
		}

		//メニュー画面へのチェックです。
		this.refreshNavigationView(navigationViewRight);

		appBase.saveWiFiAirPlaneMode(false);
	}

	/**
	 * アプリケーションを起動した場合に、メッセージをトーストで表示します。
	 */
	private void showToastWhenStartedApplication(){
		DialogCreator dc = new DialogCreator();
		String str = dc.getMessage(this, ErrorCodeIConstants.WARN_OVER_SELECT);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.start_application_info, null);
		//テキストビューを構築します。
		TextView textView = (TextView) view.findViewById(R.id.toast_view);
		textView.setText(str);
		//トーストを構築します。
		Toast infoToast = new Toast(this);
		infoToast.setDuration(Toast.LENGTH_LONG);
		// トーストの表示位置を指定する(初期値は画面中央下の位置)。
		infoToast.setGravity(Gravity.TOP, 0, 0); // 上に表示。
		infoToast.setMargin(0.0f, 0.2f); // 画面と残り幅の20%を開ける。
		//上記までの構築した要素を、レイアウトにセットします。
		infoToast.setView(view);
		//構築したインスタンスを表示します。
		infoToast.show();
	}

	@Override
	public void onResume()
	{
		appBase.writeAndShowLog(0, TAG, "onResume()");
		super.onResume();

		// While the progress dialog is showing, loading is under way, so a second onResume call
		// skips loading instead of starting another worker. This applies to calls from
		// recreateAdapter, the permission callback or the layout switches. No dialog is created at
		// application start, so the guard does not hold then.
		if (isProcessing == true) {
			appBase.setStartViaNfc(false);
			return;
		}

		// The old list is dropped and the scroll area emptied, so a failed load shows nothing
		// rather than stale photos.
		this.imageList = new ArrayList<Photo>();
		ViewGroup base_list = (ViewGroup)findViewById(R.id.scroll_drawarea);
		base_list.removeAllViews();

		ViewGroup ns_list = (ViewGroup)findViewById(R.id.nonscroll_drawarea);
		//スクロール領域以外に追加された項目を削除します。
		for (int i = ns_list.getChildCount() - 1 ; i >= 0; i--)
		{
			View child = ns_list.getChildAt(i);
			if (child.getId() != R.id.base_scrollview){
				ns_list.removeView(child);
			}
		}

		// 画面遷移時にisFixSelectImageListをfalseにする。
		this.appBase.setFixSelectImageList(false);
		// Reloads the option settings on every resume, discarding unsaved dialog edits.
		initSelectedOptions();

		// A one-shot layout request from elsewhere: "album" or "date" overrides layoutType. Any
		// non-null value is then cleared so it applies only once.
		String fromImageView = appBase.getViewImages();

		appBase.writeAndShowLog(0, TAG, "appBase.getImageViewModus(): " + appBase.getImageViewModus());

		//表示する画面の指定が存在する場合に、その画面に合わせてnavigationViewRightの選択状態を変更します。
		if(fromImageView != null){
			if(fromImageView.equals("album")){
				this.layoutType = LAYOUT_TYPE_ALBUM_LIST;
				selectedAlbumURI = null;
				navigationViewRight.setCheckedItem(R.id.nav_album);
			}else if(fromImageView.equals("date")){
				this.layoutType = LAYOUT_TYPE_CALENDAR;
				selectedAlbumURI = null;
				navigationViewRight.setCheckedItem(R.id.nav_date_images);
			}
			//値を初期化します。
			appBase.clearViewImages();
		}else {
			//指定が無い場合の対応です。
			if(this.layoutType == LAYOUT_TYPE_CALENDAR) {
				//日付一覧が選択されている場合には、日付一覧を選択状態にします。
				navigationViewRight.setCheckedItem(R.id.nav_date_images);
			} else {
				//日付一覧以外の場合には、アルバムをチェック状態とします。
				navigationViewRight.setCheckedItem(R.id.nav_album);
			}
		}

		// Same zoom redirect as in onCreate, with a return so that no load starts for a screen
		// that is closing.
		if(appBase.getImageViewModus().equals("zoom")){
			if(this.layoutType == LAYOUT_TYPE_CALENDAR){
				//画面表示モードがズーム表示の場合には、ズーム画面を表示します。
				Intent intent = new Intent(this, SelectImageListZoomActivity.class);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_CALENDAR);
				startActivity(intent);
				this.finish();
				return;
			} else if(this.layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
				//画面表示モードがズーム表示の場合には、ズーム画面を表示します。
				Intent intent = new Intent(this, SelectImageListZoomActivity.class);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_ALBUM_DETAIL);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_album", selectedAlbumURI);
				startActivity(intent);
				this.finish();
				return;
			}
		}

		// The read permission is checked only on API 23 to 32. Below 23 it is granted at install,
		// and from 33 on this branch loads straight away. Without the permission, the dialog
		// offers the settings screen or exit.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
			Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
			(PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED)) {
			showGalleryAccessPermissionDialog();
		} else {
			// アプリケーション起動時には、ダイアログの作成は実施しません。
			if (isStartApplication == false){
				createProgressDialogOnTouchOutside(this, getResources().getString(R.string.msg_image_progress));
			}
			// 画像一覧情報の取得処理を別スレッドにて実施します。
			new Thread() {
				public void run() {
					try {
						StorageAccess sa = new StorageAccess(getApplicationContext());
						imageList = sa.getStorageImageList(false);
						appBase.writeAndShowLog(0, TAG, "th - run();imageList.size(): " + imageList.size());

						// 選択済み画像の一覧を取得します。
						sList = appBase.getSelectImageList();
						appBase.writeAndShowLog(0, TAG, "th - run();sList.size(): " + sList.size());

						numOfChecked = 0;
						numOfAllChecked = sList.size();

						//選択済みの画像について、オブジェクト自身に選択フラグを反映します。
						if((sList != null) && (sList.size() != 0)){
							appBase.writeAndShowLog(0, TAG, "th - run();selectImage imageList match check");

							for(Photo mediaIn : imageList){
								for(String sIn : sList){
									if((mediaIn.getThumbnails()[0].getUrl()).equals(sIn)){
										mediaIn.switchCheckFlg(true);
										numOfChecked++;
									}
								}
							}
						}

						new DatabaseHandler(getApplicationContext());
						mHandlerViewUpdate.post(mViewUpdateResults);
					} catch (Exception e) {
						Log.e(TAG, "th - run();inputImages Exception error: " + e.toString());
						e.printStackTrace();

						// 例外発生時にも画面の構築を実施します。
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("error", e.toString());
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}.start();
		}

		new DatabaseHandler(getApplicationContext());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		appBase.writeAndShowLog(0, TAG, "onNewIntent()");
		// Closes a dialog left open from before the new intent arrived.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		appBase.writeAndShowLog(0, TAG, "onPause()");

		// Records this screen's class name as the top activity each time it goes to the
		// background.
		appBase.setTopActivityHistory(this.getClass().getSimpleName().toString());
	}

	@Override
	public void executeDialog(String errorMessage) {
		try {
			isTimeout = true;
			result = appBase.getWifiConnection().closeConnection();
			if (result.getErrorCode() != 0) {
				// エラーが発生した場合
				errorMessage = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
			}
		} catch (Exception e) {
			if ("".equals(errorMessage)) {
				errorMessage = appBase.getDBText("msg_error_general", getResources().getString(R.string.msg_error_general));
			}
			appBase.writeAndShowLog(1, TAG, "executeDialog(); Exception: " + e.toString());
			e.printStackTrace();
		} finally {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage);
			builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whith) {
					alertDialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the photo list and the content resolver when the activity is destroyed.
		if (this.imageList != null)
		{
			this.imageList.clear();
		}
		this.imageList = null;
		this.cr = null;
	}

	/*
	 * 画像一覧をまだ取得していない状態にします。
	 */
	public void setLibraryImageListToEmpty()
	{
		// Leaves an empty list so that later reads find no photos until the next load.
		this.imageList = new ArrayList<Photo>();
	}

	/*
	 * 画像選択画面のアダプタを再作成します。
	 */
	public void recreateAdapter()
	{
		// Rebuilds the whole screen by running the full resume path, including a fresh load from
		// storage.
		this.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Tracks scrolling for the grids set up in setLayoutView.
		switch (scrollState) {
			// スクロールしていない場合
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				this.isBusy = false;
				// first and count describe the visible cells only, so item first + i is the
				// adapter position of child i.
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();

				ExGridView gv = (ExGridView)view;
				// This is the grid's own item list, with date fillers in the date layout, so its
				// positions match the adapter's positions and the cell ids.
				ArrayList<Photo> imageList = gv.getItemList();

				//アルバム表示、日付表示の場合に分岐して処理を実施します。
				if(this.layoutType == LAYOUT_TYPE_CALENDAR){
					grid_pos_calendar = gv.getFirstVisiblePosition();
				}else if(this.layoutType == LAYOUT_TYPE_ALBUM_DETAIL){
					grid_pos_album = gv.getFirstVisiblePosition();
				}

				for (int i=0; i<count; i++)
				{
					// 日付表示の項目を除外します。
					if (view.getChildAt(i).getId() != R.id.calendartextview){
						//正方形表示設定をセットします。
						RelativeLayout relative = (RelativeLayout)view.getChildAt(i);
						ThumbnailImageView image = (ThumbnailImageView) relative.findViewById(R.id.image);
						image.setAdjustViewBounds(!appBase.getSquareViewModus().equals("square"));
						// A non-null tag marks a cell that getView filled with the placeholder
						// while scrolling. Loading starts now, and the tag is cleared so the next
						// idle event does not load it again.
						if (relative.getTag() != null)
						{
							Photo media = imageList.get(first + i);

							/** 画像のセット */
							String uri = media.getThumbnails()[0].getUrl();

							image.setUrl(uri);

							Bitmap cache = media.getImageCache();

							// Without a cached bitmap, a square or plain loader fetches the image,
							// and previewed stays false until it is loaded. Taps on the cell are
							// refused with the not-supported warning until then.
							if (cache == null)
							{
								if (appBase.getSquareViewModus().equals("square")) {
									LoadLibrarySquareAsync loadLibrarySquareAsync = new LoadLibrarySquareAsync(image, media, cr, scale, appBase);
									media.setPreviewed(false);
									image.setImageDrawable(defaultImage);

									loadLibrarySquareAsync.loadLibrarySquareAsync(uri);
								} else {
									LoadLibraryAsync loadLibraryAsync = new LoadLibraryAsync(image, media, cr, scale, appBase);
									media.setPreviewed(false);
									image.setImageDrawable(defaultImage);

									loadLibraryAsync.loadLibraryAsync(uri);
								}
							}
							else
							{
								image.setImageBitmap(cache);
								media.setPreviewed(true);
								relative.setTag(null);
							}

							relative.setTag(null);
						}
					}
				}

				break ;
			// スクロールしている場合
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// While busy, getView on older APIs defers image loading.
				this.isBusy = true;
				break ;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        /*
         * 戻るボタンの動作設定
         */
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			this.exitFlg = true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		// With exitFlg set, the activity stays open behind a confirm dialog. Yes starts exitMain,
		// and No or cancel clears the flag. Without the flag it finishes normally.
		if (this.exitFlg) {
			DialogCreator dc = new DialogCreator();
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setMessage(dc.getMessage(this, ErrorCodeIConstants.CONFIRM_EXIT));
			alertDlg.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whith) {
							exitMain();
						}
					});
			alertDlg.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whith) {
							exitFlg = false;
						}
					});
			alertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							exitFlg = false;
						}
					});
			alertDlg.create().show();
		} else {
			this.exitFlg = false;
			super.finish();
		}
		// The layout is saved whether or not the screen actually closes. For example, album detail
		// of a folder saves that folder's path, and the date grid saves the date marker, so
		// onCreate can restore the view.
		if(this.layoutType == LAYOUT_TYPE_CALENDAR){
			//日付レイアウトの場合には特定アルバムを指定せず、ダミー値を保存します。
			appBase.saveSelectedAlbumURI(DUMMY_URI_CALENDAR);
		}else if(this.layoutType == LAYOUT_TYPE_ALBUM_LIST) {
			//アルバム一覧の場合には、アルバム一覧を表すダミー値を保存します。
			appBase.saveSelectedAlbumURI(DUMMY_URI_ALBUM_LIST);
		}else if(this.layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
			//終了する場合、その直前に選択していたアルバムを保持します。
			appBase.saveSelectedAlbumURI(selectedAlbumURI);
		}

	}

	//終了処理の結果を受け取ります。
	private Handler handlerExit = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			// Handles what 0 from exitMain. Code 0 finishes DispatchActivity if one is recorded,
			// then this screen. Any other code shows ERROR_EXIT and clears exitFlg. After either
			// branch, the progress dialog is dismissed, the task is moved to the back and the
			// process is ended.
			switch(msg.what){
				case 0:
					int errorCode = msg.getData().getInt("errorCode");

					if(errorCode == 0){
						//終了処理に成功した場合に、画面を閉じます。
						if (DispatchActivity.activity != null) {
							DispatchActivity.activity.finish();
						}
						SelectImageListActivity.this.finish();

						LogUtil.d(TAG, "handlerExit() - handleMessage;exit success!");
					}else{
						//エラーの場合に以下処理を実行します。
						LogUtil.e(TAG, "handlerExit() - handleMessage;exit fault (" + errorCode + ")");

						dialogCreator.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.ERROR_EXIT);
						exitFlg = false;
					}

					//進行中ダイアログを消去します。
					dialogCreator.dismissProgressDialog();

					//明示的にプロセス(アプリケーションUI)を終了します。
					SelectImageListActivity.this.moveTaskToBack(true);
					Process.killProcess(Process.myPid());

					break;
			}
		}
	};

	/**
	 * The service is stopped off the main thread. Because handlerExit runs on the main looper, its
	 * message is handled only after this method returns. So the progress dialog below is created
	 * before handlerExit dismisses it.
	 */
	private void exitMain() {
		// サービス停止
		Thread exitThread = new Thread() {
			public void run() {
				if(appBase != null){
					appBase.stopService();
				}

				if (!isInterrupted()) {
					Bundle bundle = new Bundle();
					bundle.putInt("errorCode", 0);
					Message message = handlerExit.obtainMessage(0);
					message.setData(bundle);
					handlerExit.sendMessage(message);

				}
			}
		};

		exitThread.start();
		String title = appBase.getDBText("msg_exit_progress", getResources().getString(R.string.msg_exit_progress));
		dialogCreator.createProgressDialog(this, title, exitThread);
	}

	/*
	 * ダイアログ表示(ダイアログ外のタッチではキャンセルしない)
	 */
	@Override
	public void createProgressDialogOnTouchOutside(Context context, String message) {
		// Setting isProcessing makes onResume skip reloading while the dialog is up. Back can
		// cancel the dialog, but a touch outside cannot.
		isProcessing = true;
		pDialogOnTouchOutside = new ProgressDialog(context);
		pDialogOnTouchOutside.setMessage(message);
		pDialogOnTouchOutside.setCancelable(true); /*キャンセルはBackKeyキーでのみ実施*/
		pDialogOnTouchOutside.setCanceledOnTouchOutside(false);
		pDialogOnTouchOutside.show();
	}

	/*
	 * ダイアログ解除
	 */
	@Override
	public void dismissProgressDialogOnTouchOutside() {
		// Clears the processing flag first. The null check lets this be called more than once, as
		// the error paths do.
		this.isProcessing = false;
		if ((pDialogOnTouchOutside != null)) {
			pDialogOnTouchOutside.dismiss();
			pDialogOnTouchOutside = null;
		}
	}

	/**
	 * 画像一覧のグリッドに画像を表示するアダプタです。
	 */
	public class LibraryImageAdapter extends BaseAdapter
	{
		private ArrayList<Photo> imageList;
		/**
		 * checks and enabled run parallel to imageList by position. selectedPhotos counts ticked
		 * photos in this adapter's list only. The activity's numOfChecked counts ticks across all
		 * photos.
		 */
		private boolean[] checks;
		private boolean[] enabled;
		private LayoutInflater inflater;
		private int viewCount;
		private int selectedPhotos = 0;
		StorageAccess storageAccess = new StorageAccess();

		public LibraryImageAdapter(ArrayList<Photo>imageList)
		{
			this.viewCount = 0;
			inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

			checks = new boolean[imageList.size()];
			for (boolean check : checks)
			{
				check = false;
			}
			// enabled starts all false, the Java default for a new boolean array, and becomes true
			// where the photo reports getEnabled.
			enabled = checks.clone();
			Arrays.fill(enabled, false);
			for (int i=0; i<imageList.size(); i++)
			{
				if (imageList.get(i).getEnabled() == true)
				{
					enabled[i] = true;
				}
			}

			this.imageList = imageList;

			for (Photo media : imageList)
			{
				if (media.getCheckFlg())
				{
					selectedPhotos++;
				}
			}

		}

		/**
		 * Appends the URL of every ticked photo to the given list and stores that list in appBase,
		 * so the caller should pass an empty list. It returns true in every case.
		 */
		public boolean getCheckOn(ArrayList<String> selectedImages)
		{
			for (int i = 0; i < this.imageList.size(); i++)
			{
				if (this.checks[i] || this.imageList.get(i).getCheckFlg())
				{
					selectedImages.add(this.imageList.get(i).getThumbnails()[0].getUrl());
				}
			}
			appBase.setSelectImageList(selectedImages);
			appBase.writeAndShowLog(0, TAG, "LibraryImageAdapter();selectedImages.size(): " + selectedImages.size());
			appBase.writeAndShowLog(0, TAG, "LibraryImageAdapter();appBase.getSelectImageList().size(): " + appBase.getSelectImageList().size());

			return true;
		}

		@Override
		public int getCount()
		{
			return this.imageList.size();
		}


		/**
		 * グリッドの各項目(日付ラベルまたは画像)のビューを返します。
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			//日付ラベルに表示する文字列です。
			String dateText = "";

			FillerPhoto filler = null;
			Photo photo = null;
			Photo media = null;
			LinearLayout lay_panel = null;
			ThumbnailImageView imageView = null;
			ImageView unsupportedImage = null;
			ImageView check = null;
			TextView textView = null;
			RelativeLayout videoIcon;
			TextView durationTextView;
			LinearLayout layout_calendar = null;
			View ret = null;

			// In the date layout, filler items become header cells: a date label, or a blank
			// spacer when the date is null.
			if(layoutType == LAYOUT_TYPE_CALENDAR){
				media = imageList.get(position);

				if (media instanceof FillerPhoto) {

					//日付ラベル、または余白の項目です。
					filler = (FillerPhoto) media;

					dateText = filler.getDateStr();

					if (dateText == null) {
						dateText = "";
					}

					final float density = getResources().getDisplayMetrics().density;
					// Converts the filler height from dip to pixels, rounding to nearest. For
					// example, 40 dip at density 2.75 gives 110 + 0.5 = 110.5, which becomes 110.
					final int heightPx = (int) (filler.getHightDip() * density + 0.5f);

					// A recycled header cell is reused directly. A recycled photo cell is not,
					// because the header layout differs.
					if (view != null && view.getId() == R.id.calendartextview) {
						TextView calendarTextView = (TextView) view.findViewById(R.id.label_date);
						calendarTextView.setText(dateText);
						//項目の高さを再設定します。
						calendarTextView.setHeight(heightPx);
						view.setOnClickListener(null);

						return view;
					}

					//日付で表現する場合のレイアウトです。
					layout_calendar = (LinearLayout) this.inflater.inflate(R.layout.calendartextview, null);
					TextView calendarTextView = (TextView) layout_calendar.findViewById(R.id.label_date);
					//日付を設定します。
					calendarTextView.setText(dateText);
					calendarTextView.setHeight(heightPx);
					layout_calendar.setOnClickListener(null);

					return layout_calendar;
				}
				//日付一覧では、画像の項目は常に新しく作成します。
				view = null;
			}

			//画像の項目のレイアウトです。
			if (view == null) {
				ret = (RelativeLayout) this.inflater.inflate(R.layout.libraryimage_square, null);
				lay_panel = (LinearLayout)ret.findViewById(R.id.image_panel);
				lay_panel.setTag("panel");
				imageView = (ThumbnailImageView) lay_panel.findViewById(R.id.image);
				imageView.setTag("image");
				unsupportedImage = (ImageView) ret.findViewById(R.id.unsupportedImage);
				unsupportedImage.setTag("unsupportedImage");
				check = (ImageView)ret.findViewById(R.id.check);
				check.setTag("check");
				textView = (TextView) ret.findViewById(R.id.textviewFileName);
				textView.setTag("fileName");
			}
			else
			{
				ret = view;
				imageView = (ThumbnailImageView)ret.findViewWithTag("image");
			}

			photo = this.imageList.get(position);
			lay_panel = (LinearLayout)ret.findViewWithTag("panel");
			imageView = (ThumbnailImageView)ret.findViewWithTag("image");
			unsupportedImage = (ImageView) ret.findViewWithTag("unsupportedImage");
			imageView.setAdjustViewBounds(!appBase.getSquareViewModus().equals("square"));
			unsupportedImage.setAdjustViewBounds(!appBase.getSquareViewModus().equals("square"));
			check = (ImageView)ret.findViewWithTag("check");

			RatingBar ratingBarView = (RatingBar)ret.findViewWithTag("ratingBar");
			TextView ratingTextView = (TextView) ret.findViewWithTag("ratingValue");

			textView = (TextView)ret.findViewWithTag("fileName");
			media = this.imageList.get(position);

			ImageView ratingBest = (ImageView) ret.findViewWithTag("ratingBest");

			//画像のセット
			String uri = photo.getThumbnails()[0].getUrl();

			// From API 24 each bind starts a load, whether or not a cache or a scroll is in
			// progress. Below 24, a cached bitmap is used, or loading waits while busy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imageView.setUrl(uri);
				if (appBase.getSquareViewModus().equals("square")) {
					LoadLibrarySquareAsync loadLibrarySquareAsync = new LoadLibrarySquareAsync(imageView, photo, cr, scale, appBase);
					photo.setPreviewed(false);
					imageView.setImageDrawable(defaultImage);
					loadLibrarySquareAsync.loadLibrarySquareAsync(uri);
				} else {
					LoadLibraryAsync loadLibraryAsync = new LoadLibraryAsync(imageView, photo, cr, scale, appBase);
					photo.setPreviewed(false);
					imageView.setImageDrawable(defaultImage);
					loadLibraryAsync.loadLibraryAsync(uri);
				}
				ret.setTag(null);
			}
			else
			{
				if (!isBusy)
				{
					imageView.setUrl(uri);
					Bitmap cache = photo.getImageCache();
					if (cache == null)
					{
						if (appBase.getSquareViewModus().equals("square")) {
							LoadLibrarySquareAsync loadLibrarySquareAsync = new LoadLibrarySquareAsync(imageView, photo, cr, scale, appBase);
							photo.setPreviewed(false);
							imageView.setImageDrawable(defaultImage);

							loadLibrarySquareAsync.loadLibrarySquareAsync(uri);
						} else {
							LoadLibraryAsync loadLibraryAsync = new LoadLibraryAsync(imageView, photo, cr, scale, appBase);
							photo.setPreviewed(false);
							imageView.setImageDrawable(defaultImage);
							loadLibraryAsync.loadLibraryAsync(uri);
						}
						ret.setTag(null);
					}
					else
					{
						imageView.setImageBitmap(cache);
						photo.setPreviewed(true);
						ret.setTag(null);
					}
				}
				else
				{
					//スクロール中には所定の画像を設定します。
					imageView.setImageDrawable(defaultImage);
					unsupportedImage.setImageBitmap(null);

					// The adapter as tag marks the cell as deferred. onScrollStateChanged loads it
					// when scrolling stops.
					ret.setTag(this);
				}
			}

			//以下、全条件共通の処理です。

			boolean bClosePlayback = false;
			// Disabled photos get the cannot-select icon. Videos that meetPlaybackTimeOption
			// rejects get a second icon and a red duration. Otherwise the overlay is hidden.
			if(!media.getEnabled()){
				//選択できない画像の場合のアイコンを設定します。
				unsupportedImage.setVisibility(View.VISIBLE);
				unsupportedImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_cannot_select));
			}else if(this.storageAccess.isVideoMIMEType(media.getMIMEType()) && !meetPlaybackTimeOption(media)){
				//再生時間の条件を満たさない動画の場合のアイコンを設定します。
				unsupportedImage.setVisibility(View.VISIBLE);
				unsupportedImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_cannot_select_90));
				bClosePlayback = true;
			}else{
				unsupportedImage.setVisibility(View.INVISIBLE);
			}

			// The photo's flag decides the frame and tick mark. A ticked photo also sets
			// checks[position], so the array catches up with flags restored from the saved list.
			if (media.getCheckFlg() == false)
			{
				lay_panel.setBackgroundResource(R.drawable.frame_deselected);
				check.setVisibility(View.INVISIBLE);
			}
			else
			{
				lay_panel.setBackgroundResource(R.drawable.frame);
				check.setVisibility(View.VISIBLE);
				check.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_imageselect_check_s));
				this.checks[position] = true;
			}
			textView.setVisibility(View.GONE);

			videoIcon = (RelativeLayout) ret.findViewById(R.id.videoView);
			durationTextView = (TextView) ret.findViewById(R.id.durationTextView);
			ImageView videoIconImage = (ImageView) ret.findViewById(R.id.videoIconImage);
			videoIconImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_movie));
			//動画の場合には、再生時間を表示します。
			if(this.storageAccess.isVideoMIMEType(media.getMIMEType())){
				videoIcon.setVisibility(View.VISIBLE);

				// Duration in milliseconds as minutes and seconds, where the minutes do not wrap
				// into hours. For example, 125000 gives 125000 / 60000 = 2 and 125 % 60 = 5, so
				// "02:05", and 3725000 gives "62:05".
				String durationStr = String.format("%02d:%02d", media.getDuration() / 60000, media.getDuration() / 1000 % 60);
				durationTextView.setText(durationStr);
				durationTextView.setTextColor(bClosePlayback?Color.RED:Color.WHITE);
			}else{
				videoIcon.setVisibility(View.INVISIBLE);
			}

			//レイアウトIDにインデックスを割り当てます。
			ret.setId(position);

			//選択数に応じてフッターのボタンの状態を変更します。
			if(numOfChecked != 0 && selectedPhotos != 0) {
				if(selectedPhotos != getCount() && numOfChecked < 1000) {
					btn_Top_Left.setEnabled(true);
					btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
					btn_Top_Right.setEnabled(true);
					btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
					btn_Bottom_Right.setEnabled(true);
					btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
				}else{
					//全画像を選択している場合、または上限に達した場合には、選択ボタンを無効にします。
					btn_Top_Left.setEnabled(true);
					btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
					btn_Top_Right.setEnabled(false);
					btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
					btn_Bottom_Right.setEnabled(true);
					btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
				}
			}
			else
			{
				//画像選択が行われていない場合に、ボタンを初期状態にします。
				btn_Top_Left.setEnabled(false);
				btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
				btn_Top_Right.setEnabled(true);
				btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
				btn_Bottom_Right.setEnabled(false);
				btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
			}

			// Refreshes the count label and the drawer items on every bind.
			setSelectedImageCount(numOfChecked);

			ret.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RelativeLayout relative = (RelativeLayout) view;
					//タップされた項目のポジションを取得します。
					int position = relative.getId();

					// At 1000 ticks, only unticking is allowed; ticking one more shows the
					// over-limit warning.
					if(1000 == numOfChecked && !checks[position]) {
						//選択数が上限の場合に、エラーメッセージを表示する。
						DialogCreator dc = new DialogCreator();
						dc.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_OVER_SELECT);
					} else if (true == enabled[position] && imageList.get(position).getPreviewed()) {
						if(storageAccess.isVideoMIMEType(imageList.get(position).getMIMEType())
								&& SelectImageListActivity.this.meetPlaybackTimeOption(imageList.get(position)) == false){
							//動画の再生時間の条件を満たさない場合に、選択不可のエラーメッセージを表示する。
							DialogCreator dc = new DialogCreator();
							dc.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NOT_MEET_PLAYBACK_TIME);
						} else {
							ImageView check = (ImageView)relative.findViewWithTag("check");
							LinearLayout panel = (LinearLayout)relative.findViewWithTag("panel");
							//選択状態を切り替えます。
							if (checks[position] == true)
							{
								panel.setBackgroundResource(R.drawable.frame_deselected);
								check.setVisibility(View.INVISIBLE);
								//選択フラグをオフにします。
								checks[position] = false;
								imageList.get(position).switchCheckFlg(false);
								numOfChecked--;
								selectedPhotos--;
							}
							else
							{
								panel.setBackgroundResource(R.drawable.frame);
								check.setVisibility(View.VISIBLE);
								check.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.android_others_imageselect_check_s));
								//選択フラグをオンにします。
								checks[position] = true;
								imageList.get(position).switchCheckFlg(true);
								numOfChecked++;
								selectedPhotos++;
							}
							// The fixed flag is set by the upload button and cleared on each
							// onResume. While it is set, taps do not rewrite the saved list.
							if(appBase.getFixSelectImageList() != true){
								//選択中の画像の一覧を保存します。
								saveSelectedImageList();
							}
						}
					}else{
						//選択できない画像の場合に、エラーメッセージを表示する。
						DialogCreator dc = new DialogCreator();
						dc.createMessageDialog(SelectImageListActivity.this, ErrorCodeIConstants.WARN_NOT_SUPPORT);
					}

					// Button states are recomputed after each tap with the same rules used when
					// binding.
					if(numOfChecked != 0 && selectedPhotos != 0) {
						if(selectedPhotos != getCount() && numOfChecked < 1000) {
							btn_Top_Left.setEnabled(true);
							btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
							btn_Top_Right.setEnabled(true);
							btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
							btn_Bottom_Right.setEnabled(true);
							btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
						}else{
							//全画像を選択している場合、または上限に達した場合には、選択ボタンを無効にします。
							btn_Top_Left.setEnabled(true);
							btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
							btn_Top_Right.setEnabled(false);
							btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
							btn_Bottom_Right.setEnabled(true);
							btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
						}
					}
					else
					{
						//画像選択が行われていない場合に、ボタンを初期状態にします。
						btn_Top_Left.setEnabled(false);
						btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
						btn_Top_Right.setEnabled(true);
						btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
						btn_Bottom_Right.setEnabled(false);
						btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
					}

					setSelectedImageCount(numOfChecked);

				}
			});

			//長押しで画像のズーム画面を表示します。
			ret.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					int position = 0;

					RelativeLayout relative = (RelativeLayout) view;
					position = relative.getId();

					// Opens the zoom screen at the pressed photo, with the date layout or the
					// current album. It then finishes this screen, which saves the layout.
					if (layoutType == LAYOUT_TYPE_CALENDAR) {
						Intent intent = new Intent(SelectImageListActivity.this, SelectImageListZoomActivity.class);
						intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_CALENDAR);
						intent.putExtra("de.software_house.order_it_mobile.app.imageview_album", "");
						intent.putExtra("de.software_house.order_it_mobile.app.imageid", imageList.get(position).getId());
						startActivity(intent);
						finish();
					} else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
						Intent intent = new Intent(SelectImageListActivity.this, SelectImageListZoomActivity.class);
						intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_ALBUM_DETAIL);
						intent.putExtra("de.software_house.order_it_mobile.app.imageview_album", selectedAlbumURI);
						intent.putExtra("de.software_house.order_it_mobile.app.imageid", imageList.get(position).getId());
						startActivity(intent);
						finish();
					}

					// Consumed, so the lifted finger does not also tap (select) the photo.
					return true;
				}
			});

			// Counts binds, not cells.
			++this.viewCount;

			return ret;
		}

		//指定した画像が、同じ評価グループ内(2枚以上)で最も順位の高い画像かを判定します。
		public boolean checkBestImage(long iId, int iGroup) {
			boolean bRet = false;
			int iCheck = 0;
			long iBestID = 0;
			int iOrder = 1000;
			for(int i = 0 ; i < imageList.size() ; i++) {
				if((iGroup > 0) && (iGroup == imageList.get(i).getRatingGroup())) {
					iCheck++;
					if(imageList.get(i).getRatingOrder() < iOrder) {
						iOrder = imageList.get(i).getRatingOrder();
						iBestID = imageList.get(i).getId();
					}
				}
			}
			if((iCheck > 1) && (iBestID == iId)) {
				bRet = true;
			}

			return bRet;
		}

		@Override
		public Object getItem(int position)
		{
			// No item or id is exposed; callers use the adapter's list by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

	}

	public void infoButtonEvent(View view)
	{
		// Opens the info screen. Closing this one through finish saves the current layout.
		appBase.writeAndShowLog(0, TAG, "infoButtonEvent()");
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		finish();
	}

	/** back Button クリック時の処理 */
	public void backButtonEvent(View view)
	{
		// Returns from album detail to the album list. The buttons are disabled until the rebuild.
		// The saved path is cleared to null, which onCreate treats as the album list.
		appBase.writeAndShowLog(0, TAG, "backButtonEvent()");

		//ボタンを押させないようにして、footerのレイアウトの処理を排他します。
		btn_Top_Left.setEnabled(false);
		btn_Top_Right.setEnabled(false);
		btn_Bottom_Left.setEnabled(false);
		btn_Bottom_Right.setEnabled(false);

		//アルバムの選択を解除します。
		this.selectedAlbumURI = null;
		this.appBase.saveSelectedAlbumURI(null);

		//アルバム一覧に戻します。
		this.layoutType = LAYOUT_TYPE_ALBUM_LIST;
		this.onResume();

	}

	//指定したメッセージをトースト表示します。
	private void showToastForInfo(int iType){
		DialogCreator dc = new DialogCreator();

		String str = dc.getMessage(this, iType);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.start_application_info, null);
		//テキストビューを構築します。
		TextView textView = (TextView) view.findViewById(R.id.toast_view);
		textView.setText(str);
		//トーストを構築します。
		Toast infoToast = new Toast(this);
		infoToast.setDuration(Toast.LENGTH_LONG);
		// トーストの表示位置を指定する(初期値は画面中央下の位置)。
		infoToast.setGravity(Gravity.TOP, 0, 0); // 上に表示。
		infoToast.setMargin(0.0f, 0.2f); // 画面と残り幅の20%を開ける。
		//上記までの構築した要素を、レイアウトにセットします。
		infoToast.setView(view);
		//構築したインスタンスを表示します。
		infoToast.show();

	}

	//アルバム項目選択時のアクションです。
	//指定したアルバムに属した画像を一覧し、画面遷移します。
	public void albumSelectEvent(View view){
		// The album row's path label carries the folder path set by setPathLabelText. It becomes
		// the selected album and is saved before the layout switch.
		appBase.writeAndShowLog(0, TAG, "albumSelectEvent()");

		//ボタンを押させないようにして、footerのレイアウトの処理を排他します。
		btn_Top_Left.setEnabled(false);
		btn_Top_Right.setEnabled(false);
		btn_Bottom_Left.setEnabled(false);
		btn_Bottom_Right.setEnabled(false);

		TextView textView = (TextView)view.findViewById(R.id.label_album_path);
		String sPath = textView.getText().toString();
		//まず、パスを保持します。
		this.selectedAlbumURI = sPath;
		appBase.saveSelectedAlbumURI(this.selectedAlbumURI);

		this.layoutType = LAYOUT_TYPE_ALBUM_DETAIL;

		// In zoom mode the folder opens on the zoom screen; otherwise onResume reloads and shows
		// album detail here.
		if(appBase.getImageViewModus().equals("zoom")){
			if(this.layoutType == LAYOUT_TYPE_CALENDAR){
				Intent intent = new Intent(this, SelectImageListZoomActivity.class);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_CALENDAR);
				startActivity(intent);
				this.finish();
			} else if(this.layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
				//選択したアルバムを指定します。
				Intent intent = new Intent(this, SelectImageListZoomActivity.class);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_type", LAYOUT_TYPE_ALBUM_DETAIL);
				intent.putExtra("de.software_house.order_it_mobile.app.imageview_album", this.selectedAlbumURI);
				startActivity(intent);
				this.finish();
			}
		} else {
			this.onResume();
		}

	}

	@Override
	public void onClick(View view) {

		// The tags compared here are the ones setFooter gives the buttons for the current layout.
		String buttonTag = view.getTag().toString();

		appBase.writeAndShowLog(0, TAG, "onClick();buttonTag: " + buttonTag);

		if(buttonTag == "deselect"){
			this.confirmDialogDeselectAll();
		}else if(buttonTag == "select"){
			this.showSelectedOptions();
		}else if(buttonTag == "date"){
			//ボタンを押させないようにして、footerのレイアウトの処理を排他します。
			btn_Top_Left.setEnabled(false);
			btn_Top_Right.setEnabled(false);
			btn_Bottom_Left.setEnabled(false);
			btn_Bottom_Right.setEnabled(false);

			this.layoutType = LAYOUT_TYPE_CALENDAR;
			// Clearing the jump id makes the new layout open at its saved scroll position instead
			// of the launch photo.
			jumpToImageID = 0;

			this.onResume();
		}else if(buttonTag == "album"){
			//ボタンを押させないようにして、footerのレイアウトの処理を排他します。
			btn_Top_Left.setEnabled(false);
			btn_Top_Right.setEnabled(false);
			btn_Bottom_Left.setEnabled(false);
			btn_Bottom_Right.setEnabled(false);

			this.layoutType = LAYOUT_TYPE_ALBUM_LIST;
			jumpToImageID = 0;

			this.onResume();
		}else if(buttonTag == "send"){
			//選択済みの画像を保持します。
			if(saveSelectedImageList()){
				appBase.setFixSelectImageList(true);
				//認証のActivityへ遷移します。
				Intent intent = new Intent(this, AuthenticationActivity.class);
				startActivity(intent);
				this.finish();
			}
		}

	}

	/** 選択済み解除時の確認ダイアログ */
	private void confirmDialogDeselectAll()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(appBase.getDBText("text_clear", getResources().getString(R.string.text_clear)));
		builder.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				deselectAll();
			}
		});
		builder.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/*
	 * 選択済みの画像の個数を表示します。
	 */
	private void setSelectedImageCount(int numOfChecked)
	{
		TextView label = (TextView)findViewById(R.id.label_imagecount);

		label.setText(appBase.getDBText("select_photo", getResources().getString(R.string.select_photo)) + " "
				+ numOfChecked + " / 1000");

		if (numOfChecked > 0)
		{
			btn_Bottom_Right.setEnabled(true);
			btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.white));
		}
		else
		{
			btn_Bottom_Right.setEnabled(false);
			btn_Bottom_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
		}

		Menu navigationVewMenu = navigationViewRight.getMenu();
		MenuItem menuItem = navigationVewMenu.findItem(R.id.nav_selected_images);
		menuItem.setEnabled(numOfChecked > 0);
		menuItem = navigationVewMenu.findItem(R.id.nav_send);
		menuItem.setEnabled(numOfChecked > 0);
	}

	/*
	 * 表示中の画像の選択をすべて解除します。
	 */
	private void deselectAll()
	{
		ArrayList<String> selectedImages = new ArrayList<String>();

		if(layoutType == LAYOUT_TYPE_CALENDAR){
			//日付の場合にはすべてクリアします。
			appBase.setSelectImageList(selectedImages);
		}else if(layoutType == LAYOUT_TYPE_ALBUM_DETAIL){
			//アルバム詳細では、表示中のアルバムの画像だけを選択済みの一覧から除外します。
			selectedImages = appBase.getSelectImageList();
			ArrayList<Photo> albumList = getAlbumPhotoList(this.selectedAlbumURI, this.imageList);

			for(Photo photo : albumList){
				if(selectedImages.contains(photo.getThumbnails()[0].getUrl())){
					selectedImages.remove(photo.getThumbnails()[0].getUrl());
				}
			}

			appBase.setSelectImageList(selectedImages);
		}


		this.onResume();
	}

	//オプション設定のパラメータを初期化します。
	private void initSelectedOptions() {
		//オプション選択の初期状態をDBにあれば設定します。
		mbShowOptionAll = appBase.getSelectedOption_All();
		mbShowOptionCount = appBase.getSelectedOption_Count();
		mbShowOptionOverwrite = appBase.getSelectedOption_Overwrite();
		miOptionCounter = appBase.getSelectedOption_Counter();
		mbShowRating_Date = appBase.getSelectedOptionRating_Date();
		mdtDateStart = new DateTime(mdtDateStart.getYear(), 1, 1, 0, 0, 0, 0);
		miYearStart = mdtDateStart.getYear();
		miMonthStart = 1;
		miDayStart = 1;
		if (appBase.getSelectedOptionRating_Date_From() > 0) {
			mdtDateStart = new DateTime(appBase.getSelectedOptionRating_Date_From());
			miYearStart = mdtDateStart.getYear();
			miMonthStart = mdtDateStart.getMonthOfYear();
			miDayStart = mdtDateStart.getDayOfMonth();
		}
		if (appBase.getSelectedOptionRating_Date_To() > 0) {
			mdtDateEnde = new DateTime(appBase.getSelectedOptionRating_Date_To());
		}
		miYearEnde = mdtDateEnde.getYear();
		miMonthEnde = mdtDateEnde.getMonthOfYear();
		miDayEnde = mdtDateEnde.getDayOfMonth();

	}

	//オプション設定のダイアログを表示します。
	public void showSelectedOptions(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_selected_options, null, false);

		//ダイアログ上のCheckBoxを取得。
		final CheckBox checkBox_Selected_All = (CheckBox)dialogView.findViewById(R.id.checkboxSelected_All);
		final CheckBox checkBox_Max_Images = (CheckBox)dialogView.findViewById(R.id.checkboxMax_Images);
		final EditText countImages = (EditText)dialogView.findViewById(R.id.edittextCountImages);
		TextView txtMaxImages = (TextView)dialogView.findViewById(R.id.textviewtMaxImages);
		final CheckBox checkBox_Rating_Date = (CheckBox)dialogView.findViewById(R.id.checkboxRating_Date);
		final EditText edittextStartDate = (EditText)dialogView.findViewById(R.id.edittextStartDate);
		TextView txtDateTo = (TextView)dialogView.findViewById(R.id.textviewDateTo);
		final EditText edittextEndeDate = (EditText)dialogView.findViewById(R.id.edittextEndeDate);
		final CheckBox checkboxSelectedImages = (CheckBox)dialogView.findViewById(R.id.checkboxSelectedImages);

		int iMaxImages = 0;
		miRatingImages = 0;
		String[] myArray = new String[1];
		// Counts the photos in view and how many of them are rated. The album list leaves both at
		// zero.
		if (layoutType == LAYOUT_TYPE_CALENDAR) {
			iMaxImages = this.imageList.size();
			Iterator<Photo> sIterator = this.imageList.iterator();
			while (sIterator.hasNext()) {
				Photo photo = sIterator.next();
				if (photo.getRatingValue() > 0) {
					miRatingImages++;
				}
			}
		} else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
			ArrayList<Photo> albumList = getAlbumPhotoList(this.selectedAlbumURI, this.imageList);
			iMaxImages = albumList.size();
			Iterator<Photo> sIterator = albumList.iterator();
			while (sIterator.hasNext()) {
				Photo photo = sIterator.next();
				if (photo.getRatingValue() > 0) {
					miRatingImages++;
				}
			}
		}

		checkBox_Selected_All.setText(appBase.getDBText("msg_checkbox_rating_all", getResources().getString(R.string.msg_checkbox_rating_all)));
		// With any rated photo, the max option is labelled as a best-images choice, since
		// saveSelectedOptions then takes rated photos first.
		if (miRatingImages == 0) {
			checkBox_Max_Images.setText(appBase.getDBText("msg_dialog_max_images", getResources().getString(R.string.msg_dialog_max_images)));
		} else {
			checkBox_Max_Images.setText(appBase.getDBText("msg_dialog_best_images", getResources().getString(R.string.msg_dialog_best_images)));
		}
		myArray[0] = String.valueOf(iMaxImages);
		txtMaxImages.setText(appBase.getDBTextWithParam("msg_dialog_max_images_of", getResources().getString(R.string.msg_dialog_max_images_of), myArray));
		checkBox_Rating_Date.setText(appBase.getDBText("msg_checkbox_rating_date", getResources().getString(R.string.msg_checkbox_rating_date)));
		txtDateTo.setText(appBase.getDBText("msg_rating_date_to", getResources().getString(R.string.msg_rating_date_to)));

		checkboxSelectedImages.setText(appBase.getDBText("msg_dialog_selected_images", getResources().getString(R.string.msg_dialog_selected_images)));

		//保持しているオプションの状態に合わせた初期設定を実施します。
		checkBox_Selected_All.setChecked(mbShowOptionAll);

		checkBox_Max_Images.setChecked(mbShowOptionCount);
		if (miOptionCounter > 0) {
			countImages.setText(String.valueOf(miOptionCounter));
			countImages.setSelection(countImages.getText().length());
		}

		checkBox_Rating_Date.setChecked(mbShowRating_Date);
		edittextStartDate.setText(DateFormatConvert.convertDateToString(mdtDateStart.getMillis(), this));
		edittextEndeDate.setText(DateFormatConvert.convertDateToString(mdtDateEnde.getMillis(), this));

		edittextStartDate.setHint(appBase.getDBText("DATE_FORMAT", getResources().getString(R.string.DATE_FORMAT)));
		edittextEndeDate.setHint(appBase.getDBText("DATE_FORMAT", getResources().getString(R.string.DATE_FORMAT)));

		checkboxSelectedImages.setChecked(mbShowOptionOverwrite);

		//「すべて選択」と「最大数」は、どちらか一方だけが選択されるようにします。
		checkBox_Selected_All.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Each checkbox sets the other to its opposite. That change runs the other listener
			// once, and it stops because the next setChecked does not change the state, so exactly
			// one of the two stays ticked.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mbShowOptionAll = buttonView.isChecked();
				mbShowOptionCount = !buttonView.isChecked();
				if(buttonView.isChecked()) {
					checkBox_Max_Images.setChecked(false);
				} else {
					checkBox_Max_Images.setChecked(true);
				}
			}
		});

		checkBox_Max_Images.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mbShowOptionCount = buttonView.isChecked();
				mbShowOptionAll = !buttonView.isChecked();
				if(buttonView.isChecked()) {
					checkBox_Selected_All.setChecked(false);
				} else {
					checkBox_Selected_All.setChecked(true);
				}
			}
		});

		// DatePickerDialog months are zero-based, so one is added when reading and subtracted when
		// opening. For example, picking March gives monthOfYear 2, stored as 3. Tapping a date
		// field also turns the date filter on.
		edittextStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(SelectImageListActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							miYearStart = year;
							miMonthStart = monthOfYear + 1;
							miDayStart = dayOfMonth;
							// Dateにセット
							mdtDateStart = new DateTime(miYearStart, miMonthStart, miDayStart, 0, 0, 0, 0);
							appBase.writeAndShowLog(0, TAG, "Start-Datum: " + DateFormatConvert.convertDateToString(mdtDateStart.getMillis(), SelectImageListActivity.this));
							edittextStartDate.setText(DateFormatConvert.convertDateToString(mdtDateStart.getMillis(), SelectImageListActivity.this));
							edittextEndeDate.requestFocus();
						}
					}, miYearStart, miMonthStart - 1, miDayStart);
				datePickerDialog.setTitle(appBase.getDBText("msg_dialog_header_date_from", getResources().getString(R.string.msg_dialog_header_date_from)));
				datePickerDialog.getDatePicker().setMaxDate(mdtDateNow.getMillis());
				datePickerDialog.show();
				checkBox_Rating_Date.setChecked(true);
			}
		});

		edittextEndeDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(SelectImageListActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							miYearEnde = year;
							miMonthEnde = monthOfYear + 1;
							miDayEnde = dayOfMonth;
							// Dateにセット
							mdtDateEnde = new DateTime(miYearEnde, miMonthEnde, miDayEnde, 23, 59, 59, 0);
							// An end date before the start date is replaced with the current date
							// and time, and a snackbar reports the error.
							if (mdtDateEnde.getMillis() < mdtDateStart.getMillis()) {
								// 終了日が開始日より前の場合は、現在日時に戻してエラーを表示します。
								mdtDateEnde = mdtDateNow;
								miYearEnde = mdtDateEnde.getYear();
								miMonthEnde = mdtDateEnde.getMonthOfYear();
								miDayEnde = mdtDateEnde.getDayOfMonth();
								Snackbar.make(findViewById(R.id.footer_drawarea), appBase.getDBText("msg_dialog_error_date", getResources().getString(R.string.msg_dialog_error_date)),
									Snackbar.LENGTH_LONG).show();

							}
							appBase.writeAndShowLog(0, TAG, "Ende-Datum: " + DateFormatConvert.convertDateToString(mdtDateEnde.getMillis(), SelectImageListActivity.this));
							edittextEndeDate.setText(DateFormatConvert.convertDateToString(mdtDateEnde.getMillis(), SelectImageListActivity.this));
						}
					}, miYearEnde, miMonthEnde - 1, miDayEnde);
				datePickerDialog.setTitle(appBase.getDBText("msg_dialog_header_date_to", getResources().getString(R.string.msg_dialog_header_date_to)));
				datePickerDialog.getDatePicker().setMaxDate(mdtDateNow.getMillis());
				datePickerDialog.show();
				checkBox_Rating_Date.setChecked(true);
			}
		});
		//選択済み画像を残すかの設定を反映します。
		checkboxSelectedImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mbShowOptionOverwrite = buttonView.isChecked();
			}
		});

		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

		builder
			.setView(dialogView)
			.setTitle(appBase.getDBText("msg_dialog_header", getResources().getString(R.string.msg_dialog_header)))
			.setPositiveButton(appBase.getDBText("text_confirm_ok", getResources().getString(R.string.text_confirm_ok)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//チェックボックスの値をメンバ変数に格納します。
					mbShowOptionAll = checkBox_Selected_All.isChecked();
					mbShowOptionCount = checkBox_Max_Images.isChecked();
					// An empty count field keeps the previous maximum.
					if (!TextUtils.isEmpty(countImages.getText().toString())) {
						miOptionCounter = Integer.parseInt(countImages.getText().toString());
					}
					mbShowOptionOverwrite = checkboxSelectedImages.isChecked();
					mbShowRating_Date = checkBox_Rating_Date.isChecked();

					//設定値を保存します。
					appBase.saveSelectedOption_All(mbShowOptionAll);
					appBase.saveSelectedOption_Count(mbShowOptionCount);
					appBase.saveSelectedOption_Counter(miOptionCounter);
					appBase.saveSelectedOption_Overwrite(mbShowOptionOverwrite);
					appBase.saveSelectedOptionRating_Date(mbShowRating_Date);
					appBase.saveSelectedOptionRating_Date_From(mdtDateStart);
					appBase.saveSelectedOptionRating_Date_To(mdtDateEnde);

					//選択処理を実行します。
					saveSelectedOptions();

					dialog.dismiss();

				}
			})
			.setNegativeButton(appBase.getDBText("text_confirm_no", getResources().getString(R.string.text_confirm_no)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();

		// Tapping the count field switches to max mode and opens the keyboard.
		countImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appBase.writeAndShowLog(0, TAG, "setOnClickListener()");
				checkBox_Selected_All.setChecked(false);
				checkBox_Max_Images.setChecked(true);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(countImages, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		countImages.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				appBase.writeAndShowLog(0, TAG, "onEditorAction(); keyCode = " + keyCode + " event = " + ((event == null) ? "null" : event));
				//キーボードEnterならば
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				} else {
					return false;
				}
			}
		});

	}

	//選択中の画像のパスの一覧を保存します。
	private boolean saveSelectedImageList(){
		boolean isSaved = true;
		int iIndex = 0;
		boolean isChecked = false;
		ArrayList<String> selectedImages = new ArrayList<String>();
		Photo media;

		for(iIndex = 0; iIndex < this.imageList.size(); ++iIndex){
			media = this.imageList.get(iIndex);
			isChecked = media.getCheckFlg();

			if(isChecked){
				//チェックされている場合
				selectedImages.add(getURI(media));
			}
		}

		appBase.setSelectImageList(selectedImages);

		LogUtil.d(TAG, "saveSelectedImageList();selectedImageList.size(): " + selectedImages.size());
		LogUtil.d(TAG, "saveSelectedImageList();appBase.getSelectImageList().size(): " + appBase.getSelectImageList().size());

		return isSaved;
	}

	//日付配置の場合に、日付ラベルと余白を挟んだ表示用の一覧を作成します(3列)。
	private ArrayList<Photo> getCalendarImageList(ArrayList<Photo> incomingImageList){
		int iIndex = 0;
		int iLayIndex = 0;
		ArrayList<Photo> calendarImageList = new ArrayList<Photo>();

		String previousDate = "";
		String photoDate = "";
		Photo photo;

		for(iIndex = 0; iIndex < incomingImageList.size(); ++iIndex){
			photo = incomingImageList.get(iIndex);
			previousDate = null;
			iLayIndex = (iIndex - 1);
			if(iLayIndex >= 0){
				//比較のために日付文字列形式にします。
				previousDate = DateFormatConvert.convertDateToString(incomingImageList.get(iLayIndex).getFileDate(), this);
			}

			//日付文字列形式にします。
			photoDate = DateFormatConvert.convertDateToString(photo.getFileDate(), this);

			// A header row starts whenever a photo's formatted date differs from the previous
			// photo's, and always for the first photo, where previousDate stays null. Grouping goes
			// by the date string only, so two runs of the same day split by another day get two
			// headers.
			if(previousDate == null || false == previousDate.equals(photoDate)){
				//日付が変わった場合には、行の残りを余白で埋めてから日付ラベルの行を追加します。
				for(iLayIndex = calendarImageList.size() % 3; iLayIndex < 3 && iLayIndex % 3 != 0; ++iLayIndex){
					calendarImageList.add(new FillerPhoto(null, 100));
				}

				previousDate = photoDate;

				calendarImageList.add(new FillerPhoto(previousDate, 40));//日付ラベル
				calendarImageList.add(new FillerPhoto(null, 40));//余白
				calendarImageList.add(new FillerPhoto(null, 40));//余白
			}

			calendarImageList.add(photo);//画像
		}

		return calendarImageList;

	}


	/*
	 * レイアウトの状態に合わせて、画面を構築します。
	 */
	private void setLayoutView(){
		setFooter(false);

		Log.i(TAG, "setLayoutView();this.layoutType: " + this.layoutType);

		if(layoutType == LAYOUT_TYPE_CALENDAR){
			// ビューをセット
			findViewById(R.id.base_scrollview).setVisibility(View.VISIBLE);

			setHeaderTitleText(appBase.getDBText("title_date", getResources().getString(R.string.title_date)));
			setHeaderBackButtonVisibility(false);

			//日付で配置するレイアウトに画像一覧を調整します。
			ArrayList<Photo> incomingDateImageList = getCalendarImageList(this.imageList);

			CalendarListView calendarListView = new CalendarListView(this);

			ExGridView gridView = calendarListView.getGridView();
			gridView.setItemList(incomingDateImageList);
			// The saved position is applied first. A jump id then overrides it.
			gridView.setSelection(grid_pos_calendar);
			gridView.setOnScrollListener(this);
			calendarListView.add();

			btn_Top_Left.setEnabled(false);
			btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
			btn_Top_Right.setEnabled(false);
			btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
			btn_Bottom_Left.setEnabled(true);
			btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));

			//アップロードのボタンは選択されている場合に限り有効にします。
			btn_Bottom_Right.setEnabled((numOfChecked == 0)?false:true);
			btn_Bottom_Right.setTextColor((numOfChecked == 0)?getApplication().getResources().getColor(R.color.light_gray):getApplication().getResources().getColor(R.color.white));

			gridView.setAdapter(new LibraryImageAdapter(incomingDateImageList));

			//ズーム表示・正方形表示の設定をします。
			appBase.setIsZoomView(true);
			appBase.setIsSquareView(true);

			//指定された画像IDがある場合、その画像の位置までスクロールします。
			if(jumpToImageID > 0){
				int index = 0;
				int jumpIndex = 0;
				// Fillers are skipped so only a real photo id can match. With no match the grid
				// goes to position 0.
				for(Photo photo : incomingDateImageList){
					if (!(photo instanceof FillerPhoto) && photo.getId() == jumpToImageID) {
						jumpIndex = index;
					}
					index++;
				}
				gridView.setSelection(jumpIndex);
			}
		}else if(layoutType == LAYOUT_TYPE_ALBUM_LIST){
			// ビューをセット
			findViewById(R.id.base_scrollview).setVisibility(View.VISIBLE);

			setHeaderTitleText(appBase.getDBText("title_album_top", getResources().getString(R.string.title_album_top)));
			setHeaderBackButtonVisibility(false);

			setFooter(true);

			//画像ごとの親フォルダの一覧を作成し、重複を除いたアルバムの一覧を作成します。
			ArrayList<String> allPathList = getAllURI(imageList);
			ArrayList<String> albumPathList = getAllParentDirPath(allPathList);//全アルバム（重複あり）

			ArrayList<String> mergedPathList = merge(albumPathList);//全アルバム（重複無し）

			//アルバムごとに、代表とする最初の画像のインデックスを保持します。(Key:アルバムのパス／Value:画像のインデックス)
			Map<String,Integer> thumbNailURIMap = new HashMap<String,Integer>();
			int iIndex = 0;
			for(iIndex = 0; iIndex < imageList.size(); ++iIndex){
				String parent = getParentDirPath(imageList.get(iIndex));
				if(thumbNailURIMap.get(parent) == null){
					thumbNailURIMap.put(parent, iIndex);
				}
			}

			for(String parent : mergedPathList){
				AlbumListView layoutAlbumList = new AlbumListView(this);

				final int listPos = thumbNailURIMap.get(parent);

				//代表の画像をサムネイルに表示します。
				showAlbumTopThumbnail(layoutAlbumList.getImageView(), imageList.get(listPos));
				String name = (new File(parent)).getName();
				layoutAlbumList.setDirLabelText(name);
				layoutAlbumList.setImageCountLabelText(getImageCountText(parent, albumPathList));
				layoutAlbumList.setPathLabelText(parent);
				layoutAlbumList.add();
			}

			grid_pos_album = -1;

			//選択画像の件数に応じてフッターボタンを設定します。
			btn_Top_Left.setEnabled(true);
			btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
			// For the album list, the upload button's state here uses numOfChecked and overrides
			// the numOfAllChecked state set by setFooter.
			btn_Top_Right.setEnabled((numOfChecked == 0) ? false : true);
			btn_Top_Right.setTextColor((numOfChecked == 0) ? getApplication().getResources().getColor(R.color.light_gray) : getApplication().getResources().getColor(R.color.white));

			//選択画像ラベル表示
			setSelectedImageCount(numOfChecked);
			appBase.setIsZoomView(false);
			appBase.setIsSquareView(true);
		}else if(layoutType == LAYOUT_TYPE_ALBUM_DETAIL){
			// ビューをセット
			findViewById(R.id.base_scrollview).setVisibility(View.INVISIBLE);

			// The title is the last path segment of the folder.
			setHeaderTitleText(new File(selectedAlbumURI).getName());
			setHeaderBackButtonVisibility(true);

			ArrayList<Photo> selectedAlbumImageList = getAlbumPhotoList(selectedAlbumURI, this.imageList);
			AlbumDetailView albumDetailView = new AlbumDetailView(this);

			ExGridView gridView = albumDetailView.getGridView();
			gridView.setItemList(selectedAlbumImageList);
			gridView.setSelection(grid_pos_album);
			gridView.setOnScrollListener(this);
			albumDetailView.add();

			btn_Top_Left.setEnabled(false);
			btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
			btn_Top_Right.setEnabled(false);
			btn_Top_Right.setTextColor(getApplication().getResources().getColor(R.color.light_gray));
			btn_Bottom_Left.setEnabled(true);
			btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
			btn_Bottom_Right.setEnabled((numOfChecked == 0)?false:true);
			btn_Bottom_Right.setTextColor((numOfChecked == 0)?getApplication().getResources().getColor(R.color.light_gray):getApplication().getResources().getColor(R.color.white));

			//アダプタを割り当てます。
			gridView.setAdapter(new LibraryImageAdapter(selectedAlbumImageList));

			//ズーム表示・正方形表示の設定をします。
			appBase.setIsZoomView(true);
			appBase.setIsSquareView(true);

			//指定された画像IDがある場合、その画像の位置までスクロールします。
			if(jumpToImageID > 0){
				int index = 0;
				int jumpIndex = 0;
				// Album detail has no fillers, so any photo can match. With no match the grid goes
				// to position 0.
				for(Photo photo : selectedAlbumImageList){
					if(photo.getId() == jumpToImageID) {
						jumpIndex = index;
					}
					index++;
				}
				gridView.setSelection(jumpIndex);
			}

		}
	}

	//UIのヘッダー部分の属性を設定します。
	private void setHeaderTitleText(String text) {
		((TextView)findViewById(R.id.title_root)).setText(text);
		//設定された文字列を保持しておきます。
		titleText = text;
	}

	//UIのヘッダー部分の属性を設定します。
	private void setHeaderBackButtonVisibility(boolean visible) {
		//戻るボタンの表示を切り替えます。
		View backButtonView = findViewById(R.id.button_back);
		// The back button is shown only in album detail, where backButtonEvent returns to the
		// list.
		backButtonView.setVisibility((visible)?View.VISIBLE:View.INVISIBLE);
	}

	//フッターのレイアウトを設定します。
	private void setFooter(boolean isAlbumList){
		Log.i(TAG, "setFooter(" + isAlbumList + ")");

		// isAlbumList true means the album list: two buttons, date and upload. Otherwise there are four.
		if(isAlbumList){
			//アルバム一覧の場合には、日付・アップロードの2ボタンを表示します。
			Drawable top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_calendar);
			btn_Top_Left.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			btn_Top_Left.setText(appBase.getDBText("button_calendar", getResources().getString(R.string.button_calendar)));
			btn_Top_Left.setTag("date");
			btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
			top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_upload);
			btn_Top_Right.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			btn_Top_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));
			btn_Top_Right.setTag("send");

			btn_Top_Left.setEnabled(true);
			btn_Top_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
			// Upload is enabled from the saved list's size at load time.
			btn_Top_Right.setEnabled((numOfAllChecked == 0)?false:true);
			btn_Top_Right.setTextColor((numOfAllChecked == 0)?getApplication().getResources().getColor(R.color.light_gray):getApplication().getResources().getColor(R.color.white));

			ViewGroup vg = (ViewGroup)findViewById(R.id.footer_drawarea);
			vg.removeAllViews();
			if(4 <= this.footerItemList.size()){
				vg.addView(this.footerItemList.get(0));
				vg.addView(this.footerItemList.get(1));
			}
		}else{
			//画像一覧の場合には、解除・選択・日付(またはアルバム)・アップロードの4ボタンを表示します。
			Drawable top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_deselected);
			btn_Top_Left.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			btn_Top_Left.setText(appBase.getDBText("button_deselect", getResources().getString(R.string.button_deselect)));
			btn_Top_Left.setTag("deselect");
			top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_selected);
			btn_Top_Right.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			btn_Top_Right.setText(appBase.getDBText("button_select", getResources().getString(R.string.button_select)));
			btn_Top_Right.setTag("select");
			if(layoutType == LAYOUT_TYPE_CALENDAR){
				top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_album);
				btn_Bottom_Left.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
				btn_Bottom_Left.setText(appBase.getDBText("button_album", getResources().getString(R.string.button_album)));
				btn_Bottom_Left.setTag("album");
				btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
			}else{
				top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_calendar);
				btn_Bottom_Left.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
				btn_Bottom_Left.setText(appBase.getDBText("button_calendar", getResources().getString(R.string.button_calendar)));
				btn_Bottom_Left.setTag("date");
				btn_Bottom_Left.setTextColor(getApplication().getResources().getColor(R.color.white));
			}
			top = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_upload);
			btn_Bottom_Right.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			btn_Bottom_Right.setText(appBase.getDBText("button_upload", getResources().getString(R.string.button_upload)));
			btn_Bottom_Right.setTag("send");

			btn_Bottom_Left.setEnabled(true);
			btn_Bottom_Right.setEnabled((numOfAllChecked == 0)?false:true);
			btn_Bottom_Right.setTextColor((numOfAllChecked == 0)?getApplication().getResources().getColor(R.color.light_gray):getApplication().getResources().getColor(R.color.white));

			ViewGroup vg = (ViewGroup)findViewById(R.id.footer_drawarea);
			vg.removeAllViews();
			if(4 <= this.footerItemList.size()){
				vg.addView(this.footerItemList.get(0));
				vg.addView(this.footerItemList.get(1));
				vg.addView(this.footerItemList.get(2));
				vg.addView(this.footerItemList.get(3));
			}
		}
	}

	/****** アルバム用処理群 ここから ******/
	//渡されたファイルパスからその親フォルダパスを返します。
	//アルバムのphotoを分類する場合に使用します。
	private String getParentDirPath(String path) {
		// Returns the folder of a file path. For example, "/sdcard/DCIM/Camera/a.jpg" gives
		// "/sdcard/DCIM/Camera". The path needs a parent directory, since getParentFile returns
		// null for a bare name.
		File file = new File(path);
		return file.getParentFile().getAbsolutePath();

	}

	//アルバム関連処理に使用します
	private String getParentDirPath(Photo photo) {
		return getParentDirPath(getURI(photo));
	}


	//渡される画像イメージのパスを取得します(1つ)。
	private String getURI(Photo photo) {
		// Returns null for a photo without thumbnails. Several callers index thumbnail 0 directly
		// instead.
		String result = null;
		PhotoData[] thumbnails = photo.getThumbnails();

		if (thumbnails != null && thumbnails.length > 0) {
			result = thumbnails[0].getUrl();
		}

		return result;
	}

	//渡される画像イメージのパスを取得します(複数)。
	private ArrayList<String> getAllURI(ArrayList<Photo> photoList) {
		ArrayList<String> result = new ArrayList<String>();
		for (Photo photo : photoList) {
			result.add(getURI(photo));
		}

		return result;
	}

	//渡されたファイルパスのリストからその親フォルダパスのリストを返します。
	private ArrayList<String> getAllParentDirPath(ArrayList<String> pathList) {
		ArrayList<String> result = new ArrayList<String>();
		for (String path : pathList) {
			result.add(getParentDirPath(path));
		}

		return result;
	}

	//重複を解消します。
	private ArrayList<String> merge(ArrayList<String> pathList) {
		ArrayList<String> result = new ArrayList<String>();
		for (String path : pathList) {
			if (! result.contains(path)) {
				result.add(path);
			}
		}
		return result;
	}

	//アルバムに含まれる画像の枚数の文字列を返します。
	private String getImageCountText(String parent, ArrayList<String> albumPathList) {
		// Counts how often the folder appears among the photos' folders. The plural word is used
		// only above one, so 1 gives "1 " plus the singular text and 5 gives "5 " plus the plural.
		int count = 0;
		for (String path : albumPathList) {
			if (parent.equals(path)) {
				count++;
			}
		}
		String subfix = ((count > 1) ? (" " + appBase.getDBText("images", getResources().getString(R.string.images))) : (" " + appBase.getDBText("image", getResources().getString(R.string.image))));

		return count + subfix;

	}


	//選択されたアルバムに属する画像の一覧を返します(未指定の場合は全画像)。
	private ArrayList<Photo> getAlbumPhotoList(String selectedAlbumURI, ArrayList<Photo> originalList) {
		// Returns a new list, but its Photo objects are shared. A null album yields all photos,
		// and otherwise photos whose folder equals the given path exactly.
		ArrayList<Photo> result = new ArrayList<Photo>();
		if (selectedAlbumURI == null) {
			result.addAll(originalList);
		} else {
			for (Photo photo : originalList) {
				if (selectedAlbumURI.equals(getParentDirPath(photo))) {
					result.add(photo);
				}
			}
		}
		return result;
	}
	//アルバムに属する最初の画像を取得します。
	private Photo getLatestPhoto(String parent, ArrayList<Photo> allPhotoList) {
		// Returns the first photo in list order whose folder matches, or null when none does.
		Photo result = null;

		Iterator<Photo> sIterator = allPhotoList.iterator();
		while(sIterator.hasNext()){
			Photo photo = sIterator.next();

			if (parent.equals(getParentDirPath(photo))) {
				result = photo;
				break;
			}
		}

		return result;
	}

	//代表の画像をアルバム一覧のサムネイルに配置します。
	private void showAlbumTopThumbnail(ThumbnailImageView image, Photo photo) {

		// Thumbnails in the album list keep their aspect ratio whatever the square setting. A
		// cached bitmap is shown directly; otherwise a loader fetches it.
		image.setAdjustViewBounds(true);
		String uri = getURI(photo);

		image.setUrl(uri);
		Bitmap cache = photo.getImageCache();
		if (cache == null)
		{
			if (appBase.getSquareViewModus().equals("square")) {
				LoadLibrarySquareAsync loadLibrarySquareAsync = new LoadLibrarySquareAsync(image, photo, cr, scale, appBase);
				photo.setPreviewed(false);
				image.setImageDrawable(defaultImage);
				loadLibrarySquareAsync.loadLibrarySquareAsync(uri);
			} else {
				LoadLibraryAsync loadLibraryAsync = new LoadLibraryAsync(image, photo, cr, scale, appBase);
				photo.setPreviewed(false);
				image.setImageDrawable(defaultImage);
				loadLibraryAsync.loadLibraryAsync(uri);
			}
		}
		else
		{
			image.setImageBitmap(cache);
			photo.setPreviewed(true);
		}
	}

	/****** アルバム用処理群 ここまで ******/

	public boolean isStoragePermissionGranted() {
		// On API 23 and above, a missing permission triggers a request with code 1 and a false
		// result. The caller learns about a grant later through onRequestPermissionsResult.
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
		} else { //permission is automatically granted on sdk<23 upon installation

			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		//resume tasks needing this permission
		if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
			onResume();
		}
	}

	private void showGalleryAccessPermissionDialog(){
		// The dialog cannot be dismissed without a choice. Both buttons end with exitMain, so
		// opening the app settings also exits the app.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(appBase.getDBText("gallery_permission_title", getResources().getString(R.string.gallery_permission_title)))
				.setMessage(appBase.getDBText("gallery_permission_message", getResources().getString(R.string.gallery_permission_message)))
				.setPositiveButton(appBase.getDBText("gallery_permission_setup_btn", getResources().getString(R.string.gallery_permission_setup_btn)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
						exitMain();
					}
				}).setNegativeButton(appBase.getDBText("gallery_permission_finish_btn", getResources().getString(R.string.gallery_permission_finish_btn)), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						di.dismiss();
						exitMain();
					}
				}).create();

		dialog.setCancelable(false);
		dialog.show();
	}

	public class SortBestRating implements Comparator<Photo>{
		@Override
		public int compare(Photo photo1, Photo photo2) {
			// Higher rating value first. For example, ratings 4 and 2 give 2 - 4 = -2, so the
			// rating of 4 comes first.
			return photo2.getRatingValue() - photo1.getRatingValue();
		}
	}

	public class SortBestOrder implements Comparator<Photo>{
		@Override
		public int compare(Photo photo1, Photo photo2) {
			// Lower rating order first.
			return photo1.getRatingOrder() - photo2.getRatingOrder();
		}
	}

	public class SortGroup implements Comparator<Photo>{
		@Override
		public int compare(Photo photo1, Photo photo2) {
			// Higher rating group first.
			return photo2.getRatingGroup() - photo1.getRatingGroup();
		}
	}

	public class SortGroupOther implements Comparator<Photo>{
		@Override
		public int compare(Photo photo1, Photo photo2) {
			// Lower rating group first.
			return photo1.getRatingGroup() - photo2.getRatingGroup();
		}
	}

	/**
	 * Chains comparators: the first one that tells two photos apart decides, and equal results
	 * fall through to the next.
	 */
	public class SortRating implements Comparator<Photo>{

		private List<Comparator<Photo>> listComparators;

		@SafeVarargs
		public SortRating(Comparator<Photo>... comparators){
			this.listComparators = Arrays.asList(comparators);
		}

		@Override
		public int compare(Photo photo1, Photo photo2) {
			for(Comparator<Photo> comparator : listComparators){
				int result = comparator.compare(photo1, photo2);
				if (result != 0){
					return result;
				}
			}
			return 0;
		}
	}

	//オプションの設定に従って画像を選択します(上限1000枚)。
	private void saveSelectedOptions(){
		boolean isAlreadySelected = false;
		int iCounter = 0;
		ArrayList<String> selectImageList = appBase.getSelectImageList();
		iCounter = selectImageList.size();
		appBase.writeAndShowLog(0, TAG, "saveSelectedOptions();size: " + selectImageList.size() + " - iCounter: " + iCounter);
		if (!mbShowOptionOverwrite) {
			appBase.clearSelectImageList();
			selectImageList = appBase.getSelectImageList();
			iCounter = selectImageList.size();
		}

		if (layoutType == LAYOUT_TYPE_CALENDAR) {
			// This is the field list itself, so the sorts reorder imageList until the onResume at
			// the end reloads it.
			ArrayList<Photo> windowList = imageList;
			int iCount = 0;
			isAlreadySelected = false;
			if (miRatingImages > 0) {
				Collections.sort(windowList, new SortBestOrder());
			}

			//最大数の指定がある場合には、評価順位のある画像を先に選択します。
			if (mbShowOptionCount) {
				Iterator<Photo> sIterator = windowList.iterator();
				while (sIterator.hasNext()) {
					Photo photo = sIterator.next();
					isAlreadySelected = selectImageList.contains(photo.getThumbnails()[0].getUrl());
					if (photo.getRatingOrder() > 0
						&& iCount < miOptionCounter
						&& isAlreadySelected == false
						&& iCounter < 1000) {
						selectImageList.add(getURI(photo));
						photo.getRatingGroup();
						iCount++;
						iCounter++;
					}
				}
			}

			//残りの画像を評価グループ・評価値の順に並べて選択します。
			if (miRatingImages > 0) {
				// The remainder is ordered by group ascending, then by rating value descending.
				Collections.sort(windowList, new SortRating(new SortGroupOther(), new SortBestRating()));
			}

			boolean isOverLimit = false;
			Iterator<Photo> sIterator = windowList.iterator();
			while (sIterator.hasNext()) {
				Photo photo = sIterator.next();

				isAlreadySelected = selectImageList.contains(photo.getThumbnails()[0].getUrl());
				if (isAlreadySelected == true
					|| iCounter >= 1000) {
					continue;
				}

				// All mode takes every photo unless the date filter is on and the photo's date is
				// known and outside the range. Max mode takes photos until the count is reached,
				// and with the filter on it skips out-of-range photos. For example, with a count
				// of 5 and 2 taken in the first pass, 3 more are taken here.
				boolean bSelected = false;
				if (mbShowOptionAll) {
					if (mbShowRating_Date
						&& photo.getFileDate() > 0
						&& (photo.getFileDate() < mdtDateStart.getMillis()
						|| photo.getFileDate() > mdtDateEnde.getMillis())) {
						bSelected = false;
					} else {
						bSelected = true;
					}
				} else if ((mbShowOptionCount
					&& (mbShowRating_Date
					&& photo.getFileDate() > 0
					? (photo.getFileDate() < mdtDateStart.getMillis()
					|| photo.getFileDate() > mdtDateEnde.getMillis()
					|| iCount >= miOptionCounter)
					: iCount >= miOptionCounter))) {
					bSelected = false;
				} else if (mbShowOptionCount) {
					++iCount;
					bSelected = true;
				}

				if (bSelected == true) {
					selectImageList.add(getURI(photo));
					++iCounter;
				}

				if (iCounter >= 1000) {
					isOverLimit = true;
				}
			}

			// Reaching 1000 shows an info toast that the limit was hit.
			if (isOverLimit == true) {
				showToastForInfo(ErrorCodeIConstants.INFO_OVER_SELECT);
			}

			appBase.setSelectImageList(selectImageList);
		} else if (layoutType == LAYOUT_TYPE_ALBUM_DETAIL) {
			// Album detail works on a new list of the folder's photos, so sorting leaves
			// imageList's order unchanged.
			ArrayList<Photo> imageList = getAlbumPhotoList(this.selectedAlbumURI, this.imageList);

			if (miRatingImages > 0) {
				Collections.sort(imageList, new SortBestOrder());
			}

			for (Photo media: imageList) {
				Log.i(TAG, "URL:" + media.getThumbnails()[0].getUrl());
				Log.i(TAG, "group:" + media.getRatingGroup() + " order:"+ media.getRatingOrder() + " value:" + media.getRatingValue());
			}
			Log.i(TAG, "*************************************************");

			int iCount = 0;
			//最大数の指定がある場合には、評価順位のある画像を先に選択します。
			if (mbShowOptionCount) {
				Iterator<Photo> sIterator = imageList.iterator();
				while (sIterator.hasNext()) {
					Photo photo = sIterator.next();
					isAlreadySelected = selectImageList.contains(photo.getThumbnails()[0].getUrl());
					if (photo.getRatingOrder() > 0
						&& iCount < miOptionCounter
						&& isAlreadySelected == false
						&& iCounter < 1000) {
						selectImageList.add(getURI(photo));
						Log.i(TAG, "URL:" + getURI(photo));
						photo.getRatingGroup();
						iCount++;
						iCounter++;
					}
				}
			}
			Log.i(TAG, "iCounter:" + iCounter);
			Log.i(TAG, "*************************************************");

			//残りの画像を評価グループ・評価値の順に並べて選択します。
			if (miRatingImages > 0) {
				Collections.sort(imageList, new SortRating(new SortGroupOther(), new SortBestRating()));
			}
			for (Photo media: imageList) {
				Log.i(TAG, "URL:" + media.getThumbnails()[0].getUrl());
				Log.i(TAG, "group:" + media.getRatingGroup() + " order:"+ media.getRatingOrder() + " value:" + media.getRatingValue());
			}

			boolean isOverLimit = false;
			Iterator<Photo> sIterator = imageList.iterator();
			while (sIterator.hasNext()) {
				Photo photo = sIterator.next();

				isAlreadySelected = selectImageList.contains(photo.getThumbnails()[0].getUrl());
				// Same rules as the date layout, written as one guarded block instead of a
				// continue.
				if (isAlreadySelected == false
					&& iCounter < 1000) {
					boolean bSelected = false;
					if (mbShowOptionAll) {
						if (mbShowRating_Date
							&& photo.getFileDate() > 0
							&& (photo.getFileDate() < mdtDateStart.getMillis()
							|| photo.getFileDate() > mdtDateEnde.getMillis())) {
							bSelected = false;
						} else {
							bSelected = true;
						}
					} else if ((mbShowOptionCount
						&& (mbShowRating_Date
						&& photo.getFileDate() > 0
						? (photo.getFileDate() < mdtDateStart.getMillis()
						|| photo.getFileDate() > mdtDateEnde.getMillis()
						|| iCount >= miOptionCounter)
						: iCount >= miOptionCounter))) {
						// As in the date layout, "max" skips a photo outside the date range.
						bSelected = false;
					} else if (mbShowOptionCount) {
						++iCount;
						bSelected = true;
					}

					if (bSelected == true) {
						selectImageList.add(getURI(photo));
						++iCounter;
					}
				}

				if (iCounter >= 1000) {
					isOverLimit = true;
				}
			}

			if (isOverLimit == true) {
				showToastForInfo(ErrorCodeIConstants.INFO_OVER_SELECT);
			}

			appBase.setSelectImageList(selectImageList);
		}

		appBase.writeAndShowLog(0, TAG, "onClick();size: " + selectImageList.size());

		// The reload flags the photos from the updated list and rebuilds the screen with the new
		// ticks.
		onResume();
	}
}
