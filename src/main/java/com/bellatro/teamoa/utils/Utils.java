/*
 * Prepares card-scan pictures. One method opens the image twice through the content resolver,
 * first to read only its size and then to decode it at a power-of-two sample size, and returns it
 * as JPEG bytes. The other copies a uri's bytes to a file and logs instead of throwing on failure.
 */
package com.bellatro.teamoa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 名片图片处理
 */
public class Utils {

	private static final String TAG = "Utils";
	/** 名片识别图片的最长边 */
	private static final int SCAN_CARD_MAX_SIZE = 1024;

	/** 读取图片, 缩小到最长边不超过 SCAN_CARD_MAX_SIZE, 返回 JPEG 数据 */
	public static byte[] getScaleScanCardPictureData(Uri uri, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sampleSize = 1;
		// Doubles the sample size until the longest side divided by it fits 1024. For a 3000×2000
		// picture, 3000/2=1500 is still too big and 3000/4=750 fits, so the sample size is 4.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > SCAN_CARD_MAX_SIZE) {
			sampleSize *= 2;
		}
		// A fresh Options object keeps inJustDecodeBounds from the first pass out of the real
		// decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// decodeStream returns null for data it cannot decode, and this turns that into an
		// IOException.
		if (bitmap == null) {
			throw new IOException("cannot decode " + uri);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/** 将 uri 指向的内容复制到文件, 失败时只记录日志 */
	public static void saveUriToFile(Uri uri, File file, Context context) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Logger.e(TAG, "save uri failed: " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Logger.e(TAG, e.getMessage());
			}
		}
	}
}
