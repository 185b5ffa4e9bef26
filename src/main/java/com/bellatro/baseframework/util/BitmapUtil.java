/*
 * Shrinks an image file in place: a bounds-only decode reads the pixel size, a power-of-two sample
 * size is chosen so the longest side ends up at most MAX_SIZE, and the sampled bitmap is written
 * back over the same path as JPEG.
 */
package com.bellatro.baseframework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtil {

	private static final int MAX_SIZE = 1280;
	private static final int JPEG_QUALITY = 80;

	/** 将图片缩小到最长边不超过 MAX_SIZE 并以 JPEG 覆盖原文件 */
	public static void compressBitmap2JPEG(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 image gives 4000/1=4000 and 4000/2=2000, then 4000/4=1000, so
		// sampleSize stops at 4.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + path);
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
