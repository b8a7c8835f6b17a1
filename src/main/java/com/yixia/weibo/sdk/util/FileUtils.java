/*
 * Small path and file helpers built on java.io.File.
 */
package com.yixia.weibo.sdk.util;

import java.io.File;

/**
 * 文件操作，只用 java.io（下载完成的回调运行在已被中断的线程上）
 */
public class FileUtils {

	/**
	 * 用路径分隔符连接路径
	 */
	public static String concatPath(String... paths) {
		StringBuilder result = new StringBuilder();
		for (String path : paths) {
			// A separator goes in only between parts, and only when the text so far doesn't
			// already end with one; with / as the separator, both ("a", "b") and ("a/", "b") give
			// a/b.
			if (result.length() > 0 && result.charAt(result.length() - 1) != File.separatorChar) {
				result.append(File.separatorChar);
			}
			result.append(path);
		}
		return result.toString();
	}

	/**
	 * @return 文件或目录存在
	 */
	public static boolean checkFile(String path) {
		return StringUtils.isNotEmpty(path) && new File(path).exists();
	}

	public static void deleteDir(File dir) {
		// listFiles returns null for a plain file, so the recursion stops there and deletes only
		// that file.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		// The result of delete is ignored, so a failed delete goes unreported.
		dir.delete();
	}

	public static boolean deleteFile(String path) {
		return StringUtils.isNotEmpty(path) && new File(path).delete();
	}
}
