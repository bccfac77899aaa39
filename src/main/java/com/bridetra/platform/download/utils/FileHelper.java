/*
 * Gathers static file routines for the download module: existence checks, recursive and filtered
 * deletion, reading assets or files into strings, file size and MD5, and choosing external or
 * internal storage. A small key/value cache is kept as one JSON object in a hidden file in the app
 * cache directory. saveToCache and getFromCache each work on a background thread while holding the
 * AppSimpleCache instance lock, so the two do not interleave with each other. Logging helpers
 * format a call record and append it to a daily file on external storage through
 * saveResultToLogFile, which does nothing unless Constants.DEBUG is set.
 */
package com.bridetra.platform.download.utils;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.download.listener.OnCacheLoadedListener;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Helper for file accessing.
 */
public final class FileHelper {

	public static boolean fileIfExists(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Remove a file by its pathname.
	 * 
	 * @param pathName
	 *            path of the file.
	 * @return whether the file was successfully deleted.
	 */
	public static boolean removeFile(String pathName) {
		File saveFile = new File(pathName);
		// A missing path returns false without touching the filesystem; otherwise the recursive
		// File overload does the work.
		if (saveFile.exists()) {
			return removeFile(saveFile);
		}
		return false;
	}

	/**
	 * Read a file from assets into a string.
	 * 
	 * @param file
	 *            name of the asset file.
	 */
	public static String getAssetsFileString(String file) {
		// The empty result also answers a null or empty name and any read failure, since
		// exceptions are only printed.
		String result = "";
		if (file == null || "".equals(file)) {
			return result;
		}

		InputStream is = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;

		try {
			// Reads from the application's bundled assets through the context held by AppUtil,
			// copying 1 KB chunks into memory.
			AssetManager am = AppUtil.getApplicationContext().getAssets();
			is = am.open(file, AssetManager.ACCESS_STREAMING);

			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			int bytesRead = 0;
			byte[] buffer = new byte[1024];

			while ((bytesRead = is.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}
			dos.flush();

			// Decodes the collected bytes with the platform default charset.
			result = baos.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				dos.close();
				baos.close();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the whole content of a json file.
	 * 
	 * @param jsonFile
	 *            path of the json file.
	 * @return the file content, or an empty string.
	 */
	public static String getJsonStringFromJsonFile(String jsonFile) {
		String result = "";

		// A missing file, or one that fails to read, yields an empty string; saveToCache treats
		// that as an empty cache.
		if (fileIfExists(jsonFile) == false) {
			return result;
		}

		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			// Read from file.
			File file = new File(jsonFile);
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}
			dos.flush();

			// The file stream is closed in the finally block below.
			result = baos.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Remove a file.
	 * 
	 * @param file
	 *            object to be deleted.
	 * @return Whether deleted.
	 */
	public static boolean removeFile(File file) {
		// For a directory, the children are deleted depth first and it stops at the first failure.
		// Once all children are gone, the directory itself is deleted.
		if (file != null && file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = removeFile(new File(file, children[i]));
				// An early return leaves the remaining children and the directory itself in place.
				if (!success) {
					return false;
				}
			}
			// Only reached when every child was deleted, because File.delete fails on a non-empty
			// directory.
			return file.delete();
		} else if (file != null) {
			return file.delete();
		}
		return false;
	}

	/**
	 * remove a folder but with some file excluded
	 * 
	 * @param file
	 * @param excludedNames
	 */
	public static boolean removeFile(File file, Set<String> excludedNames) {
		// Only the direct children whose names are not excluded are deleted, and the directory
		// itself stays. A non-empty subdirectory fails to delete without notice, yet the method
		// still returns true. Example: children a.txt, b.txt and sub/ with {b.txt} excluded
		// deletes a.txt, removes sub/ only if it is empty, and keeps b.txt.
		if (file != null && file.isDirectory()) {
			File[] files = file.listFiles(new ExcludeNameFilter(excludedNames));
			
			// listFiles returns null when the directory cannot be listed, and that is reported as
			// success.
			if(files==null){
				return true;
			}

			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f != null) {
					try {
						f.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		} else if (file != null) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Filter that rejects exactly the names in the given set, so listFiles returns everything
	 * else.
	 */
	static class ExcludeNameFilter implements FilenameFilter {

		Set<String> excludedNames;

		public ExcludeNameFilter(Set<String> excludedNames) {
			this.excludedNames = excludedNames;
		}

		@Override
		public boolean accept(File dir, String filename) {
			if (excludedNames.contains(filename)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Get the size of a file by its pathname.
	 * 
	 * @param pathName
	 */
	public static long getFileSize(String pathName) {
		// Counts bytes by reading the whole file in 512-byte blocks. Any failure is swallowed and
		// the count reached so far is returned, which is 0 when the file cannot be opened.
		long fileSize = 0;
		FileInputStream fileInputStream = null;
		byte[] buffer = new byte[512];
		int count = 0;
		try {
			File file = new File(pathName);

			fileInputStream = new FileInputStream(file);
			while ((count = fileInputStream.read(buffer)) != -1) {
				fileSize += count;
			}
			fileInputStream.close();
		} catch (Exception e) {

		}
		return fileSize;
	}

	public static boolean isSupportSDCard() {
		String sdcardStatus = Environment.getExternalStorageState();
		// Read-only mounts and every other state count as unavailable.
		if (sdcardStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static boolean createDirectory(String dataDirectory) {
		boolean success = isSupportSDCard();
		File dir = null;
		if (success) {
			dir = Environment.getExternalStorageDirectory();
		}
		// With no card mounted the parent is null, so the directory name is used as a path on its
		// own.
		File dataDir = new File(dir, dataDirectory);
		if (!dataDir.exists()) {
			// When the directory already exists, the result is just the card check; otherwise it
			// is the outcome of mkdirs.
			success = dataDir.mkdirs();
		}
		return success;
	}

	public static String getAppDataDirectoryPath() {
		File dir = null;
		// Prefers the external storage root when mounted and falls back to the app's private files
		// directory.
		if (isSupportSDCard()) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = AppUtil.getApplicationContext().getFilesDir();
		}
		return dir.getPath();
	}

	/**
	 * 获取文件的MD5
	 * 
	 * @param path
	 *            文件的路径
	 */
	public static String getFileMd5(String path) {
		MessageDigest md5 = null;
		FileInputStream inputStream = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			inputStream = new FileInputStream(path);
			byte[] buffer = new byte[2048];
			int length = -1;
			// Feeds the file to the digest in 2 KB blocks; any failure, including a missing file,
			// returns an empty string instead of a hash.
			while ((length = inputStream.read(buffer)) > 0) {
				md5.update(buffer, 0, length);
			}
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return AppUtil.toHexString(md5.digest());
	}

	public static synchronized void getFromCache(OnCacheLoadedListener listener) {

		// Same hidden file that saveToCache writes: the cache directory plus ".data.cache".
		final String cachePath = AppUtil.getApplicationContext().getCacheDir()
				+ File.separator + "." + "data.cache";
		File cacheFile = new File(cachePath);

		// With no cache file the listener is told success at once, on the caller's thread, and no
		// worker thread is started.
		if (!cacheFile.exists()) {
			if (listener != null) {
				listener.onCacheLoad(true);
			}
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Holding the cache instance lock keeps saveToCache from rewriting the file
					// while it is parsed and loaded.
					synchronized (AppSimpleCache.Instance()) {
						// An existing but empty file yields an empty string, which JSONObject
						// rejects, so the listener is told false.
						JSONObject jObj = new JSONObject(
								getJsonStringFromJsonFile(cachePath));

						JSONObject jObjBase;
						Iterator<String> iter = jObj.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							jObjBase = jObj.getJSONObject(key);

							if (jObjBase != null) {
								// Each entry is an object holding a type code and a data value,
								// under key names read from the string resources dk_key_type and
								// dk_key_data.
								int classType = jObjBase
										.getInt(AppUtil
												.getString(ResourceUtil
														.getResourceId(
																DownloadTasks
																		.instance(),
																"dk_key_type")));
								Object value = null;
								// Type codes match saveToCache: 1 int, 2 long, 3 double, 4
								// boolean, 5 string. The data is stored as text and org.json
								// converts it, so "42" with code 1 loads as Integer 42.
								switch (classType) {
								case 1:
									value = jObjBase
											.getInt(AppUtil
													.getString(ResourceUtil
															.getResourceId(
																	DownloadTasks
																			.instance(),
																	"dk_key_data")));
									break;
								case 2:
									value = jObjBase
											.getLong(AppUtil
													.getString(ResourceUtil
															.getResourceId(
																	DownloadTasks
																			.instance(),
																	"dk_key_data")));
									break;
								case 3:
									value = jObjBase
											.getDouble(AppUtil
													.getString(ResourceUtil
															.getResourceId(
																	DownloadTasks
																			.instance(),
																	"dk_key_data")));
									break;
								case 4:
									value = jObjBase
											.getBoolean(AppUtil
													.getString(ResourceUtil
															.getResourceId(
																	DownloadTasks
																			.instance(),
																	"dk_key_data")));
									break;
								case 5:
									// An entry saved with an unsupported value type has code 5 but
									// no data, so optString returns null and the key is skipped
									// below.
									value = jObjBase
											.optString(AppUtil
													.getString(ResourceUtil
															.getResourceId(
																	DownloadTasks
																			.instance(),
																	"dk_key_data")), null);
									break;
								}
								if (value != null) {
									AppSimpleCache.Instance().saveCache(key,
											value, true);
								}
							}
						}

						if (listener != null)
						{
							// From the worker, the listener is posted to the main thread rather
							// than called on the background thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									listener.onCacheLoad(true);
								}
							});
						}
					}
				} catch (Exception e) {
					// Any parse or type failure aborts the whole load; entries already copied into
					// AppSimpleCache stay there.
					e.printStackTrace();
					if (listener != null)
					{
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								listener.onCacheLoad(false);
							}
						});
					}
					return;
				}
			}
		}).start();
	}

	/**
	 * A null value throws inside the worker and is only printed, so the file is not rewritten.
	 */
	public static synchronized void saveToCache(final Object value,
			final String key) {

		// Each call starts its own thread, so the order in which concurrent saves reach the file
		// depends on which thread takes the cache lock first.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (AppSimpleCache.Instance()) {

						String cachePath = AppUtil.getApplicationContext()
								.getCacheDir()
								+ File.separator
								+ "."
								+ "data.cache";
						File cacheFile = new File(cachePath);

						// Creating the file first makes the read below return an empty string,
						// which starts a fresh JSONObject.
						if (!cacheFile.exists()) {
							cacheFile.createNewFile();
						}
						String jsonString = getJsonStringFromJsonFile(cachePath);

						JSONObject jObj;

						if (StringUtil.isEmpty(jsonString)) {
							jObj = new JSONObject();
						} else {
							jObj = new JSONObject(jsonString);
						}

						JSONObject jObjBase;
						// An existing entry for the key is updated rather than replaced.
						if (jObj.has(key)) {
							jObjBase = jObj.getJSONObject(key);
						} else {
							jObjBase = new JSONObject();
						}

						int classType = 5;
						// Every value is stored as its toString text, and only the type code tells
						// getFromCache how to convert it back. Example: Long 7 becomes "7" with
						// code 2.
						jObjBase.put(AppUtil.getString(ResourceUtil
								.getResourceId(DownloadTasks.instance(),
										"dk_key_data")), value.toString());
						if (value instanceof Integer) {
							classType = 1;
						} else if (value instanceof Boolean) {
							classType = 4;
						} else if (value instanceof String) {
							classType = 5;
						} else if (value instanceof Long) {
							classType = 2;
						} else if (value instanceof Float) {
							// Float shares code 3 with double, so it loads back as a Double.
							classType = 3;
						} else {
							// Any other type keeps code 5 but drops the data field, so
							// getFromCache skips the key.
							jObjBase.remove(AppUtil.getString(ResourceUtil
									.getResourceId(DownloadTasks.instance(),
											"dk_key_data")));
						}
						jObjBase.put(AppUtil.getString(ResourceUtil
								.getResourceId(DownloadTasks.instance(),
										"dk_key_type")), classType);

						jObj.put(key, jObjBase);

						// The whole JSON object is rewritten, replacing the previous file
						// contents.
						FileWriter fw = new FileWriter(cacheFile, false);
						fw.write(jObj.toString());
						fw.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * 设计一个合并日志的方法
	 * 
	 * @param mergeObj
	 *            所有以前的日志信息
	 * @param content
	 *            当前要打印的日志信息
	 */
	public static synchronized String mergelog(String mergeObj, String content) {

		// String.valueOf turns a null history into the text "null"; mergelog("a", "b") returns a,
		// then CRLF and a tab, then b.
		StringBuilder builder = new StringBuilder(String.valueOf(mergeObj));

		builder.append("\r\n\t").append(content);

		return builder.toString();
	}


	public static synchronized void saveLog(String key, String content,
			String... params) {
		StringBuilder builder = new StringBuilder(">>>> INVOKED: ").append(key)
				.append("(");

		// One log file per calendar day, named with the pattern yyyy.MM.dd, and appended to.
		final String fileName = "client_log_on_"
				+ DateUtil.formatDate(System.currentTimeMillis(), "yyyy.MM.dd");

		if (params != null) {
			// Every parameter, including the last, is followed by a comma and a space, so key
			// "load" with params x and y gives ">>>> INVOKED: load(x, y, )".
			for (String string : params) {
				builder.append(string).append(", ");
			}
		}

		builder.append(")\r\n").append(content);

		saveResultToLogFile(builder.toString(), fileName, true);
	}

	/**
	 * 异步操作，将字符串保存到file中
	 * 
	 * @param content
	 *            内容
	 * @param filePath
	 *            路径
	 */
	public static synchronized void saveString(final String content,
			final String filePath) {
		try {
			// The parent directory is created on the caller thread. A path without a separator
			// makes substring throw, which is ignored, and the write still runs.
			File dir = new File(filePath.substring(0,
					filePath.lastIndexOf(File.separator)));
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File saveFile = new File(filePath);
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
					// The file is overwritten, not appended, on a background thread, so the method
					// returns before the content is on disk.
					FileWriter fw = new FileWriter(saveFile, false);
					fw.write(content + "\r\n");
					fw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static synchronized void cacheData(String content, String fileName,
			boolean append) {
		// Unlike saveString, this writes on the caller thread into the app cache directory,
		// appending or overwriting as asked.
		String filePath = AppUtil.getApplicationContext().getCacheDir()
				+ File.separator + fileName;

		File saveFile = new File(filePath);
		try {
			if (!saveFile.exists()) {
				saveFile.createNewFile();
			}

			FileWriter fw = new FileWriter(saveFile, append);
			fw.write(content + "\r\n");
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将返回的结果保存到日志文件中<br>
	 * 警告：需要外部文件读写的权限：android.permission.WRITE_EXTERNAL_STORAGE
	 * 
	 * @param content
	 *            返回结果
	 * @param fileName
	 *            文件的名称。
	 * @param append
	 *            是否是累加到文件的尾部
	 */
	public static synchronized void saveResultToLogFile(final String content,
			final String fileName, final boolean append) {
		// Without the debug flag no directory or file is touched.
		if (!Constants.DEBUG) {
			return;
		}
		try {
			String tmpDir = Environment.getExternalStorageDirectory()
					+ "/bridetra/sdk/.Logs/";
			File dir = new File(tmpDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
		}
		// The directory is created before the write thread starts, so it is normally in place when
		// the thread creates the file.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File saveFile = new File(
							Environment.getExternalStorageDirectory()
									+ "/bridetra/sdk/.Logs/" + fileName);
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}

					FileWriter fw = new FileWriter(saveFile, append);
					fw.write(content + "\r\n");
					fw.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
