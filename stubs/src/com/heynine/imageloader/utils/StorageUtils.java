// Stand-in for the repackaged image loader: Universal Image Loader's StorageUtils.
package com.heynine.imageloader.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {

	private StorageUtils() {
	}

	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheDir);
	}
}
