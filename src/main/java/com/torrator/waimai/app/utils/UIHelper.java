/*
 * Builds pop-up windows and status-bar notifications for the rest of the app. Both popup methods
 * return a PopupWindow that is configured but not yet shown, either from a layout id or around a
 * ready view, so the caller positions and shows it. All three notification methods post through
 * NotificationManager with the same id 0, so each new notice replaces the one already showing. Two
 * of them attach a PendingIntent that opens an activity with extras, and openCancel has no click
 * target.
 */
package com.torrator.waimai.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.torrator.waimai.R;
import com.torrator.waimai.app.myorder.MyOrderActivity;
import com.torrator.waimai.app.user.PwdActivity;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 *
 */
public class UIHelper {

	/**
	 * 加载自定义的layout布局
	 */
	public static PopupWindow showPopDialog(Context context, int resId) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// The null parent means the layout root's own layout params are ignored, and the popup
		// size comes from the WRAP_CONTENT values below.
		View pView = mInflater.inflate(resId, null);
		PopupWindow mPopMenu = new PopupWindow(pView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopMenu.setFocusable(true);
		mPopMenu.setOutsideTouchable(true);
		// A non-null background, even an empty one, lets the outside-touch setting close the popup
		// when the user taps elsewhere. Focusable also lets the popup take key input such as back.
		mPopMenu.setBackgroundDrawable(new BitmapDrawable());
		return mPopMenu;
	}
	
	public static PopupWindow showPopMenuDialog(Context context, View view) {
		PopupWindow mPopMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopMenu.setFocusable(true);
		mPopMenu.setOutsideTouchable(true);
		mPopMenu.setBackgroundDrawable(new BitmapDrawable());
		return mPopMenu;
	}

	/**
	 * 消息提示
	 *
	 */
	public static void openNotify(Context mContext, String mTitle,
			String mContent, String orderid, int state) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, mContent,
				System.currentTimeMillis());
		Intent it = new Intent(mContext, MyOrderActivity.class);
		it.putExtra("orderid", orderid);
		it.putExtra("state", state);
		// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
		// order notice, and each call overwrites its orderid and state extras with the newest
		// values.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				it, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext.getApplicationContext(),
				mTitle, mContent, contentIntent);
		// Auto-cancel removes the notice when it is tapped, and the default sound plays when it is
		// posted.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Id 0 is shared with openCancel and openNotifyForNewUser, so any of the three replaces
		// whichever notice is showing.
		nm.notify(0, notification);
	}

	public static void openCancel(Context mContext, String mTitle,
			String mContent) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, mContent,
				System.currentTimeMillis());
		notification.setLatestEventInfo(mContext.getApplicationContext(),
				mTitle, mContent, null);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		nm.notify(0, notification);
	}

	/**
	 * 新用户消息提示
	 *
	 */
	public static void openNotifyForNewUser(Context mContext, String mTitle,
			String mContent, String account, String pwd) {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, mContent,
				System.currentTimeMillis());
		Intent it = new Intent(mContext, PwdActivity.class);
		it.putExtra("account", account);
		it.putExtra("pwd", pwd);
		// The target class differs from openNotify's, so this PendingIntent is separate from that
		// one even though both use request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				it, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(mContext.getApplicationContext(),
				mTitle, mContent, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		nm.notify(0, notification);
	}
}
