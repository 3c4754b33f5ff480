// Stand-in for the repackaged image loader: Universal Image Loader's RoundedBitmapDisplayer.
package com.heynine.imageloader.core.display;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	/**
	 * Only the radius constructor exists here; Universal Image Loader's class also accepts a
	 * margin in pixels.
	 */
	public RoundedBitmapDisplayer(int roundPixels) {
		super(roundPixels);
	}
}
