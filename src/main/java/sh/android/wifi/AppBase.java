/*
 * Application subclass that holds process-wide state for the app and offers helpers to every
 * screen. In onCreate it opens the private SharedPreferences and stores the instance in static
 * fields, so those steps must run before any save or get method or getContext is used. Settings go
 * to SharedPreferences through matching save and get pairs, while view flags, NFC data and beans
 * live only in memory. Localized texts and ratings come from DatabaseHandler, which the file opens
 * anew on each call, and a JSON device report is written under external storage.
 */
package sh.android.wifi;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.android.wifi.connection.WifiConnection;
import sh.android.wifi.database.DatabaseHandler;
import sh.android.wifi.database.Rating;
import sh.android.wifi.database.Texts;
import sh.android.wifi.image_access_helper.storage_access.StorageAccess;
import sh.android.wifi.image_access_helper.util.DebugUtil;
import sh.android.wifi.image_access_helper.util.LogUtil;
import sh.android.wifi.movie.ActionSettingsBean;
import sh.android.wifi.movie.WifiStartUpCondition;
import sh.android.wifi.nfc.NdefData;
import sh.android.wifi.view.AlbumListViewAnalyze;

public class AppBase extends Application{
	
	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	private static boolean isDebuggable;
	/**
	 * Set to this instance in onCreate; getContext and all the database helpers below depend on
	 * it, and it is null before onCreate runs.
	 */
	private static Context mContext;
	/**
	 * Kept in memory only, so it resets to false each time the process starts, unlike the image
	 * list stored in preferences.
	 */
	private boolean fixSelectImageList   = false;
	private boolean isStartViaNfc       = false;
	private String topActivityHistory   = null;
	/**
	 * Appended directly to the absolute external storage path, which is why it starts with a
	 * slash.
	 */
	public String LOGFILEPATH = "/FujiFilm";
	public String LOGFILENAMEJSON = "OrderITAppLog.json";
	/**
	 * Per-process counter that starts at 0 and is reset only when the process restarts.
	 */
	public int showInfoViewCounter = 0;
	
	private NdefData ndefData;
	private NdefData nfcAuthData;
	private WifiConnection wConnection;
	private WifiStartUpCondition wCondition;
	private ActionSettingsBean actionSettingsBean;
	private SharedPreferences sp;
	
	private boolean bIsZoomView = false;
	private boolean bIsSquareView = false;
	private boolean bEnableSquareView = true;
	
	/**
	 * Maps integer keys to on/off flags; initMapAnalysisAlbumButton can replace the whole map.
	 */
	private Map<Integer, Boolean> mapAnalysisAlbumButton = new HashMap<Integer, Boolean>();
	
	private AsyncTask notificationAsyncTask;
	

	@Override
	public void onCreate() {
		
		// Computed before super.onCreate(), so it is ready before any other startup work.
		isDebuggable = DebugUtil.isDebuggable(getApplicationContext());
		
		LogUtil.i(TAG, "onCreate()");
		super.onCreate();
		
		// Every save and get method below uses sp, so calling one of them before onCreate throws a
		// NullPointerException.
		sp = getSharedPreferences("", MODE_PRIVATE);
		// set WifiConnection
		wConnection = new WifiConnection(getApplicationContext());
		
		// context
		mContext = this;
		// Puts this instance in a static field in the connection package so that code can reach
		// the application without a Context argument.
		sh.android.wifi.connection.WifiIConstants.appBaseCtx = this;
		
	}
	
	
	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated process environments, so stopService cannot
		// rely on this path on a device.
		super.onTerminate();
		stopService();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	
	public void stopService() {
	}
	
	/**
	 * Returns the instance stored in onCreate, or null if onCreate has not run yet.
	 */
	public static Context getContext() {
		return mContext;
	}

