/*
 * Checks for a newer app version by fetching and parsing an XML file from the update URL on a
 * background thread. Back on the main thread, it offers a dialog that downloads the package
 * through HttpDownloadListener and hands it to the system installer. checkUpDateHome stays silent
 * when already up to date, while checkUpdate shows a toast. The parsed name and url are kept in
 * fields between the check and the dialog.
 */
package com.torrator.waimai.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.torrator.waimai.activity.HttpDownloadListener;
import com.torrator.waimai.app.entity.URLs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * 版本更新：读取服务器的update.xml
 * <update><version>版本号</version><name>版本名</name><url>安装包地址</url></update>
 */
public class UpdateManager {
	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int mVersion;
	private String mName;
	private String mUrl;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 服务器版本是否比当前安装的新（联网，不能在主线程调用）
	 */
	public boolean isUpdate() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(new URLs().getURLUpdate()).openConnection();
			// Five-second connect and read timeouts stop an unresponsive server from holding the
			// thread for long.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();
			// Any failure here, whether network, parsing, a missing tag or a non-numeric version,
			// lands in the catch and counts as no update.
			mVersion = Integer.parseInt(text(doc, "version"));
			mName = text(doc, "name");
			mUrl = text(doc, "url");
			int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Example: server version 12 against an installed versionCode of 11 returns true, and
			// equal versions return false.
			return mVersion > current;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static String text(Document doc, String tag) {
		// item(0) is null when the tag is absent, and the resulting NullPointerException is caught
		// by isUpdate.
		return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	// 启动时检查，有新版本才提示
	public void checkUpDateHome() {
		check(false);
	}

	// 手动检查，已是最新也提示
	public void checkUpdate() {
		check(true);
	}

	private void check(final boolean tell) {
		new Thread() {
			public void run() {
				final boolean update = isUpdate();
				mHandler.post(new Runnable() {
					public void run() {
						if (update)
							showNoticeDialog();
						else if (tell)
							ToastUtil.showToast(mContext, "已是最新版本");
					}
				});
			}
		}.start();
	}

	private void showNoticeDialog() {
		// The check can finish after the screen has closed, and showing a dialog on a finishing
		// Activity would fail, so it is skipped.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
			return;
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage("发现新版本 " + mName + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ToastUtil.showToast(mContext, "正在下载新版本...");
						// 后台下载安装包，完成后交给系统安装
						new HttpDownloadListener(mContext, mHandler).onDownloadStart(mUrl, null, null,
								"application/vnd.android.package-archive", 0);
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
