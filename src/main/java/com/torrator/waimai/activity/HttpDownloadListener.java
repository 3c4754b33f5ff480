/*
 * Handles a download by picking a target file in the app's external files directory, or in the
 * cache directory when that is unavailable, then copying the URL's bytes into it on a new thread.
 * When the copy finishes, it posts back through the given Handler to ask the system to open the
 * file with the given MIME type. On an IOException the trace is printed and no open is attempted.
 */
package com.torrator.waimai.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 网页中的下载: 后台取回文件, 完成后交给系统打开
 */
public class HttpDownloadListener implements DownloadListener {
	private Context mContext;
	private Handler mHandler;

	public HttpDownloadListener(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void onDownloadStart(final String url, String userAgent, String contentDisposition,
			final String mimetype, long contentLength) {
		// getExternalFilesDir returns null when external storage is unavailable, which is why the
		// cache directory is the fallback.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null)
			dir = mContext.getCacheDir();
		// The name is derived from the URL, the Content-Disposition value and the MIME type, and
		// an existing file with that name is overwritten.
		final File file = new File(dir, URLUtil.guessFileName(url, contentDisposition, mimetype));
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					// Copies in 8192-byte chunks until read returns -1 at end of stream.
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
					out.close();
					in.close();
					// 回到主线程打开文件
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setDataAndType(Uri.fromFile(file), mimetype);
							// NEW_TASK lets the start succeed when mContext is not an Activity,
							// such as an application context.
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(it);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
