// Stand-in for the repackaged image loader: hands on to Universal Image Loader's ImageLoader.
package com.heynine.imageloader.core;

import android.widget.ImageView;

public class ImageLoader {
	private static volatile ImageLoader instance;
	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	protected ImageLoader() {
	}

	/** 只有第一次的配置生效 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		loader.init(configuration.configuration);
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		// A null options argument throws NullPointerException here; the library uses its default
		// options.
		loader.displayImage(uri, imageView, options.options);
	}
}
