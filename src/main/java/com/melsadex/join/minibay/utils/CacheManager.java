package com.melsadex.join.minibay.utils;

import java.io.File;
import java.util.Locale;

/**
 * Size of the app's cache directory.
 */
public class CacheManager {

	/**
	 * Total size of the files under dir, recursively, as "0B", "512B", "12.5KB", "3.2MB" or "1.1GB".
	 */
	public static String getCacheSize(File dir) throws Exception {
		return formatSize(sizeOf(dir));
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		double kb = bytes / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double mb = kb / 1024.0;
		if (mb < 1024) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", mb / 1024.0);
	}
}
