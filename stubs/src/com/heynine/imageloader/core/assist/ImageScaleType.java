// Stand-in for the repackaged image loader: Universal Image Loader's ImageScaleType.
package com.heynine.imageloader.core.assist;

public enum ImageScaleType {
	/**
	 * Only this constant is declared; Universal Image Loader's ImageScaleType also has NONE,
	 * EXACTLY and others.
	 */
	IN_SAMPLE_POWER_OF_2;

	public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
		return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
	}
}
