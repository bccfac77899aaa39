package com.bridetra.platform.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.TickAlarmScheduler;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.store.LoginUserDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths under /bridetra/sdk on external storage, the file cache kept there, and small device
 * helpers.
 */
public class PlatformUtil {

	private static final String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** Logo lists, the ad info and the cached images. */
	public static String cacheDir = sdRoot + "/bridetra/sdk/cache/";

	/** Pictures picked or taken for upload. */
	public static String uploadDir = sdRoot + "/bridetra/sdk/upload/";

	/** The download folder relative to external storage, and its full path. */
	public static String downloadSubPath = "bridetra/sdk/download";
	public static String downloadDir = sdRoot + "/" + downloadSubPath + "/";

	public static String logoLandscapeFileName = "dk_logo_landscape";
	public static String logoPortraitFileName = "dk_logo_portrait";
	public static String adInfoFileName = "dk_ad_info";

	public static int dipToPx(Context context, int dip) {
		return DensityUtils.dpToPx(context, dip);
	}

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(String dir, String name, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(new File(dir, name).getAbsolutePath(), options);
	}

	/**
	 * Reads back an object written by saveObject, or null when there is none.
	 */
	public static Object loadObject(String dir, String name) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(new File(dir, name)));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void saveObject(String dir, String name, Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			saveBytes(dir, name, bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written to a file of its own first and then renamed over the old one, so that a reader at
	 * the same time (the splash reads the cached logos while init fetches them again) gets the
	 * whole old file or the whole new one.
	 */
	public static void saveBytes(String dir, String name, byte[] data) {
		File part = null;
		FileOutputStream out = null;
		try {
			new File(dir).mkdirs();
			part = File.createTempFile("part-" + name, null, new File(dir));
			out = new FileOutputStream(part);
			out.write(data);
			out.close();
			out = null;
			if (!part.renameTo(new File(dir, name))) {
				part.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (part != null) {
				part.delete();
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Each top-level key with its value as text.
	 */
	public static Map<String, String> jsonToMap(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}

	public static boolean isForeground(Context context) {
		return TickAlarmScheduler.isAppInForeground(context);
	}

	public static boolean isAppOnForeground(Context context) {
		return TickAlarmScheduler.isAppInForeground(context);
	}

	/**
	 * True when the url is on the same host as the SDK server, which is the only host that is
	 * given the user's public parameter.
	 */
	public static boolean isBridetraUrl(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(Constants.TIPS_INFO_URL).getHost());
	}

	/**
	 * Packages installed by the user, leaving out system packages.
	 */
	public static Set<String> getUserPackageNames(Context context) {
		Set<String> names = new HashSet<String>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names.add(info.packageName);
			}
		}
		return names;
	}

	/**
	 * The status bar height in pixels, or -1 when the system does not give one.
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return -1;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The newest user in the SDK's user database; null when it holds none. The newest saved user
	 * is the current one, so getLoginUserInfo and getSavedUserInfo give the same record.
	 */
	public static SynLoginUserInfo getSavedUserInfo() {
		return LoginUserDatabase.getInstance(DKPlatformInternal.getInstance().getContext())
				.getLoginUser();
	}

	public static SynLoginUserInfo getLoginUserInfo() {
		return getSavedUserInfo();
	}
}
