/*
 * Application subclass that records at startup whether the app is debuggable and offers two
 * connectivity checks. onCreate stores the DebugUtil result in a static field, so any code can
 * read it through the static isDebuggable() without an instance. isNetworkConnected gives a plain
 * yes or no for the active network. isConnect inspects the network type, logs WiFi or carrier
 * details and reduces the outcome to 0 for usable or -1 for not usable. onTerminate calls
 * stopService after the superclass callback.
 */
package sh.android.wifi.image_access_helper.iah;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import sh.android.wifi.image_access_helper.util.DebugUtil;
import sh.android.wifi.image_access_helper.util.LogUtil;

public class ApplicationBase extends Application{

	/**
	 * Uses the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	@Override
	public void onCreate() {
		//Debugモードかチェック
		isDebuggable = DebugUtil.isDebuggable(getApplicationContext());

		LogUtil.d(TAG, "onCreate()");
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		
		super.onTerminate();
		stopService();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 *
	 * インターネットに接続出来るかどうかを返す
	 * @return <code> boolean </code>
	 *
	 *
	 */
	public boolean isNetworkConnected(){
		ConnectivityManager conn = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		// Returns false when there is no active network, and otherwise that network's connected
		// state.
		if (conn.getActiveNetworkInfo() != null){
			info = conn.getActiveNetworkInfo();
			return info.isConnected();
		} else {
			return false;
		}
	}



	/**
	 *
	 * ネットワークの接続状態を返す
	 * @return ネットワーク接続状態 -1と0とエラー
	 *
	 */
	public int isConnect() {
		TelephonyManager tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = null;
		if(manager != null){
			netinfo = manager.getActiveNetworkInfo();
			LogUtil.d(TAG, "isConnect get netInfo success");
		} else{
			LogUtil.d(TAG, "isConnect no netInfo");
		}
		if(netinfo != null){
			// WiFiとキャリアの場合と分岐
			int lineType = netinfo.getType();
			if(lineType == ConnectivityManager.TYPE_WIFI){

				WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = null;
				// If the WifiManager is null, info stays null and the method still ends with 0,
				// logging empty details.
				if(wifi != null){
					if(wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
						info = wifi.getConnectionInfo();
					}else{
						// wifi not can be used
						LogUtil.d(TAG, "wifi can not be used.");
						return -1;
					}
				}

				// Empty defaults keep the log line printable when no connection info was obtained.
				String ssid = "";
				String Throughput = "";
				String electricFieldStrength = "";
				String bssid = "";	// アクセスポイントのMACアドレス
				String macAddress = "";	// 自分のMACアドレス

				if(info != null){
					Throughput = Integer.toString(info.getLinkSpeed());
					electricFieldStrength = Integer.toString(info.getRssi());
					bssid = info.getBSSID();
					macAddress = info.getMacAddress();
					ssid = info.getSSID();
				}

				String careerName = "";
				if(tel != null){
					careerName = tel.getNetworkOperatorName();
				}

				LogUtil.d(TAG, "Throughput=" + Throughput
						+ ",electricFieldStrength=" + electricFieldStrength
						+ ",bssid=" + bssid
						+ ",macAddress=" + macAddress
						+ "ssid=" + ssid
						+ "careerName=" + careerName);

			}else if(lineType == ConnectivityManager.TYPE_MOBILE){
				// On mobile the result depends on the data state: 0 only when it is
				// DATA_CONNECTED, and -1 otherwise or when there is no TelephonyManager.
				if(tel != null){
					String careerName = tel.getNetworkOperatorName();

					LogUtil.d(TAG, "lineType=3G,careerName=" + careerName);

					// キャリアのデータが使用できるかどうか
					if(tel.getDataState() == TelephonyManager.DATA_CONNECTED){
						LogUtil.d(TAG, "isConnect data connected (" + "type_mobile" + ")");
						return 0;
					}else{
						LogUtil.d(TAG, "mobile can not be used.");
						return -1;
					}
				}else{
					LogUtil.d(TAG, "mobile can not be used(telephonyManager is null).");
					return -1;
				}

			}else{
				LogUtil.d(TAG, "lineType=Other");
			}

			LogUtil.d(TAG, "isConnect success");
			// Reached for an enabled or unchecked WiFi connection and for any network type other
			// than WiFi or mobile.
			return 0;

		}else{
			LogUtil.d(TAG, "lineType=Desabled");
		}
		// Reached when no active network info was found, including when the ConnectivityManager is
		// null.
		return -1;
	}

	public void stopService(){}
	
	/**
	 * Static, and false until onCreate runs.
	 */
	private static boolean isDebuggable = false;
	
	public static boolean isDebuggable() {
		return isDebuggable;
	}
}