	public void setFixSelectImageList(boolean fixSelectList) {
		this.fixSelectImageList = fixSelectList;
	}	
	public boolean getFixSelectImageList() {
		return this.fixSelectImageList;
	}

	
	/**
	 * Not stored in preferences, so the count covers only the current process.
	 */
	public void incrementShowInfoViewCounter() {
		showInfoViewCounter++;
	}
	
	
	public int getShowInfoViewCounter() {
		return showInfoViewCounter;
	}
	
	
	// getter and setter
	public WifiConnection getWifiConnection() {
		return wConnection;
	}
	public boolean isStartViaNfc() {
		return isStartViaNfc;
	}
	public void setStartViaNfc(boolean isStartViaNfc) {
		this.isStartViaNfc = isStartViaNfc;
	}
	/**
	 * NFC auth data and NDEF data are separate slots; both are null until their setter is called.
	 */
	public NdefData getNfcAuthData() {
		return nfcAuthData;
	}
	public void setNfcAuthData(NdefData nfcAuthData) {
		this.nfcAuthData = nfcAuthData;
	}	
	public NdefData getNdefData() {
		return ndefData;
	}
	public void setNdefData(NdefData ndefData) {
		this.ndefData = ndefData;
	}
	public String getTopActivityHistory() {
		return topActivityHistory;
	}
	public void setTopActivityHistory(String topActivityHistory) {
		this.topActivityHistory = topActivityHistory;
	}
	public WifiStartUpCondition getwCondition() {
		return wCondition;
	}
	public void setwCondition(WifiStartUpCondition wCondition) {
		this.wCondition = wCondition;
	}
	/**
	 * Must be set before canSendVideoMIMEType is called, because that method reads its flags
	 * without a null check.
	 */
	public ActionSettingsBean getActionSettingsBean() {
		return actionSettingsBean;
	}
	public void setActionSettingsBean(ActionSettingsBean actionSettingsBean) {
		this.actionSettingsBean = actionSettingsBean;
	}

	
	// select image list
	public ArrayList<String> getSelectImageList() {

		// Reads back the JSON array written by setSelectImageList, taking the "url" field of each
		// object in order; for example [{"url":"a"},{"url":"b"}] gives ["a","b"].
		ArrayList<String> ret = new ArrayList<String>();     

		String s = sp.getString("de.software_house.order_it_mobile.app.select_image", "");
		// An empty stored value, such as the one clearSelectImageList writes, ends as an empty
		// list, either here or through the JSONException caught below.
		if (s != null && s != "") {
			try {
				JSONArray jsIn = new JSONArray(s);
				for (int i = 0; i < jsIn.length(); i++) {
					JSONObject jo = jsIn.getJSONObject(i);
					String uri = jo.getString("url");
					ret.add(uri);
				}   				
			} catch (JSONException e) {
				LogUtil.e(TAG, "getSelectImageList();JSONException: " + e.toString());
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Wraps each string in an object under the key "url", keeping list order, so
	 * getSelectImageList returns the same sequence; value must not be null.
	 */
	public void setSelectImageList(ArrayList<String> value) {

		JSONArray jsOut = null;

		try {

			jsOut = new JSONArray();        		
			for (int i = 0; i < value.size(); ++i) {
				JSONObject jo = new JSONObject();
				jo.put("url", value.get(i));
				jsOut.put(jo);
			}

		} catch (JSONException e) {
			LogUtil.e(TAG, "setSelectImageList();JSONException: " + e.toString());
			e.printStackTrace();
		}

		// An empty string is committed first and then the JSON text; only the second value
		// remains, and each commit blocks until it is written to disk. Every save method below
		// uses the same two-commit pattern.
		sp.edit().putString("de.software_house.order_it_mobile.app.select_image", "").commit(); 
		sp.edit().putString("de.software_house.order_it_mobile.app.select_image", jsOut.toString()).commit();        	

	}
	
	public boolean clearSelectImageList() {
	       
		// Returns true even if the commit fails.
		boolean ret = true;
		sp.edit().putString("de.software_house.order_it_mobile.app.select_image", "").commit();
		return ret;
	}
	
	// select album uri
	public void saveSelectedAlbumURI(String  albumURI) {
		// Passing null removes the key in SharedPreferences, so getSelectedAlbumURI then returns
		// null.
		sp.edit().putString("de.software_house.order_it_mobile.app.select_album_uri", "").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.select_album_uri", albumURI).commit();
	}
	
	public String getSelectedAlbumURI() {
        // An empty or missing value becomes null, so callers only need a null check.
        String ret = sp.getString("de.software_house.order_it_mobile.app.select_album_uri", "");
        
        // control
        if(ret!=null && ret.isEmpty()) ret = null;
        return ret;
    }
	
	// show info
	public void saveShowInfo(boolean value) {
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.show_info", false).commit();
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.show_info", value).commit();
	}
	
	public boolean getShowInfo() {
        // Defaults to false when nothing has been saved.
        boolean ret = sp.getBoolean("de.software_house.order_it_mobile.app.show_info", false);
        return ret;
     }
	
	// viewImages
	public void saveViewImages(String  viewImages) {
		
		sp.edit().putString("de.software_house.order_it_mobile.app.show_images", "").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.show_images", viewImages).commit();
	}
	
	public String getViewImages() {
        // Returns null for both missing and cleared values, so after clearViewImages this returns
        // null.
        String ret = sp.getString("de.software_house.order_it_mobile.app.show_images", "");
        
        // control
        if(ret!=null && ret.isEmpty()) ret = null;
        return ret;
    }
	
	public void clearViewImages() {
		sp.edit().putString("de.software_house.order_it_mobile.app.show_images", "").commit();
	}
	
	public void saveSupportOption(String sVideoSupport) {      
		sp.edit().putString("de.software_house.order_it_mobile.app.video_support_option", "").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.video_support_option", sVideoSupport).commit();
	}

	public String getSupportOption() {
		// When unset or empty, falls back to "0", the value canSendVideoMIMEType treats as not
		// supported.
		String ret = sp.getString("de.software_house.order_it_mobile.app.video_support_option", "");    	
		if (ret != null && ret.isEmpty()) {
			ret = "0";
		}
		return ret;
	}

	
	public void savePlaybackTimeOption(String sMaxPlaybackTime) {      
		sp.edit().putString("de.software_house.order_it_mobile.app.video_playback_time_option", "").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.video_playback_time_option", sMaxPlaybackTime).commit();
	}

	public String getPlaybackTimeOption() {
		// When unset or empty, falls back to the string "90".
		String ret = sp.getString("de.software_house.order_it_mobile.app.video_playback_time_option", "");    	
		if (ret != null && ret.isEmpty()) {
			ret = "90";
		}
		return ret;
	}
	
	
	/**
	 * Decides from the in-memory actionSettingsBean, not from the saved options above. A flag of
	 * "0" gives false; otherwise the video's duration must be known and within the limit, so a
	 * limit of 2 minutes gives 120000 ms, a 90000 ms clip returns true and a 150000 ms clip
	 * returns false.
	 */
	public boolean canSendVideoMIMEType(String sUri) {      
		boolean ret = false;

		String sSupportOption = actionSettingsBean.getLoadableMovieFlag();
		// Uses int arithmetic, so a limit above 35791 minutes overflows.
		int iPlaybackTime = (actionSettingsBean.getMoviePlaybackTime() * 60 * 1000); // 1 minute = 60 seconds, 1 second = 1000 ms
		
		StorageAccess sa = new StorageAccess(this);

		if ("0".equals(sSupportOption)) {
			ret = false;
		} else {
			// check streaming/playtime
			int iDuration = 0;
			try {
				// If reading the duration fails, it stays 0 and the video is treated as not
				// sendable.
				iDuration = sa.getVideoDuration(sUri); // millisecond
			} catch (Exception e) {
				LogUtil.e(TAG, "canSendVideoMIMEType();Exception: " + e.toString());
				e.printStackTrace();
			}
			LogUtil.d(TAG, "[PATH]: " + sUri + "[DURATION]: " + iDuration + " miliseconds");
			// A zero duration means unknown and is rejected even though 0 would pass the limit
			// test.
			if (iDuration != 0) {
				if (iDuration <= iPlaybackTime) {
					ret = true;
				}
			}		
		}

		return ret;
	}
	
	/**
	 * check exist log file
	 * @return boolean
	 */
	public boolean checkLogFileExist(){
		
		// Checks the same path createToLogFile writes to, external storage root plus LOGFILEPATH
		// plus LOGFILENAMEJSON, and creates no folders.
		boolean ret = false;
		
		//data
		 String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
				 								this.LOGFILEPATH + "/" + this.LOGFILENAMEJSON;
				 								
		File f = new File(sPath);
		
		if(f.exists()) ret = true;
		
		return ret;
		
	}

	
	/**
	 * get path log folder
	 * @return
	 */
	public String getLogFolderPath(){
	
		//data
		String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FujiFilm/";
		
		// This path is hard-coded rather than built from LOGFILEPATH, so changing that field does
		// not move this folder. mkdir creates only the last level, its result is not checked, and
		// the path is returned even if creation failed.
		File folder = new File(sPath);
		// create folder
		if(!folder.exists()) folder.mkdir();
		
		
		return sPath;
	}
	
	/**
	 * get IO folder path
	 * @return
	 */
	public String getIOFolderPath(){
		
		// Same folder as getLogFolderPath, returned with a trailing slash so names can be
		// appended.
		String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FujiFilm/";
		
		File folder = new File(sPath);
		// create folder
		if(!folder.exists()) folder.mkdir();
		
		
		return sPath;
	}
	
	/**
	 * get IO folder data path
	 * @return
	 */
	public String getIOFolderDataPath(){
		
		// Calls getIOFolderPath first so the parent exists, because mkdir does not create missing
		// parent folders.
		String sPath = getIOFolderPath() + "data/";
		
		File folder = new File(sPath);
		// create folder
		if(!folder.exists()) folder.mkdir();
		
		
		return sPath;
	}
	
	
	/**
	 * check exist io data
	 * @return
	 */
	public boolean checkIODataExist(){
		
		boolean ret = false;
		
		// Looking up the path creates the IO and data folders as a side effect, even when the file
		// turns out to be missing.
		String sPath = getIOFolderDataPath();
		
		sPath += "AIPLicense.lic";
		
		File f = new File(sPath);
		
		if(f.exists()) ret = true;
		
		return ret;
		
	}
	
	
	/**
	 * write and show log common
	 * @param level 1 = error | otherwise info
	 * @param tag
	 * @param log
	 */
	public void writeAndShowLog(int level, String tag, String log){
		
		// Writes only to logcat, wrapped in asterisks; no file or on-screen message is produced.
		if(level == 1) Log.e(tag, "***** " + log + " *****");
		else Log.i(tag, "***** " + log + " *****");
		
	}
	
	/**
	 * Writes a JSON object with app, device and build details plus an empty LOG array; the file is
	 * rebuilt from scratch on every call.
	 */
	public void createToLogFile(){
		
		// create folder
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ this.LOGFILEPATH
				);
		// mkdirs creates every missing level of the log folder, unlike the mkdir calls in the
		// folder getters.
		f.mkdirs();
		
		File fJsonLog = new File(f, this.LOGFILENAMEJSON);
		
		JSONObject jso_phone 	= new JSONObject();
		JSONObject jso_build	= new JSONObject();
		
		
		
		try{
			
			// get App-Version
			try {
				// The versionName is stored under the APP_VERSION_CODE key; if the package lookup
				// fails, that key is left out and the other fields are still written.
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				jso_phone.put("APP_VERSION_CODE", versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			jso_phone.put("PHONE_MODEL", android.os.Build.MODEL);
			jso_phone.put("ANDROID_VERSION", android.os.Build.VERSION.RELEASE);
			jso_phone.put("ANDROID_SDK", android.os.Build.VERSION.SDK_INT);
			// Units are appended, so BATTERY and MEMORY are stored as strings such as "45 %" and
			// "1536 MB".
			jso_phone.put("BATTERY", this.getBatteryLevel() + " %");
			jso_phone.put("MEMORY", this.getAvailMemorySize() + " MB");
			jso_phone.put("LANGUAGE", getResources().getConfiguration().locale.getLanguage());
			jso_phone.put("COUNTRY", getResources().getConfiguration().locale.getCountry());
			jso_phone.put("LOCALE", getResources().getConfiguration().locale.toString());
			
			jso_build.put("BRAND", android.os.Build.BRAND);
			jso_build.put("DEVICE", android.os.Build.DEVICE);
			jso_build.put("DISPLAY", android.os.Build.DISPLAY);
			jso_build.put("FINGERPRINT", android.os.Build.FINGERPRINT);
			jso_build.put("ID", android.os.Build.ID);
			jso_build.put("MANUFACTURER", android.os.Build.MANUFACTURER);
			jso_build.put("MODEL", android.os.Build.MODEL);
			jso_build.put("PRODUCT", android.os.Build.PRODUCT);
			jso_build.put("SERIAL", android.os.Build.SERIAL);
			jso_build.put("TIME", android.os.Build.TIME);
			
			jso_phone.put("BUILD", jso_build);
			
			// Starts an empty LOG array; entries written earlier are lost because the file is
			// replaced below.
			jso_phone.put("LOG", new JSONArray());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// FileWriter truncates any existing file, try-with-resources closes it, and I/O errors are
		// only printed.
		try (FileWriter file = new FileWriter(fJsonLog)) {
			
			file.write(jso_phone.toString());
			file.flush();
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
	}
	
	
public int getBatteryLevel() {
	    // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
	    // registering anything.
	    Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    int level = batteryIntent.getIntExtra("level", -1);
	    int scale = batteryIntent.getIntExtra("scale", -1);

	    // Converts level and scale to a percentage; for example level 3 with scale 4 gives 75, and
	    // level 45 with scale 100 gives 45.
	    return Math.round(((float)level / scale) * 100.0f);
	}


public int getAvailMemorySize(){
	
	ActivityManager actManager = (ActivityManager) this
	        .getSystemService(Context.ACTIVITY_SERVICE);
	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
	actManager.getMemoryInfo(memInfo);
	
	// Long division drops the remainder, so 1610612736 available bytes becomes 1536 MB.
	return Math.round( (memInfo.availMem / 1024 / 1024 ) );
}


	/**
	 * get Date and Time
	 * @return
	 */
	public String getLogDateTimeString(){
	
		//data
		Date now = new Date();
		// Built on each call with the default locale, giving day.month.year then 24-hour time to
		// the second.
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		
		return sdfDate.format(now);
	}


	/**
	 * check is rtl language
	 * @return
	 */
	public boolean isRTLLanguage(){
	
		//data
		boolean ret = false;
		String sCountry = "";
		
		// An entry in R.array.rtl_languages matches only if it equals the lower-cased language
		// code exactly; the loop keeps scanning after a match.
		sCountry = Locale.getDefault().getLanguage().toLowerCase();
		
		String[] sRTLCountrys = getResources().getStringArray(R.array.rtl_languages);
		
		for (int i = 0; i < sRTLCountrys.length; i++){
			if(sCountry.equals(sRTLCountrys[i]) ) ret = true;
		}
		return ret;
	}


	/**
	 * Looks up sKey first for the full locale string, such as "en_US", then for the language
	 * alone, such as "en", and falls back to sDefault. A result counts only when it is non-null
	 * and its ID is above 0.
	 */
	public String getDBText(String sKey, String sDefault){
	
		//data
		String ret = "";
		DatabaseHandler db = new DatabaseHandler(mContext);
		Texts text;
		
		// get text for region lang
		text = db.getTextByLngName(db.getCountryLng(mContext.getResources().getConfiguration().locale.toString()), sKey);
		if(text != null && text.getID() > 0 ) ret = text.getText();

		// get text for country lang
		if (ret.isEmpty()){
			text = db.getTextByLngName(db.getCountryLng(mContext.getResources().getConfiguration().locale.getLanguage()), sKey);
			if(text != null && text.getID() > 0 ) ret = text.getText();  
		}

		// If neither lookup set ret, it still holds the literal assigned above, so sDefault is
		// returned.
		if (ret == ""){
			ret = sDefault;
		}
		return ret;
	}
	
	/**
	 * Uses the same lookup order as getDBText, then replaces %1..%n with sParam[0..n-1]. For
	 * example, "%1 images in %2" with ["12","Holiday"] becomes "%1 images in Holiday" and then "12
	 * images in Holiday"; sParam must not be null.
	 */
	public String getDBTextWithParam(String sKey, String sDefault, String[] sParam) {
		
		//data
		String ret 	= "";
		String sTmp	= "";
		DatabaseHandler db = new DatabaseHandler(mContext);
		Texts text	= null;
		
		// get text for region lang
		text = db.getTextByLngName(db.getCountryLng(mContext.getResources().getConfiguration().locale.toString()), sKey);
		if(text != null && text.getID() > 0 ) ret = text.getText();

		// get text for country lang
		if (ret.isEmpty()){
			text = db.getTextByLngName(db.getCountryLng(mContext.getResources().getConfiguration().locale.getLanguage()), sKey);
			if(text != null && text.getID() > 0 ) ret = text.getText();  
		}

		if (ret == ""){
			ret = sDefault;
		}
		
		// An empty parameter array returns the text unchanged.
		if ((ret != "") && (sParam.length > 0)) {
			sTmp = ret;
			// replace from the highest index down so "%1" does not hit "%10"
			for (int iIdx=(sParam.length-1); iIdx>=0; iIdx--) {
				ret = sTmp.replace("%" + (iIdx + 1), sParam[iIdx]);
				sTmp = ret;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * save selected option ALL select
	 */
	public void saveSelectedOption_All(boolean bValue) {
		// The first commit writes the key's default (true), matching what getSelectedOption_All
		// returns when the key is unset.
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.selected_all", true).commit();
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.selected_all", bValue).commit();
	}

	public boolean getSelectedOption_All() {
		// Defaults to true, unlike the other selected options, which default to false or 0.
		boolean ret = sp.getBoolean("de.software_house.order_it_mobile.app.selected_all", true);
		return ret;
	}	
	
	/**
	 * save selected option COUNT select
	 */
	public void saveSelectedOption_Count(boolean bValue) {
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.selected_count", false).commit();
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.selected_count", bValue).commit();
	}

	public boolean getSelectedOption_Count() {
		boolean ret = sp.getBoolean("de.software_house.order_it_mobile.app.selected_count", false);
		return ret;
	}
	
	/**
	 * save selected option COUNTER select
	 */
	public void saveSelectedOption_Counter(int iValue) {
		sp.edit().putInt("de.software_house.order_it_mobile.app.selected_counter", 0).commit();
		sp.edit().putInt("de.software_house.order_it_mobile.app.selected_counter", iValue).commit();
	}

	public int getSelectedOption_Counter() {
		int ret = sp.getInt("de.software_house.order_it_mobile.app.selected_counter", 0);
		return ret;
	}	
	
	/**
	 * save selected option OVERWRITE select
	 */
	public void saveSelectedOption_Overwrite(boolean bValue) {
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.selected_overwrite", false).commit();
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.selected_overwrite", bValue).commit();
	}

	public boolean getSelectedOption_Overwrite() {
		boolean ret = sp.getBoolean("de.software_house.order_it_mobile.app.selected_overwrite", false);
		return ret;
	}
	
	/**
	 * save selected option RATING DATE select
	 */
	public void saveSelectedOptionRating_Date(boolean bValue) {
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.rating_date", false).commit();
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.rating_date", bValue).commit();
	}

	public boolean getSelectedOptionRating_Date() {
		boolean ret = sp.getBoolean("de.software_house.order_it_mobile.app.rating_date", false);
		return ret;
	}
	
	/**
	 * save selected option RATING DATE From select
	 */
	public void saveSelectedOptionRating_Date_From(DateTime dValue) {
		sp.edit().putLong("de.software_house.order_it_mobile.app.rating_date_from", 0).commit();
		// Stored as epoch milliseconds from the DateTime; dValue must not be null.
		sp.edit().putLong("de.software_house.order_it_mobile.app.rating_date_from", dValue.getMillis()).commit();
	}

	public long getSelectedOptionRating_Date_From() {
		// Returns 0 when no date has been saved, so callers cannot tell an unset date from the
		// epoch itself.
		long ret = sp.getLong("de.software_house.order_it_mobile.app.rating_date_from", 0); 
	    // Milli Sekunden
		return ret;
	}
	
	/**
	 * save selected option RATING DATE To select
	 */
	public void saveSelectedOptionRating_Date_To(DateTime dValue) {
		sp.edit().putLong("de.software_house.order_it_mobile.app.rating_date_to", 0).commit();
		sp.edit().putLong("de.software_house.order_it_mobile.app.rating_date_to", dValue.getMillis()).commit();
	}

	public long getSelectedOptionRating_Date_To() {
		long ret = sp.getLong("de.software_house.order_it_mobile.app.rating_date_to", 0);
		return ret;
	}	
	
	/**
	 * save WiFi Connections Options MyAddress
	 */
	public void saveWiFiConnectionMyAddress(String sValue) {
		// The first commit writes the same built-in default that getWiFiConnectionMyAddress
		// returns.
		sp.edit().putString("de.software_house.order_it_mobile.app.myaddress", "172.19.0.2").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.myaddress", sValue).commit();
	}

	public String getWiFiConnectionMyAddress() {
		// Returns the built-in default until a value is saved.
		String ret = sp.getString("de.software_house.order_it_mobile.app.myaddress", "172.19.0.2");
		return ret;
	}	
	
	/**
	 * save WiFi Connections Options AddressMaskLen
	 */
	public void saveWiFiConnectionMyMaskLen(int iValue) {
		sp.edit().putInt("de.software_house.order_it_mobile.app.mymasklen", 24).commit();
		sp.edit().putInt("de.software_house.order_it_mobile.app.mymasklen", iValue).commit();
	}

	public int getWiFiConnectionMyMaskLen() {
		// Defaults to a prefix length of 24 when unset.
		int ret = sp.getInt("de.software_house.order_it_mobile.app.mymasklen", 24);
		return ret;
	}	
	
	/**
	 * save WiFi Connections Options HostAddress
	 */
	public void saveWiFiConnectionHostAddress(String sValue) {
		sp.edit().putString("de.software_house.order_it_mobile.app.hostaddress", "172.19.0.1").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.hostaddress", sValue).commit();
	}

	public String getWiFiConnectionHostAddress() {
		String ret = sp.getString("de.software_house.order_it_mobile.app.hostaddress", "172.19.0.1");
		return ret;
	}	
	
	/**
	 * save WiFi Connections Options SocketPort
	 */
	public void saveWiFiConnectionSocketPort(int iValue) {
		sp.edit().putInt("de.software_house.order_it_mobile.app.socketport", 1234).commit();
		sp.edit().putInt("de.software_house.order_it_mobile.app.socketport", iValue).commit();
	}

	public int getWiFiConnectionSocketPort() {
		// Returns the built-in default port until a value is saved.
		int ret = sp.getInt("de.software_house.order_it_mobile.app.socketport", 1234);
		return ret;
	}	
	
	/**
	 * save Image View Modus
	 */
	public void saveImageViewModus(String sValue) {
		sp.edit().putString("de.software_house.order_it_mobile.app.imageview", "normal").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.imageview", sValue).commit();
	}

	public String getImageViewModus() {
		// Defaults to "normal" when unset; the square view mode below uses the same default.
		String ret = sp.getString("de.software_house.order_it_mobile.app.imageview", "normal");
		return ret;
	}
	
	/**
	 * save Square View Modus
	 */
	public void saveSquareViewModus(String sValue) {
		sp.edit().putString("de.software_house.order_it_mobile.app.squareview", "normal").commit();
		sp.edit().putString("de.software_house.order_it_mobile.app.squareview", sValue).commit();
	}

	public String getSquareViewModus() {
		String ret = sp.getString("de.software_house.order_it_mobile.app.squareview", "normal");
		return ret;
	}
	
	/**
	 * save WiFi AirPlaneMode
	 */
	public void saveWiFiAirPlaneMode(boolean bValue) {
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.airplanemode", false).commit();
		sp.edit().putBoolean("de.software_house.order_it_mobile.app.airplanemode", bValue).commit();
	}

	public boolean getWiFiAirPlaneMode() {
		// This is only a stored preference; checkAirPlaneMode reads the real system setting
		// instead.
		boolean ret = sp.getBoolean("de.software_house.order_it_mobile.app.airplanemode", false);
		return ret;
	}	
	
	
	/**
	 * check rating exist
	 * @param iImageID
	 * @return
	 */
	public boolean checkRatingExist(long iImageID){

		//data
		boolean ret = false;

		DatabaseHandler db = new DatabaseHandler(mContext);
		
		// check rating exist
		if(db.checkRatingExist(iImageID) == 1) ret = true;

		return ret;
	}

	/**
	 * add rating to store
	 * @param c
	 */
	public void addRating(Rating c){

		// Opens a new DatabaseHandler on mContext for each call, as do the other rating helpers.
		DatabaseHandler db = new DatabaseHandler(mContext);
		// Adding rating to db
		db.addRating(c);

	}
	
	/**
	 * get DB all ratings
	 * 
	 * @return
	 */
	public List<Rating> getDBAllRatings(){
	
		//data
		List<Rating> ret = new ArrayList<Rating>();
		DatabaseHandler db = new DatabaseHandler(mContext);
		
		// The empty list created above is replaced by whatever the database returns.
		ret = db.getAllRatings();

		return ret;
	}	

	/**
	 * save rating list
	 * @param Rating list
	 */
	public void saveRatingList(List<Rating> liRat){

		// Deletes the list's rows before adding them, so saving replaces the stored entries;
		// saveAddRatingList only adds.
		DatabaseHandler db = new DatabaseHandler(mContext);

		// Delete rows of the list
		db.deleteRatingList(liRat);   

		// Adding Rows
		db.addRatingList(liRat);

	}
	
	/**
	 * save add rating list
	 * @param Rating list
	 */
	public void saveAddRatingList(List<Rating> liRat){

		// Adds without deleting first, unlike saveRatingList.
		DatabaseHandler db = new DatabaseHandler(mContext);

		// Adding Rows
		db.addRatingList(liRat);

	}	

	
	/**
	 * convert rating value to star value
	 * @param iRating
	 * @return
	 */
	public int convertRatingToStarValue(int iRating){	
	
		//data
		int ret = 0;
		
		// control
		if(iRating > 0 && iRating <= 10) ret = AppIConstants.CONST_MAP_RATING.get(iRating);
		
		
		// Ratings outside 1..10 return 0 without reading the map; ratings in range return the
		// value mapped in AppIConstants.CONST_MAP_RATING.
		return ret;
	}
	
	
	/**
	 * get rating star from value
	 * @param iValue
	 * @return
	 */
	public int getRatingStarFromValue(int iValue){
		
		//data
		int ret = 0;

	    // Reverse lookup over the same map: the value is unboxed and compared as a number, the
	    // last matching key in iteration order wins, and no match returns 0.
	    for (Map.Entry<Integer, Integer> entry : AppIConstants.CONST_MAP_RATING.entrySet()) {
	        
	    	if(entry.getValue() == iValue) ret = entry.getKey();
	    	
	    }
	    
	    return ret;
	}	
	
	/**
	 * show rating ready info
	 * @param ali
	 */
	public void showRatingReadyInfo(AlbumListViewAnalyze ali){

		//data
		String 	sAlbumname 	= ali.getAlbumName();
		String 	sCountImage	= String.valueOf(ali.getAlbumCntImages());
		// The image count fills %1 and the album name fills %2 in the text looked up below.
		String[] sAlbumInfo = new String[] {sCountImage,sAlbumname}; 

		// infotext for analyze
		String sInfoText = getDBTextWithParam("analyze_info_ready" 
											, getResources().getString(R.string.analyze_info_ready)
											, sAlbumInfo);

		// show
		Toast.makeText(getApplicationContext(), sInfoText, Toast.LENGTH_LONG).show();
	}
	
	public boolean checkCreateRatingFile() { return false; }
	
	/**
	 * getter setter for IsZoomView
	 */
	public boolean checkIsZoomView() {
		// The view flags are kept in memory only; zoom and square view start false, and square
		// view starts enabled.
		return bIsZoomView;
	}
	public void setIsZoomView(boolean value) {
		bIsZoomView = value;
	}

	/**
	 * getter setter for IsSquareView
	 */
	public boolean checkIsSquareView() {
		return bIsSquareView;
	}
	public void setIsSquareView(boolean value) {
		bIsSquareView = value;
	}

	/**
	 * getter setter for IsEnableSquareView
	 */
	public boolean checkEnableSquareView() {
		return bEnableSquareView;
	}
	public void setEnableSquareView(boolean value) {
		bEnableSquareView = value;
	}

	/**
	 * check is network communication
	 * @return
	 */
	public boolean isNetworkAvailable() {
		boolean ret = false;
		// Reading the active network needs the ACCESS_NETWORK_STATE permission; with no active
		// network, networkInfo is null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected())  ret = true;			
		writeAndShowLog(0, TAG, "isNetworkAvailable();" + "return = " + ret);
		return ret;      
	} 
	
	/**
	 * check connect to internet
	 * @return
	 */
	public boolean checkConnectToInternet(){ 

		// data
		boolean ret = false;

		// Also counts a network that is still connecting, so it can return true before
		// isNetworkAvailable does.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// get info
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null) {
			if (activeNetInfo.isConnectedOrConnecting()) {
				ret = true;		          
			}
		}

		return ret;
	}
	
	 /**
	  * check AirPlane Mode active
	  * @return
	  */
	 public boolean checkAirPlaneMode() {
		 
    	// Reads the system-wide setting, defaulting to 0 when missing; any non-zero value counts
    	// as active.
    	if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0){
    		 return false;
    	 } else {
    		 return true;
    	 }
	 }
		 
	 /**
	  * toggle AirPlaneMode
	  */	 
	 public void toggleAirplaneMode(boolean enabled) {
		 Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabled ? 0 : 1);
	 }
	 
	 public void setAirPlaneMode(boolean value) {
		 Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, value ? 1 : 0);
	 }
	 
	 /**
	  * Maps each known code to a message key, using the string resource as the fallback; codes
	  * 1000 and 5000 to 5004 share the connection-refused text, and any other code gets the
	  * unknown-error text.
	  */
	 public String getErrorMsgFromCode(int errorCode) {
		 String sMessage = "";
			
		if (errorCode == 9998) {
			sMessage = getDBText("msg_error_system_error", getResources().getString(R.string.msg_error_system_error));
					
		} else if (errorCode == 3000) {
			sMessage = getDBText("msg_error_auth_error", getResources().getString(R.string.msg_error_auth_error));
					
		} else if (errorCode == 2000) {
			sMessage = getDBText("msg_error_image_not_found", getResources().getString(R.string.msg_error_image_not_found));
					
		} else if (errorCode == 4000) {
			sMessage = getDBText("msg_error_information_clear_error", getResources().getString(R.string.msg_error_information_clear_error));
			
		} else if ((errorCode == 1000) ||
					(errorCode == 5000) || 
					(errorCode == 5001) ||
						(errorCode == 5002) ||
							(errorCode == 5003) ||
								(errorCode == 5004)) {
			sMessage = getDBText("msg_error_connection_refused", getResources().getString(R.string.msg_error_connection_refused));
		} else if (errorCode == 1001) {
			sMessage = getDBText("msg_error_timeout_error", getResources().getString(R.string.msg_error_timeout_error));
					
		} else {
			sMessage = getDBText("msg_error_unknown_error", getResources().getString(R.string.msg_error_unknown_error));
		}
		
		return sMessage;
	 }
		
	 
	 public void sendCrashReport(Throwable th) { }
	 public void sendCrashReport(Throwable th, int sendType) { }
		
	 public AsyncTask getNotificationAsyncTask() {
		 return notificationAsyncTask;
	 }

	 /**
	  * Keeps the caller's map object itself rather than a copy, so later setMapAnalysisAlbumButton
	  * calls write into that same map.
	  */
	 public void initMapAnalysisAlbumButton(Map value) {
		 mapAnalysisAlbumButton = value;
	 }
	public void setMapAnalysisAlbumButton(Integer key, Boolean value) {
		mapAnalysisAlbumButton.put(key, value);
	}

	public boolean getMapAnalysisAlbumButton(Integer key) {

		boolean ret = false;

		// A missing key returns false, the same as a key stored as false.
		if (mapAnalysisAlbumButton.size() > 0 && mapAnalysisAlbumButton.get(key) != null) {
			ret = mapAnalysisAlbumButton.get(key);
		}
		return ret;
	}

	public int getMapAnalysisAlbumButtonCounter() {
		// Counts every stored key, including those set to false.
		return mapAnalysisAlbumButton.size();
	}

	/**
	 * Returns the constant from AppIConstants; there is no saved setting for it.
	 */
	public int getUPLOAD_MAX_NUMBER() { return AppIConstants.UPLOAD_MAX_NUMBER; }
}
