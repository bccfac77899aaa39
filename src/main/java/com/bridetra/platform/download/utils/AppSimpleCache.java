package com.bridetra.platform.download.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.download.listener.OnCacheLoadedListener;

import java.util.HashMap;

/**
 * 简单的键值缓存（单例）：数据保存在内存中，需要时可同时写入文件缓存和SharedPreferences.
 */
public class AppSimpleCache {
	@Override
	public String toString() {
		return mDataCache == null ? "" : mDataCache.toString();
	}

	/**
	 * 用于记录缓存，如果应用程序杀死进程，这些缓存就会丢失.
	 */
	private HashMap<String, Object> mDataCache = null;
	
	private SharedPreferences mPreferences = null;
	
	/**
	 * 单例实例.
	 */
	private static AppSimpleCache cache = null;
	
	private static final String CACHE_NAME = ".dk.stars.cache";
	
	public static Byte[] lock = new Byte[0];
	
	public static final byte TYPE_INT = 1;
	public static final byte TYPE_LONG = 2;
	public static final byte TYPE_FLOAT = 3;
	public static final byte TYPE_BOOLEAN = 4;
	public static final byte TYPE_STRING = 5;

	/**
	 * 默认构造函数为缓存创建HashMap.
	 */
	private AppSimpleCache() {
		if (mDataCache == null) {
			mDataCache = new HashMap<String, Object>();
		}
		mPreferences = AppUtil.getApplicationContext().getSharedPreferences(CACHE_NAME,
				Context.MODE_PRIVATE);
	}
	
	private void save(String key, Object data) {
		if (StringUtil.isEmpty(key) || data == null) {
			return;
		}
		SharedPreferences.Editor editor = mPreferences.edit();
		// Only Integer, Boolean, Long, Float and String reach SharedPreferences. Other types are
		// still committed as an empty edit and exist only in memory and the file cache.
		if (data instanceof Integer) {
			editor.putInt(key, ((Integer) data).intValue());
		} else if (data instanceof Boolean) {
			editor.putBoolean(key, ((Boolean) data).booleanValue());
		} else if (data instanceof Long) {
			editor.putLong(key, ((Long) data).longValue());
		} else if (data instanceof Float) {
			editor.putFloat(key, ((Float) data).floatValue());
		} else if (data instanceof String) {
			editor.putString(key, (String) data);
		}
		editor.commit();
	}

	public static void initialize(OnCacheLoadedListener listener) {
		// The file cache is loaded only on the call that creates the singleton. Later calls never
		// invoke the listener.
		if (!AppSimpleCache.checkCache()) {
			FileHelper.getFromCache(listener);
		}
	}

	/**
	 * reload the global cache which is saved last time.
	 * 
	 * @param listener
	 *            the listener when the data has been loaded.
	 */
	public static void reload(OnCacheLoadedListener listener) {
		AppSimpleCache.checkCache();
		// Unlike initialize, always reloads from the file cache, whether or not the singleton
		// already existed.
		FileHelper.getFromCache(listener);
	}

	/**
	 * 清空这个缓存中的所有元素，让它为空.
	 */
	public void clear() {
		if (mDataCache != null) {
			synchronized (mDataCache) {
				mDataCache.clear();
			}
		}
		// Leaves the map null rather than empty, so reads stop working until the next saveCache.
		// SharedPreferences is not touched.
		mDataCache = null;

	}

	public static AppSimpleCache Instance() {
		AppSimpleCache.checkCache();
		return cache;
	}

	/**
	 * 检查单例是否已创建，若未创建则创建并返回false.
	 */
	private static boolean checkCache() {
		// No lock guards creation, so concurrent first calls may build more than one instance.
		if (cache == null) {
			cache = new AppSimpleCache();
			return false;
		}
		return true;
	}

	/**
	 * 删除一个键对应缓存中的键值.
	 * 
	 * @param key
	 *            从global缓存中删除的键.
	 */
	public void removeCache(String key) {
		checkCache();
		if (mDataCache != null) {
			synchronized (mDataCache) {
				mDataCache.remove(key);
			}
		}
	}

	/**
	 * 检查给定的缓存中是否有map缓存.
	 * 
	 * @param key
	 *            全局缓存中的键.
	 * @return If 密钥存在于此缓存的内部，则返回true； 否则返回false.
	 */
	public boolean hasCache(String key) {
		checkCache();
		if (mDataCache != null) {
			synchronized (mDataCache) {
				return mDataCache.containsKey(key) || mPreferences.contains(key);
			}
		}
		return false;
	}

