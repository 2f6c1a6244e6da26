/*
 * Returns the shared Universal Image Loader and initializes it with the default configuration on
 * the first call. The method is synchronized, so two threads cannot both find it uninitialized and
 * call init twice.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valritia.productions.gardenworld.mcheck.BaseApplication;

/**
 * 图片加载器（Universal Image Loader），第一次使用时以默认配置初始化
 */
public class ImageLoaderUtil {

	public static synchronized ImageLoader getImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(BaseApplication.getInstance()));
		}
		return imageLoader;
	}
}
