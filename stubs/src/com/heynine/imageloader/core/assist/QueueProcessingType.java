// Stand-in for the repackaged image loader: Universal Image Loader's QueueProcessingType.
package com.heynine.imageloader.core.assist;

public enum QueueProcessingType {
	/**
	 * Only FIFO is declared; Universal Image Loader's QueueProcessingType also has LIFO.
	 */
	FIFO;

	public com.nostra13.universalimageloader.core.assist.QueueProcessingType toUil() {
		return com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(name());
	}
}
