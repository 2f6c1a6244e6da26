package com.valritia.productions.gardenworld.mcheck.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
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
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按质量（0-100）压缩为 JPEG 写到 outPath，必要时创建目录
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int quality) throws IOException {
		if (image == null) {
			throw new IOException("图片读取失败:" + outPath);
		}
		File outFile = new File(outPath);
		File parent = outFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(outFile);
		try {
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
