// Stand-in for the repackaged image loader: names the folder of Universal Image Loader's UnlimitedDiskCache.
package com.heynine.imageloader.cache.disc.impl;

import java.io.File;

/** 不限大小的磁盘缓存，目录在 ImageLoaderConfiguration 建立时交给 UIL */
public class UnlimitedDiscCache {
	final File cacheDir;

	public UnlimitedDiscCache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public File getDirectory() {
		return cacheDir;
	}
}
