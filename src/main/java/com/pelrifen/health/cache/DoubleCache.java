/*
 * Bitmap cache with an in-memory LRU in front of PNG files under the app's files directory, both
 * keyed by URL. get checks memory first, then the file, and puts a decoded file back into memory;
 * put writes to both.
 */
package com.pelrifen.health.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.pelrifen.health.app.App;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片二级缓存：内存 + 文件（应用files目录，"清除缓存"可删除）
 */
public class DoubleCache {

	private static DoubleCache instance = new DoubleCache();

	/**
	 * Capacity is one eighth of the heap limit in bytes, each entry weighed by its byte count; for
	 * example, a 256 MB limit gives 32 MB.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static DoubleCache getInstance() {
		return instance;
	}

	public synchronized Bitmap get(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	public synchronized void put(String url, Bitmap bitmap) throws Exception {
		if (bitmap == null) {
			return;
		}
		memoryCache.put(url, bitmap);
		File file = getFile(url);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private File getFile(String url) {
		// Files are named by the URL's hashCode in hex, so two URLs with equal hashes share one
		// file.
		return new File(new File(App.getContext().getFilesDir(), "images"), Integer.toHexString(url.hashCode()));
	}
}
