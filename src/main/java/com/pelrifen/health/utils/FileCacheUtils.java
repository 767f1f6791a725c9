/*
 * Walks a directory tree recursively, either deleting what it contains or summing its files' byte
 * lengths and formatting the total as B, KB or MB.
 */
package com.pelrifen.health.utils;

import java.io.File;

/**
 * 缓存文件大小与清除
 */
public class FileCacheUtils {

	/**
	 * 删除目录下的文件
	 * @param path 目录
	 * @param deleteThisPath 是否连同此目录一起删除
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		File file = new File(path);
		File[] files = file.listFiles();
		// listFiles is null for a plain file or an unreadable path, which ends the recursion
		// there.
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * 目录大小（带单位）
	 */
	public static String getCacheSize(File dir) throws Exception {
		double size = getFolderSize(dir);
		// E.g. 1536 bytes gives 1.50KB; below 1024 the count prints as whole bytes.
		if (size < 1024) {
			return (long) size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024);
		}
		return String.format("%.2fMB", size / 1024 / 1024);
	}

	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		// A plain file counts its own length; a missing path gives 0.
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}
}
