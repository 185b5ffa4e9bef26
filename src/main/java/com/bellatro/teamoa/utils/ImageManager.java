/*
 * Builds local photo paths under a photo folder in app storage and shows images with Universal
 * Image Loader. It prefers an existing local file over a URL and prefixes relative URLs with
 * QiniuUploadHelper.QINIU_URL. Two Runnables do blocking work off the UI thread and report through
 * a Handler: PicLoadRunnable sends what 0 with a downloaded Bitmap, and SavePicRunnable sends what
 * 1 with a success flag. They are inner classes, so they are created through an ImageManager
 * instance.
 */
package com.bellatro.teamoa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bellatro.teamoa.app.NoteApplication;
import com.bellatro.teamoa.frame.scenes.QiniuUploadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片路径与图片显示
 */
public class ImageManager {

	private static final String TAG = "ImageManager";
	private static final String PHOTO_DIR = "photo";

	private static File getPhotoRoot(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so internal files
		// storage is used instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, PHOTO_DIR);
	}

	/** 图片根目录下的文件或目录 */
	public static File getPhotoFullName(String name) {
		// Uses NoteApplication.getInstance() as the context, so callers need not pass one.
		return new File(getPhotoRoot(NoteApplication.getInstance()), name);
	}

	/** 本地图片路径: 根目录/type/uid/id.jpg, 并创建所在目录 */
	public static String getPhotoPath(Context context, String type, String uid, String id) {
		File dir = new File(new File(getPhotoRoot(context), type), String.valueOf(uid));
		// Creates the folders so the caller can write to the returned path directly.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, id + ".jpg").getAbsolutePath();
	}

	private static String getImageUrl(String url) {
		// Full http or https URLs pass through unchanged; anything else is treated as relative and
		// appended to QINIU_URL.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return QiniuUploadHelper.QINIU_URL + url;
	}

	public static boolean displayImage(String localPath, String url, ImageView imageView) {
		return displayImage(localPath, url, imageView, null);
	}

	/**
	 * 优先显示本地图片, 否则显示网络图片
	 *
	 * @return 是否有可显示的图片
	 */
	public static boolean displayImage(String localPath, String url, ImageView imageView,
			DisplayImageOptions options) {
		String uri = null;
		// A local path counts only if it names an existing file; otherwise a non-empty url is
		// used.
		if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
			uri = "file://" + localPath;
		} else if (!TextUtils.isEmpty(url)) {
			uri = getImageUrl(url);
		}
		if (uri == null) {
			return false;
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options);
		return true;
	}

	/**
	 * 下载图片, 成功时发送 what 0, obj 为 Bitmap
	 */
	public class PicLoadRunnable implements Runnable {
		private String mUrl;
		private Handler mHandler;

		public PicLoadRunnable(String url, Handler handler) {
			mUrl = url;
			mHandler = handler;
		}

		@Override
		public void run() {
			if (TextUtils.isEmpty(mUrl)) {
				return;
			}
			// Blocks until the image is loaded; a null result sends no message.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(getImageUrl(mUrl));
			if (bitmap != null) {
				mHandler.obtainMessage(0, bitmap).sendToTarget();
			}
		}
	}

	/**
	 * 将图片保存到图片根目录, 完成后发送 what 1, obj 为是否成功
	 */
	public class SavePicRunnable implements Runnable {
		private Bitmap mBitmap;
		private String mName;
		private Handler mHandler;

		public SavePicRunnable(Bitmap bitmap, String name, Handler handler) {
			mBitmap = bitmap;
			mName = name;
			mHandler = handler;
		}

		@Override
		public void run() {
			boolean success = false;
			File file = getPhotoFullName(mName);
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					success = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Logger.e(TAG, "save picture failed: " + e.getMessage());
			}
			// Sent whether or not saving worked, so the handler always hears back.
			mHandler.obtainMessage(1, success).sendToTarget();
		}
	}
}
