/*
 * Deletes only regular files; null or empty paths, directories, missing files and failed deletes
 * return false.
 */
package com.bellatro.teamoa.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/** 删除文件, 路径为空或文件不存在时返回 false */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
