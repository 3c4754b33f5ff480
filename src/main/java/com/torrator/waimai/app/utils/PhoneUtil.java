/*
 * Phone helpers: a random per-install id kept in preferences, opening the dialler, checking a
 * mobile number format, and reading the SIM's own number.
 */
package com.torrator.waimai.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class PhoneUtil {

	/**
	 * 本机安装的唯一标识（推送uid和订单uniqueid），首次生成后保存
	 */
	public static String getUid(Context context) {
		String uid = SharedPreUtil.getString(context, "phone_config", Context.MODE_PRIVATE, "uid", "");
		// The first call stores a new random UUID under "uid" in phone_config, and later calls
		// return that value until the app's data is cleared.
		if (uid.length() == 0) {
			uid = UUID.randomUUID().toString();
			SharedPreUtil.saveString(context, "phone_config", Context.MODE_PRIVATE, "uid", uid);
		}
		return uid;
	}

	// 拨打电话
	public static void tell(Context context, String phone) {
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	// 手机号码
	public static boolean isPhoneNumberValid(String phone) {
		// Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
		// matches applies to the whole string.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	// 本机号码，取不到时为""
	public static String getPhoneNum(Context context) {
		String num = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			num = tm.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (num == null)
			return "";
		// Drops a leading +86, so the result lines up with the 11-digit format above.
		return num.startsWith("+86") ? num.substring(3) : num;
	}
}
