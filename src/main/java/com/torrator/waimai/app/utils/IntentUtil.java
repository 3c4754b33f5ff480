/*
 * Starts activities by class, optionally passing an "stype" extra, and opens the system location
 * settings.
 */
package com.torrator.waimai.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class IntentUtil {
	
	public static void rendTo(Context context, Class cls) {
		Intent it = new Intent();
		it.setClass(context, cls);
		context.startActivity(it);
	}

	public static void rendToWithData(Context context, Class cls, String stype) {
		Intent it = new Intent();
		it.putExtra("stype", stype);
		it.setClass(context, cls);
		context.startActivity(it);
	}
	
	/**
	 * This overload stores an int extra, so the target must read "stype" with the getter that
	 * matches the overload used.
	 */
	public static void rendToWithData(Context context, Class cls, int stype) {
		Intent it = new Intent();
		it.putExtra("stype", stype);
		it.setClass(context, cls);
		context.startActivity(it);
	}
	
	 // 跳转到位置服务设置界面
    public static void gotoSetGps(Activity activity){
    	Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	// The result comes back to the activity's onActivityResult with request code 1.
    	activity.startActivityForResult(it,1);
	}
}
