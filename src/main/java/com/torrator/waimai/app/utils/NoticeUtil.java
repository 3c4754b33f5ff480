/*
 * Plays the default sound of the given ringtone type once. It skips a missing ringtone, and any
 * exception is printed rather than thrown.
 */
package com.torrator.waimai.app.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class NoticeUtil {

	/**
	 * 播放系统默认铃声，type为RingtoneManager.TYPE_*
	 */
	public static void PlayRingTone(Context context, int type) {
		try {
			Ringtone r = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(type));
			if (r != null)
				r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
