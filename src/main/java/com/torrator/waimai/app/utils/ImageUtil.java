/*
 * Wraps the shared ImageLoader singleton. The constructor builds a loader configuration with a
 * disc cache under cachePath and a 5 MB usage-frequency memory cache, then initialises the loader
 * with it. It also builds display options from the given placeholder, failure image and corner
 * radius. display loads a URI into an ImageView with those options, so each ImageUtil instance
 * keeps its own options while the loader itself is shared.
 */
package com.torrator.waimai.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.heynine.imageloader.cache.disc.impl.UnlimitedDiscCache;
import com.heynine.imageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.heynine.imageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.heynine.imageloader.core.DisplayImageOptions;
import com.heynine.imageloader.core.ImageLoader;
import com.heynine.imageloader.core.ImageLoaderConfiguration;
import com.heynine.imageloader.core.assist.ImageScaleType;
import com.heynine.imageloader.core.assist.QueueProcessingType;
import com.heynine.imageloader.core.display.RoundedBitmapDisplayer;
import com.heynine.imageloader.core.download.URLConnectionImageDownloader;
import com.heynine.imageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片显示工具包
 */
public class ImageUtil {
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;	
	private Context context;
	private String cachePath;
	
	public ImageUtil(Context context,String cachePath,int startImageId,int failImageId,
			int discCacheWidth,int discCacheHeight,int roundRadio){
		this.cachePath = cachePath;
		this.context = context;
		File cacheDir = StorageUtils.getOwnCacheDirectory(this.context, cachePath);
		imageLoader = ImageLoader.getInstance();
		// The discCacheWidth and discCacheHeight arguments set the memory cache's extra options.
		// The disc cache itself uses a fixed 480x800 JPEG at quality 75.
		config = new ImageLoaderConfiguration.Builder(this.context)
		.memoryCacheExtraOptions(discCacheWidth, discCacheHeight)
		.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.denyCacheImageMultipleSizesInMemory()
		.offOutOfMemoryHandling()
		.memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new URLConnectionImageDownloader(5 * 1000, 20 * 1000))
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder()
		.showStubImage(startImageId)          //设置图片在下载期间显示的图片  
		.showImageForEmptyUri(failImageId)  //设置图片Uri为空或是错误的时候显示的图片  
		.cacheInMemory()                        //设置下载的图片是否缓存在内存中  
		.cacheOnDisc()                          //设置下载的图片是否缓存在SD卡中  
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.displayer(new RoundedBitmapDisplayer(roundRadio))
		.build();
	}
	
	public void display(String uri,ImageView iv){
		imageLoader.displayImage(uri,iv, options);
	}
}
