/*
 * Thin wrappers that read and write single string or boolean values in a named SharedPreferences
 * file. Writes use commit, which saves synchronously on the calling thread before returning.
 */
package com.torrator.waimai.app.utils;

import android.content.Context;

/**
 * SharedPreferences 读写：文件名、模式、键、值
 */
public class SharedPreUtil {

	public static void saveString(Context context, String file, int mode, String key, String value) {
		context.getSharedPreferences(file, mode).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String file, int mode, String key, String defValue) {
		return context.getSharedPreferences(file, mode).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String file, int mode, String key, boolean value) {
		context.getSharedPreferences(file, mode).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String file, int mode, String key, boolean defValue) {
		return context.getSharedPreferences(file, mode).getBoolean(key, defValue);
	}
}
