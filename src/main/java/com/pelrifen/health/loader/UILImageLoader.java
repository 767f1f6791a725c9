/*
 * Passes the image picker's display and cache-clearing calls to Universal Image Loader's shared
 * instance, which must be initialised before first use.
 */
package com.pelrifen.health.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.lqr.imagepicker.loader.ImageLoader;

/**
 * 图片选择器使用的图片加载器（Universal Image Loader）
 */
public class UILImageLoader implements ImageLoader {

	@Override
	public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, imageView);
	}

	@Override
	public void clearMemoryCache() {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}
}
