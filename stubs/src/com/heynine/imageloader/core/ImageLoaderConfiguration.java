// Stand-in for the repackaged image loader: builds Universal Image Loader's ImageLoaderConfiguration.
package com.heynine.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.heynine.imageloader.cache.disc.impl.UnlimitedDiscCache;
import com.heynine.imageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.heynine.imageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.heynine.imageloader.core.assist.QueueProcessingType;
import com.heynine.imageloader.core.download.URLConnectionImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

public final class ImageLoaderConfiguration {
	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

	private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {
		private final Context context;
		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;
		private UnlimitedDiscCache discCache;
		private HashCodeFileNameGenerator fileNameGenerator;
		private Bitmap.CompressFormat compressFormat;
		private int compressQuality;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
		}

		public Builder memoryCacheExtraOptions(int maxImageWidth, int maxImageHeight) {
			builder.memoryCacheExtraOptions(maxImageWidth, maxImageHeight);
			return this;
		}

		/** 存入磁盘前缩放到该大小，按给定格式和质量压缩 */
		public Builder discCacheExtraOptions(int maxImageWidth, int maxImageHeight, Bitmap.CompressFormat compressFormat, int compressQuality) {
			builder.diskCacheExtraOptions(maxImageWidth, maxImageHeight, null);
			this.compressFormat = compressFormat;
			this.compressQuality = compressQuality;
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** UIL 1.9 不再有内存不足处理的开关 */
		public Builder offOutOfMemoryHandling() {
			return this;
		}

		public Builder memoryCache(UsingFreqLimitedMemoryCache memoryCache) {
			builder.memoryCache(memoryCache);
			return this;
		}

		public Builder discCache(UnlimitedDiscCache discCache) {
			this.discCache = discCache;
			return this;
		}

		public Builder discCacheFileNameGenerator(HashCodeFileNameGenerator fileNameGenerator) {
			this.fileNameGenerator = fileNameGenerator;
			return this;
		}

		public Builder imageDownloader(URLConnectionImageDownloader imageDownloader) {
			builder.imageDownloader(imageDownloader.create(context));
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			builder.tasksProcessingOrder(tasksProcessingType.toUil());
			return this;
		}

		public Builder defaultDisplayImageOptions(DisplayImageOptions defaultDisplayImageOptions) {
			builder.defaultDisplayImageOptions(defaultDisplayImageOptions.options);
			return this;
		}

		public ImageLoaderConfiguration build() {
			if (discCache != null) {
				UnlimitedDiskCache cache = new UnlimitedDiskCache(discCache.getDirectory(), null,
						fileNameGenerator != null ? fileNameGenerator : new HashCodeFileNameGenerator());
				// Format and quality reach only a disc cache given through discCache and are
				// dropped without one. Universal Image Loader's own disc cache options apply to
				// its default cache as well.
				if (compressFormat != null) {
					cache.setCompressFormat(compressFormat);
					cache.setCompressQuality(compressQuality);
				}
				builder.diskCache(cache);
			} else if (fileNameGenerator != null) {
				// With no disc cache given, a file name generator still reaches the default disk
				// cache.
				builder.diskCacheFileNameGenerator(fileNameGenerator);
			}
			return new ImageLoaderConfiguration(builder.build());
		}
	}
}