	/**
	 * 得到给定键在全局缓存的中的值.
	 * 
	 * @param key
	 *            用于访问全局缓存值的键.
	 * @return 如果键存在于缓存中，则返回相关联的值，否则返回空值.
	 */
	public Object getCache(String key) {
		checkCache();
		if (mDataCache != null) {
			synchronized (mDataCache) {
				if (mDataCache.containsKey(key)) { 
					return mDataCache.get(key);
				} else {
					// Falls back to SharedPreferences, so values written with cached true survive
					// a process restart that empties the map.
					return mPreferences.getAll().get(key);
				}
			}
		}
		return null;
	}

	/**
	 * 得到缓存中给定的键的值，或者默认对象.
	 * 
	 * @param key
	 *            用于访问全局缓存值的键.
	 * @param opt
	 *            默认值，如果key没有相关联的键值，则返回该默认值.
	 * @return 如果key存在，返回对应的值，否则返回默认值.
	 */
	public Object getCache(String key, Object opt) {
		checkCache();
		if (mDataCache != null) {
			synchronized (mDataCache) {
				// Both branches re-enter mDataCache's monitor, which Java allows because the lock
				// is reentrant. A key stored with a null value returns null here rather than opt.
				return !hasCache(key) ? opt : getCache(key);
			}
		}
		return null;
	}
	
	public boolean getBooleanCache(String key, boolean opt) {
		// The cast throws ClassCastException if the key holds a different type, e.g. an Integer
		// saved under a key read as Boolean.
		Boolean b = (Boolean) getCache(key, opt);
		return b == null ? opt : b.booleanValue();
	}
	
	public int getIntCache(String key, int opt) {
		Integer i = (Integer) getCache(key, opt);
		return i == null ? opt : i.intValue();
	}
	
	public long getLongCache(String key, long opt) {
		Long l = (Long) getCache(key, opt);
		return l == null ? opt : l.longValue();
	}
	
	public String getStringCache(String key, String opt) {
		String s = (String)getCache(key, opt);
		return s == null ? opt : s;
	}

	/**
	 * 将给定的键/值对设置到全局缓存中.
	 * 
	 * @param key
	 *            全局缓存的Key.
	 * @param value
	 *            全局缓存要保存的值.
	 * @param overwrited
	 *            如果密钥已经存在，则是否应该覆盖值， {@code true}-覆盖现有值. {@code false}- 不覆盖现有的值.
	 * @return 如果key已经存在，则返回true； 如果该键是一个新的缓存，则返回false.
	 */
	public boolean saveCache(String key, Object value, boolean overwrited) {
		return saveCache(key, value, overwrited, false);
	}

	
	/**
	 * 
	 * @param key 全局缓存的Key.
	 * @param value 全局缓存要保存的值.
	 * @param overwrited 如果密钥已经存在，则是否应该覆盖值， {@code true}-覆盖现有值. {@code false}- 
	 * 不覆盖现有的值.
	 * @param cached 是否同时存储在文件缓存和SharedPreferences中，若为否，则只在内存中做缓存。
	 * 即使内存缓存已被clear置空，调用该方法之后也会重新创建
	 * @return 如果key已经存在，则返回true； 如果该键是一个新的缓存，则返回false.
	 */
	public synchronized boolean saveCache(String key, Object value, boolean overwrited, boolean cached) {
		// Returns true when the key was already present in memory or in SharedPreferences, even if
		// overwrited is false and nothing is written. A null key or value throws
		// NullPointerException instead of returning.
		boolean result = false;
		if(key != null && value != null) {
			if (hasCache(key)) {
				result = true;
			}
			checkCache();
			// Persistence follows the same overwrite rule as memory, so with overwrited false an
			// existing value is kept in the file cache, SharedPreferences and memory alike.
			if (cached && (overwrited || !result)) {
				FileHelper.saveToCache(value,key);
				save(key, value);
			}
			// Recreates the map after clear() set it to null. Until then every read method returns
			// null or false, ignoring SharedPreferences.
			if (mDataCache == null)
				mDataCache = new HashMap<String, Object>();
			synchronized (mDataCache) {
				if (overwrited || !result) {
					mDataCache.put(key, value);
				}
			}
			return result;
		} else {
			throw new NullPointerException("Null Pointer catched while save cache.");
		}
	}
}
