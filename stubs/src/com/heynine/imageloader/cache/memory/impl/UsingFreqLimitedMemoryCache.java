// Stand-in for the repackaged image loader: Universal Image Loader's UsingFreqLimitedMemoryCache.
package com.heynine.imageloader.cache.memory.impl;

public class UsingFreqLimitedMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache {

	public UsingFreqLimitedMemoryCache(int sizeLimit) {
		super(sizeLimit);
	}
}
