// Stand-in for the repackaged image loader: HTTP timeouts for Universal Image Loader's BaseImageDownloader.
package com.heynine.imageloader.core.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/** 用 HttpURLConnection 下载图片；UIL 的下载器要 Context，在配置建立时创建 */
public class URLConnectionImageDownloader {
	private final int connectTimeout;
	private final int readTimeout;

	public URLConnectionImageDownloader(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Unlike the library class, this is not a downloader itself: it only builds a
	 * BaseImageDownloader, which needs a Context, with both timeouts.
	 */
	public ImageDownloader create(Context context) {
		return new BaseImageDownloader(context, connectTimeout, readTimeout);
	}
}
