/*
 * Holds the promoted app's name, version, description, download path, icon and picture as
 * process-wide static strings that AdAppActivity reads.
 */
package com.torrator.waimai.activity;

import android.app.Application;

public class CurrentApp extends Application{
	public static String version;
	public static String description;
	public static String path;
	public static String icon;
	public static String picture;
	public static String appname;
}
