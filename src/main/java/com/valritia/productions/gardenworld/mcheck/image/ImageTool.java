/*
 * Crops the middle square of a bitmap into a new circular image with transparent corners.
 */
package com.valritia.productions.gardenworld.mcheck.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 图片处理
 */
public class ImageTool {

	/**
	 * 圆形头像：新建正方形 ARGB 图片，画出原图中间的圆形部分，原图不变
	 */
	public static Bitmap transformCircle(Bitmap source) {
		if (source == null) {
			return null;
		}
		// The side is the shorter edge: a 300x200 source gives a 200x200 result.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 居中裁剪：把原图中间的正方形移到左上角
		Matrix matrix = new Matrix();
		// For a 300x200 source the shader is shifted by -50 horizontally and 0 vertically, so
		// source columns 50 to 249 fill the square.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		float radius = size / 2f;
		// Only pixels inside the circle are painted; the corners of the ARGB_8888 result stay
		// transparent.
		new Canvas(result).drawCircle(radius, radius, radius, paint);
		return result;
	}
}
