/*
 * Two-level bitmap cache keyed by a sanitized URL: a memory map of weak references and a directory
 * of encoded files. getBitmap checks memory, then, when allowed, decodes from disk, rotates to the
 * requested orientation and refills memory. put writes memory at once and disk on a background
 * executor. Removal, clearing and asynchronous recycling all derive their keys through toKey.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class BitmapCache {
	private static final String CACHE_DIR_NAME = "/web_image_cache/";
	private static final int LARGE_FILE_THRESHOLD = 20 * 1024;
	private File diskDir;
	private String diskPath;
	private boolean diskEnabled = false;
	private ExecutorService executor;
	private int memoryLimit;

	/**
	 * Values are weak references, so the garbage collector can empty an entry at any time;
	 * getMemory drops such stale entries when it finds them.
	 */
	private ConcurrentHashMap<String, Reference<Bitmap>> memoryCache;

	public BitmapCache(Context context) {
		this.memoryCache = new ConcurrentHashMap<String, Reference<Bitmap>>();

		String state = Environment.getExternalStorageState();
		// Uses a subdirectory of external storage when it is mounted, otherwise the app cache
		// directory. Disk use is enabled only if the directory exists after mkdirs; otherwise
		// diskPath stays null.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdRoot = Environment.getExternalStorageDirectory();
			diskDir = new File(sdRoot, "com.baidu.plaformsdk" + CACHE_DIR_NAME);
		} else {
			diskDir = context.getCacheDir();
		}

		if (!diskDir.exists()) {
			diskDir.mkdirs();
		}

		diskEnabled = diskDir.exists();
		if (diskEnabled)
			diskPath = diskDir.getAbsolutePath();

		this.executor = ThreadPools.getExecutor();

		setUpCache(context);

		// 40 for screens near 320x480 in either orientation, 80 otherwise.
		memoryLimit = isSmallScreen(context) ? 40 : 80;

	}

	private static boolean isSmallScreen(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Each side must be within 20 pixels: a display of width 480 and height 320 passes the
		// first pair, while 800x480 fails both.
		return (isNearSize(height, 320) && isNearSize(width, 480))
				|| (isNearSize(height, 480) && isNearSize(width, 320));
	}

	private static boolean isNearSize(int target, int value) {
		return target >= value - 20 && target <= value + 20;
	}

	private void setUpCache(Context context) {

	}

	public Bitmap getBitmap(String url, int orientation) {
		return getBitmap(url, true, orientation);
	}

	public Bitmap getBitmap(String url, boolean allowDownload, int orientation) {
		Bitmap bitmap = null;
		bitmap = getMemory(url);
		// With allowDownload false only memory is consulted; the disk is read only when it is
		// true.
		if (!allowDownload)
			return bitmap;

		if (bitmap == null) {

			try {
				bitmap = loadFromDisk(url);

			} catch (OutOfMemoryError e) {
				this.clearMemory();
				System.gc();
			}

			// rotateBitmap may recycle the decoded bitmap and return a new one, so only its result
			// is cached.
			bitmap = rotateBitmap(bitmap, orientation);

			if (bitmap != null) {
				putMemory(url, bitmap);
			}
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		putMemory(url, bitmap);
		saveToDisk(url, bitmap);
	}

	public void remove(String url) {
		if (url == null)
			return;
		memoryCache.remove(toKey(url));
		File f = new File(diskPath, toKey(url));
		if (f.exists() && f.isFile()) {
			f.delete();
		}
	}

	public void clear() {
		memoryCache.clear();

		if (diskPath == null)
			return;
		File cacheDir = new File(diskPath);

		if (!cacheDir.exists()) {
			return;
		}

		if (!cacheDir.isDirectory()) {
			return;
		}

		File[] files = cacheDir.listFiles();

		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}

	private void putMemory(String url, Bitmap bitmap) {
		memoryCache.put(toKey(url), new WeakReference<Bitmap>(bitmap));

	}

	private void saveToDisk(final String url, final Bitmap bitmap) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Bitmaps recycled before the task runs are not written. Files are JPEG only when
				// the URL ends with ".jpg", PNG otherwise, both at quality 100.
				if (bitmap.isRecycled())
					return;
				if (diskEnabled) {
					BufferedOutputStream out = null;
					try {
						out = new BufferedOutputStream(new FileOutputStream(
								new File(diskPath, toKey(url))), 2048);

						if (url.endsWith(".jpg"))
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									out);
						else
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.flush();
								out.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
		});

	}

	private Bitmap getMemory(String url) {
		Bitmap bitmap = null;
		String key = toKey(url);
		Reference<Bitmap> reference = memoryCache.get(key);
		if (reference != null) {
			bitmap = reference.get();
			if (bitmap == null) {
				memoryCache.remove(key);
			}
		}
		return bitmap;
	}

	private Bitmap loadFromDisk(String url) {
		Bitmap bitmap = null;
		if (diskEnabled) {
			String path = getDiskPath(url);
			File f = new File(path);
			if (f.exists()) {
				// Files larger than 20 KB wait 100 ms before decoding.
				if (f.length() > LARGE_FILE_THRESHOLD) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				bitmap = BitmapFactory.decodeFile(path);
			}
		}
		return bitmap;
	}

	private String getDiskPath(String url) {
		return diskPath + "/" + toKey(url);
	}

	private String toKey(String url) {
		if (url == null)
			throw new RuntimeException("Null url passed in");
		return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
	}

	/**
	 * Returns the input unchanged when it is null, the orientation is undefined, it is square, or
	 * its shape already matches (wider for landscape, taller for portrait). Otherwise, e.g.
	 * 800x600 with portrait, it returns a copy rotated 90 degrees to 600x800 and recycles the
	 * input; if the copy cannot be allocated, the input is still recycled and null is returned.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		if (bitmap == null)
			return bitmap;
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			return bitmap;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width == height)
			return bitmap;
		if (width > height && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return bitmap;
		}
		if (width < height
				&& orientation == Configuration.ORIENTATION_PORTRAIT) {
			return bitmap;
		}

		Matrix m = new Matrix();
		m.reset();
		m.setRotate(90);

		Bitmap result = null;
		try {

			result = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		} catch (OutOfMemoryError e) {

		}
		bitmap.recycle();
		return result;
	}

	/**
	 * Runs on the executor and touches only memory: the entry is removed and its bitmap recycled,
	 * so callers must stop drawing it; the disk file stays.
	 */
	public void removeAsync(final String url) {
		executor.execute(new Runnable() {
			public void run() {
				removeMemory(url);
			}
		});
	}

	private void removeMemory(String url) {
		String KEY = toKey(url);
		Reference<Bitmap> reference = memoryCache.remove(KEY);
		if (reference != null) {
			Bitmap bitmap = reference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public void clearMemory() {
		memoryLimit = memoryCache.size() - 1;
		memoryCache.clear();
	}
}
