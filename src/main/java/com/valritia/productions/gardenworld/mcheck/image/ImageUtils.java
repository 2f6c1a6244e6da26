/*
 * Reads a bitmap from a file path and writes a bitmap out as a JPEG file at a chosen quality.
 */
package com.valritia.productions.gardenworld.mcheck.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读取与压缩
 */
public class ImageUtils {

	/**
	 * 从文件读取图片，读不出时返回 null
	 */
	public static Bitmap getBitmap(String path) {
		// Decodes at full size, with no scaling.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按质量（0-100）压缩为 JPEG 写到 outPath（目录由调用方创建）
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int quality) throws IOException {
		// Opening the stream creates the file or overwrites it; the finally block closes it even
		// when compress or flush throws.
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
