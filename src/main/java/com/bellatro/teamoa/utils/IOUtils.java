/*
 * Compresses a bitmap to JPEG in memory and returns the bytes; quality uses the 0 to 100 scale of
 * Bitmap.compress.
 */
package com.bellatro.teamoa.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 数据读写
 */
public class IOUtils {

	/** 将图片压缩为 JPEG 字节 */
	public static byte[] getBitmapData(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
