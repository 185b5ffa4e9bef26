/*
 * Writes the given files into a new zip that replaces zipFile, each as an entry named folder/ plus
 * the file's own name.
 */
package com.bellatro.teamoa.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩
 */
public class ZipUtils {

	/**
	 * 将文件压缩到 zipFile 的 folder 目录下; 不存在的文件跳过
	 */
	public static void zipFiles(List<File> files, File zipFile, String folder) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				// Missing files and directories are skipped. Two files with the same name give the
				// same entry name, which ZipOutputStream rejects with an exception.
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(folder + "/" + file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
