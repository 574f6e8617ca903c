package sh.android.wifi.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.android.wifi.ActivityBase;
import sh.android.wifi.R;
import sh.android.wifi.database.DatabaseHandler;
import sh.android.wifi.utility.RealPathUtil;

/**
 * Imports images shared from other apps.
 * 
 * There are two import options to import images from other apps. With the option
 * "single image" the user can import one image. With the option "multiple
 * images" the user can import several images in one time; the list holds
 * up to 1000 images.
 *
 */
public class ImportImagesActivity extends ActivityBase{
	
	private final String TAG = getClass().getSimpleName().toString();
	private ProgressBar progressBarStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appBase.writeAndShowLog(0, TAG, "onCreate()");

		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_start);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		// create instance of DatabaseHandler
		new DatabaseHandler(getApplicationContext());
		
        TextView tvCorporation = (TextView) findViewById(R.id.textViewStartCorporation);
        TextView tvAppName = (TextView) findViewById(R.id.textViewAppName);    
        TextView tvAppVersion = (TextView) findViewById(R.id.textViewAppVersion);
        
        tvCorporation.setText(appBase.getDBText ("text_corporation", getResources().getString(R.string.text_corporation)));
        tvCorporation.setGravity(Gravity.CENTER);
        
        tvAppName.setText(appBase.getDBText("app_name", getResources().getString(R.string.app_name)));
        tvAppName.setGravity(Gravity.CENTER);
        
        // If the lookup of our own package fails, the version label keeps its layout text and
        // gravity.
        try {
			PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			tvAppVersion.setText (appBase.getDBText ("text_version", getResources().getString(R.string.text_version)) + " " + version);
			tvAppVersion.setGravity(Gravity.CENTER);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		progressBarStart = (ProgressBar) findViewById(R.id.progressBarStart);
		progressBarStart.setIndeterminate(true);
		progressBarStart.setProgress(0);
		
		// This runs on every launch, including plain starts, before the intent is dispatched. Each
		// run replaces the log file with a fresh header and an empty LOG array.
		createToLogFile();

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// A share whose type is not under image/, such as a mixed selection, goes to the default
		// view and imports nothing.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			} else {
				showDefaultView();
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images being sent
			} else {
				showDefaultView();
			}
		} else {
			// Handle other intents, such as being started from the home screen
			showDefaultView();
		}
	}

	/**
	 * a shared single image will be saved in the array selectImageList
	 *
	 * @param intent
	 */
	void handleSendImage(Intent intent) {

		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String mediaFilePath = RealPathUtil.getFilePath(this, imageUri);
			
			// A URI without an authority has nothing to open through the content resolver, so it
			// is dropped.
			if (mediaFilePath == null && imageUri.getAuthority() != null) {
				// if there is no file path we decode the bitmap and store it as a new image to get a file path
				InputStream inputStream = null;
				try {
					inputStream = getApplicationContext()
							.getContentResolver()
							.openInputStream(imageUri);
					// The copy is made from a decoded bitmap, so it is a new file rather than the
					// original, and EXIF data does not carry over.
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

					// A stream that is no image decodes to null and, like a failed copy, leaves no
					// path.
					if (bitmap != null) {
						Uri uri = writeToTempImageAndGetPathUri(getApplicationContext(), bitmap);
						if (uri != null) {
							mediaFilePath = RealPathUtil.getFilePath(this, uri);
						}
					}
				} 
				catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (mediaFilePath != null) {
				addSelectedImage(mediaFilePath);
			} else {
				showDefaultView();
			}
		}
		else {
			showDefaultView();
		}
	}

	/**	
	 * shared multiple images will be saved in an array
	 * after that the user can select theses images he or she want to use 
	 *
	 * @param intent
	 */
	void handleSendMultipleImages(Intent intent) {

		// Each URI goes through the same path lookup and MediaStore fallback as a single image.
		// The order of the share is kept.
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		ArrayList<String> selectImageList = new ArrayList<>();

		if (imageUris != null) {

			for (int i = 0; i < imageUris.size(); i++) {
				String mediaFilePath = RealPathUtil.getFilePath(this, imageUris.get(i));
				
				if (mediaFilePath == null && imageUris.get(i).getAuthority() != null) {
					// if there is no file path we decode the bitmap and store it as a new image to get a file path
					InputStream inputStream = null;
					try {
						inputStream = getApplicationContext()
								.getContentResolver()
								.openInputStream(imageUris.get(i));
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

						if (bitmap != null) {
							Uri uri = writeToTempImageAndGetPathUri(getApplicationContext(), bitmap);
							if (uri != null) {
								mediaFilePath = RealPathUtil.getFilePath(this, uri);
							}
						}
					} 
					catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				if (mediaFilePath != null){
					selectImageList.add(mediaFilePath);
				}
			}
			
			if (selectImageList.size() > 0) {
				addSelectedImages(selectImageList);
			} else {
				showDefaultView();
			}
		}
		else {
			showDefaultView();
		}
	}

	/**
	 * create a temporary image and use it to get the uri
	 * 
	 * @param inContext interface to global Context
	 * @param inImage temporary image
	 * @return uri of temporary image, or null when insertImage could not store it
	 */
	private Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {

		Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
		// Three y letters still print the full year, so the title is the GMT time as year, month,
		// day, '_', hour, minute, second. Two images saved in the same second get the same title.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd_HHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String sCurrentTime = sdf.format(date);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		// insertImage stores the bitmap as a new gallery entry, or returns null when it cannot. The
		// returned content URI is then resolved to a file path by the caller.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, sCurrentTime, null);
		return path != null ? Uri.parse(path) : null;
	}

	/**
	 * add a selected image into the list and switch to activity SelectedImagesListActivity
	 *
	 * @param uri the file path of a selected image
	 */
	private void addSelectedImage (String uri) {
		ArrayList<String> selectImageList = appBase.getSelectImageList();
		int count = selectImageList.size();
		
		boolean itemExists = false;			
		if (count > 0) {
			for (String lLisItem : selectImageList) {
				if (uri.equals(lLisItem)) {
					itemExists = true;
				}
			}
		}

		if (!itemExists) {
			// Duplicates and a list already at 1000 are ignored. The next view is shown either
			// way, as for multiple images.
			if (count < 1000) {
				selectImageList.add(uri);
				appBase.setSelectImageList(selectImageList);
			}
		}
		showNextView();
	}

	/**
	 * add selected images into the list and switch to activity SelectedImagesListActivity
	 *
	 * @param uriList the file paths of selected images
	 */
	private void addSelectedImages (ArrayList<String> uriList) {

		ArrayList<String> selectImageList = appBase.getSelectImageList();
		// count grows as paths are added, so the cap holds across the loop. With 998 stored and 5
		// new paths, only 2 go in.
		int count = selectImageList.size();

		if (count > 0) {	
			for (String nIntentItem : uriList) {
				boolean itemExists = false;
				for (int i = 0; i < selectImageList.size(); i++) {
					if (nIntentItem.equals(selectImageList.get(i))) {
						itemExists = true;
					}
				}
				if (!itemExists) {
					if (count < 1000) {
						selectImageList.add(nIntentItem);
						count++;
					}
				}
			}
		}
		else {
			for (String nIntentItem : uriList) {
				if (count < 1000) {
					selectImageList.add(nIntentItem);
					count++;
				}
			}
		}
		// The next view is shown even when every path was a duplicate or the list was full.
		appBase.setSelectImageList(selectImageList);
		showNextView();
	}

	private void showDefaultView() {
		Intent intent = new Intent(this, InfoActivity.class);
		if (appBase.getShowInfo()){
			intent = new Intent(this, SelectImageListActivity.class);
		}

		intent.putExtra("application_start", true);
		startActivity(intent);
		// finish() keeps this start screen out of the back stack.
		finish();
	}
	
	private void showNextView() {
		Intent intent = new Intent(this, SelectedImagesListActivity.class);
		startActivity(intent);
		finish();
	}
	
	/*
	 * create instance of the log file and write app information to the log file
	 */
	public void createToLogFile() {
		
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + appBase.LOGFILEPATH);
		dir.mkdirs();
		
		File file = new File(dir, appBase.LOGFILENAMEJSON);	
		JSONObject data = new JSONObject();
		JSONObject build = new JSONObject();
		try {		
			try {
				PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
				// The value stored under this key is versionName, not versionCode.
				data.put("APP_VERSION_CODE", info.versionName);
			} 
			catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			data.put("PHONE_MODEL", Build.MODEL);
			data.put("ANDROID_VERSION", Build.VERSION.RELEASE);
			data.put("ANDROID_SDK", Build.VERSION.SDK_INT);
			// Battery and memory are stored as strings with their unit, for example "90 %" and
			// "1536 MB".
			data.put("BATTERY", getBatteryLevel() + " %");
			data.put("MEMORY", getAvailMemorySize() + " MB");
			
			build.put("BRAND", Build.BRAND);
			build.put("DEVICE", Build.DEVICE);
			build.put("DISPLAY", Build.DISPLAY);
			build.put("FINGERPRINT", Build.FINGERPRINT);
			build.put("ID", Build.ID);
			build.put("MANUFACTURER", Build.MANUFACTURER);
			build.put("MODEL", Build.MODEL);
			build.put("PRODUCT", Build.PRODUCT);
			build.put("SERIAL", Build.SERIAL);
			build.put("TIME", Build.TIME);
			data.put("BUILD", build);
			
			JSONArray log = new JSONArray();
			data.put("LOG", log);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		FileWriter fileWriter;
		try {
			// FileWriter without the append flag truncates the file, so any earlier log content is
			// lost here.
			fileWriter = new FileWriter(file);
			fileWriter.write(data.toString());
			fileWriter.flush();
			fileWriter.close();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
    /**
     * registerReceiver with a null receiver registers nothing and just returns the sticky battery
     * intent. The level is scaled to percent: level 45 with scale 50 gives 90.
     */
    public int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return Math.round(((float)level / (float)scale) * 100.0f);       
    }
    
    public int getAvailMemorySize() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        // availMem is in bytes; the integer divisions floor it to whole megabytes, so
        // 1,610,612,736 bytes gives 1536.
        long totalAvailableMemory = Math.round(info.availMem / 1024 /  1024);
        return (int) totalAvailableMemory;
    }
}
