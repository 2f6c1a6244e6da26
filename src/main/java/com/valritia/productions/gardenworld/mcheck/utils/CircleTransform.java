/*
 * A Glide bitmap transformation that passes each loaded bitmap to ImageTool.transformCircle and
 * returns what that call makes.
 */
package com.valritia.productions.gardenworld.mcheck.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.mcheck.image.ImageTool;

/**
 * Glide 圆形头像变换：取图片中间的正方形裁成圆形
 */
public class CircleTransform extends BitmapTransformation {

	public CircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return ImageTool.transformCircle(toTransform);
	}

	/**
	 * Glide 缓存键
	 */
	@Override
	public String getId() {
		// The id is the class name, so every instance shares one cache key; if the output shape
		// changes, the id must change too, or old cached bitmaps are returned.
		return getClass().getName();
	}
}
