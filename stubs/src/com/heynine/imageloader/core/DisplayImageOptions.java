// Stand-in for the repackaged image loader: builds Universal Image Loader's DisplayImageOptions.
package com.heynine.imageloader.core;

import com.heynine.imageloader.core.assist.ImageScaleType;
import com.heynine.imageloader.core.display.RoundedBitmapDisplayer;

public final class DisplayImageOptions {
	final com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		this.options = options;
	}

	public static DisplayImageOptions createSimple() {
		return new DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple());
	}

	public static class Builder {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/** 下载期间显示的图片 */
		public Builder showStubImage(int stubImageRes) {
			builder.showImageOnLoading(stubImageRes);
			return this;
		}

		/** Uri 为空或加载出错时显示的图片 */
		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory() {
			builder.cacheInMemory(true);
			return this;
		}

		public Builder cacheOnDisc() {
			builder.cacheOnDisk(true);
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			builder.imageScaleType(imageScaleType.toUil());
			return this;
		}

		public Builder displayer(RoundedBitmapDisplayer displayer) {
			// Only a RoundedBitmapDisplayer is accepted here, while the library's builder takes
			// any BitmapDisplayer.
			builder.displayer(displayer);
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(builder.build());
		}
	}
}
