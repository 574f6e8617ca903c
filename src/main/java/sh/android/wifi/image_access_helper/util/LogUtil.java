package sh.android.wifi.image_access_helper.util;

import android.util.Log;

import sh.android.wifi.image_access_helper.iah.ApplicationBase;

public class LogUtil {
	
	/**
	 * 程序的"強制"log，會將每行前加上指定的符號
	 * log不會顯示在release版本中
	 * @param tag log的標籤
	 * @param msg log的訊息
	 */
	public static final void i(String tag, String msg){
		// i and d write only when ApplicationBase.isDebuggable() is true.
		if(ApplicationBase.isDebuggable())
			Log.i(tag, "***** " + msg + " *****");
	}
	
	/**
	 * 程序的log
	 * log不會顯示在release版本中
	 * @param tag log的標籤
	 * @param msg log的訊息
	 */
	public static final void d(String tag, String msg){
		if(ApplicationBase.isDebuggable())
			Log.d(tag, msg);
	}
	
	/**
	 * 程序的錯誤log
	 * @param tag log的標籤
	 * @param msg log的訊息
	 */
	public static final void e(String tag, String msg){
		// Not gated, so errors are logged in every build.
		Log.e(tag, msg);
	}

}
