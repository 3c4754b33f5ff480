// Stand-in for the JPush SDK (a push service): accepts the calls and does nothing; pushes come from the app's own push client.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
