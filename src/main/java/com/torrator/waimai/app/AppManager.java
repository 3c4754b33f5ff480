/*
 * Keeps one process-wide list of open activities so they can be closed together, leaving only
 * instances of Main. Activities are added when they open and removed when they are destroyed.
 */
package com.torrator.waimai.app;

import android.app.Activity;

import com.torrator.waimai.activity.Main;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理：记录打开的界面，可关闭除首页外的所有界面
 */
public class AppManager {
	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	// 界面销毁时移除
	public void remove(Activity activity) {
		activities.remove(activity);
	}

	// 关闭除首页Main外的所有界面
	public void finishAllButMain() {
		// Iterates over a copy because the loop removes items from the live list.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!(a instanceof Main)) {
				activities.remove(a);
				a.finish();
			}
		}
	}
}
