/*
 * Static helpers for the download module that keep a stored context, a private preference file, a
 * few in-memory flags and queries over installed packages. init must run before the config,
 * resource, dimension, network and foreground helpers, because they read the context and
 * preferences it stores. The package helpers take a PackageManager and build InstalledAppInfo
 * records from launcher-intent queries, manifest meta-data (ActionName, HasAccount), version,
 * date, size and icon. loadAppInfo also adds MD5s of the APK file and the signing certificate,
 * while loadAppInfoList skips those hashes for its whole-device scan.
 */
package com.bridetra.platform.download.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.bridetra.platform.download.mode.InstalledAppInfo;
import com.bridetra.platform.download.mode.OwnGameAction;
import com.bridetra.platform.util.ResourceUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AppUtil {

	/**
	 * Set by the first init call with a non-null context; later calls keep it. Every helper that
	 * reads resources, preferences or system services through it needs init to have run first, or
	 * it dereferences null.
	 */
	private static Context context = null;
	/**
	 * Resolved once when the class loads; getSDPath appends caller paths to it.
	 */
	private static String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Opened by init from the private "app_config" file; saveConfig and getConfig both read it, so
	 * both require init first.
	 */
	private static SharedPreferences mPrefrerences = null;

	/**
	 * Names of manifest meta-data entries; tryLoadOwnGame and loadAppInfoList read the same two
	 * keys and apply the same rules to them.
	 */
	private static final String META_KEY_ACTION = "ActionName";
	private static final String META_KEY_HAS_ACCOUNT = "HasAccount";
	private static final String tag = AppUtil.class.getSimpleName();
	private static final String APP_CONFIG = "app_config";

	/*New Tab used flag*/
	private static boolean isNewestInstall = false;
	
	/*vip's protrait image*/
	private static String portraitUrl = null;
	private static AppUtil mInstance=null;

	public static void checkClientUpdate(){

	}
	

	/**
	 * Starts false, and resetAppIsOnTop is the only writer, setting it to true.
	 */
	private static boolean appIsTop = false;

	public static boolean appIsOnTop(){
		return appIsTop;
	}

	public static void resetAppIsOnTop(){
		appIsTop = true;
	}
	
	

	/**
	 * Delegates to getIntent with the arguments swapped, so it also returns null unless the
	 * package has exactly one launcher activity.
	 */
	public static Intent getLauncherIntent(PackageManager pm, String pkgName) {
		return getIntent(pkgName, pm);
	}
	public static void sendBroadcast(Intent intent){
		getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Returns the context stored by init, so it is null before init has run.
	 */
	public static Context getSender(){
		return getApplicationContext();
	}

	/**
	 * get the avatar url
	 * @return 
	 * 		avatar url
	 */
	public static String getPortraitUrl() {
		return portraitUrl;
	}

	/**
	 * set the avatar url
	 * @param portraitUrl
	 * 		avatar url
	 */
	public static void setPortraitUrl(String portraitUrl) {
		AppUtil.portraitUrl = portraitUrl;
	}
	
	private AppUtil(){};
	
	/**
	 * Lazily created on first call; the static helpers never use this instance.
	 */
	public static AppUtil instance(){
	    if(mInstance==null){
	        mInstance = new AppUtil();
	    }
	    return mInstance;
	}

	/**
	 * Convert HTML expression text to Spanned text. Spanned text can be used as
	 * display content of text view.
	 * 
	 * @param htmlString
	 *            the HTML expression text to be converted
	 * @return the converted {@link Spanned} text.
	 */
	public static Spanned htmlToString(String htmlString) {
		// A null input becomes an empty Spanned, and the later null check covers fromHtml itself
		// returning null, so callers never receive null.
		Spanned content = null;
		if (null != htmlString) {
			content = Html.fromHtml(htmlString);
		} else {
			content = Html.fromHtml("");
		}
		if (null == content) {
			content = Html.fromHtml("");
		}
		return content;
	}

	/**
	 * Get value of New Tab used
	 * @return boolean :new Tab has not been used by user
	 * 			 false : New Tab has been used by user
	 */
	public static boolean getNewInstallApp() {
		// Held only in memory, so it reads false again after each process start until
		// setNewInstallApp changes it.
		return isNewestInstall;
	}

	/**
	 * Set value of New Tab used
	 * @param isNewestInstall
	 * 			boolean: new Tab has not been used by user
	 * 			false  : New Tab has been used by user 
	 */
	public static void setNewInstallApp(boolean isNewestInstall) {
		AppUtil.isNewestInstall = isNewestInstall;
	}

	public static synchronized boolean updateUserInfoWithField(String key,
			String value, String email_1) {

		return false;
	}

	public static OwnGameAction tryLoadOwnGame(PackageManager pm, String pkgName) {
		// Returns null when the package has no ActionName meta-data or isn't installed; otherwise
		// hasAccount is true only when HasAccount parses to 1, so "1" gives true while "0" or a
		// missing entry gives false.
		String action = getMetaData(pm, pkgName, META_KEY_ACTION);
		if (action != null) {
			boolean hasAccout = false;
			String hasAccoutStr = getMetaData(pm, pkgName, META_KEY_HAS_ACCOUNT);
			if (hasAccoutStr != null) {
				int intAccount = StringUtil.parseInt(hasAccoutStr);
				hasAccout = intAccount == 1 ? true : false;
			}
			OwnGameAction app = new OwnGameAction();
			app.action = action;
			app.hasAccount = hasAccout;
			return app;
		}
		return null;
	}

	public static Intent getOwnIntent(Context context, String pkgName, String name) {
		Intent intent = new Intent(name);
		intent.setPackage(pkgName);
		return intent;
	}

	/**
	 * Any meta-data value type is turned into text by toString, so an integer entry 1 is returned
	 * as "1". A missing package, a missing meta-data bundle and a missing key all yield null.
	 */
	public static String getMetaData(PackageManager pm, String pkgName, String name) {
		String action = null;
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkgName,
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey(name)) {
				return info.metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return action;
	}

	/**
	 * 判断字符串是否为空字符串""或null.
	 * @param str 待检测字符串
	 * @return 检测结果
	 */
	public static boolean checkStringEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	public static void saveConfig(String key, Object value) {
	    
	    // The runtime type of value picks the typed put; null or an unsupported type such as
	    // Double throws IllegalArgumentException before commit, so nothing is written.
	    Editor editor = mPrefrerences.edit();
	    
	    if (value instanceof Integer) {
	    	editor.putInt(key, (Integer) value);
	    } else if (value instanceof Boolean) {
	    	editor.putBoolean(key, (Boolean) value);
	    } else if (value instanceof String) {
	    	editor.putString(key, value.toString());
	    } else if (value instanceof Long) {
	    	editor.putLong(key, (Long) value);
	    } else if (value instanceof Float) {
	    	editor.putFloat(key, (Float) value);
	    } else {
	    	throw new IllegalArgumentException("AppUtil saveConfig only support basic type.");
	    }
	      
	    // commit writes synchronously before returning, so a getter called right after sees the
	    // new value.
	    editor.commit();
	}

	/**
	 * Read out detail config from stored values by key.
	 * @param key the key to fetch the config value.
	 * @return detail value of stored config object.
	 */
	private static Object getConfig(String key) {
	    Object result = null;
	    // The contains check maps an absent key to null, which every typed getter replaces with
	    // its default.
	    Boolean exist = mPrefrerences.contains(key);
	    if (exist) {
	    	result = mPrefrerences.getAll().get(key);
	    }
	    return result;
	}

	public static String getStringConfig(String key, String defaultValue) {
	    Object obj = getConfig(key);
	    // Works for any stored type because it uses toString; a stored Boolean true is returned as
	    // "true".
	    return obj == null ? defaultValue : obj.toString();
	}
	
	public static int getIntConfig(String key, int defaultValue) {
	    Object obj = getConfig(key);
	    // The stored type must match the getter: a key saved through saveConfig as Integer and
	    // read with getLongConfig throws ClassCastException, since the cast is to Long.
	    return obj == null ? defaultValue : (Integer) obj;
	}

	public static long getLongConfig(String key, long defaultValue) {
		Object obj = getConfig(key);
		return obj == null ? defaultValue : (Long) obj;
	}

	public static float getFloatConfig(String key, float defaultValue) {
		Object obj = getConfig(key);
		return obj == null ? defaultValue : (Float) obj;
	}
	
	public static boolean getBooleanConfig(String key, boolean defaultValue) {
	    Object obj = getConfig(key);
	    return obj == null ? defaultValue : (Boolean) obj;
	}
	
	public static String getSDPath(String path) {
	    // Plain concatenation with no separator inserted, so path must start with one; "/x"
	    // becomes the storage root followed by "/x".
	    return String.format("%s%s", sdpath, path);
	}
	
	public static void init(Context initContext) {
	    
	    if (initContext == null) {
	    	// A null context is rejected up front because the preferences and the stored context
	    	// are both derived from it.
	    	throw new NullPointerException("Null Pointer catched while initializing AppUtil.");
	    }
	    
	    if (context == null) {
	    	context = initContext;
	    }
	    
	    if (mPrefrerences == null) {
	           mPrefrerences = context.getSharedPreferences(APP_CONFIG,
		              Context.MODE_PRIVATE);
	    }

	    // Creates the log, download and cache directories on every init call if they are absent;
	    // directories that already exist are left as they are.
	    File logFile = new File(getSDPath("/bridetra/sdk/.Logs/"));
	    if(!logFile.exists())
	        logFile.mkdirs();
        
        File downloadFile = new File(getSDPath("/bridetra/sdk/download"));
        if(!downloadFile.exists())
            downloadFile.mkdirs();
	    
        File cacheFile = new File(getSDPath("/bridetra/sdk/cache/"));
        if(!cacheFile.exists())
            cacheFile.mkdirs();
	}
	
	public static Context getApplicationContext() {
	    return context;
	}
	
	/**
	 * Transform dip to pixe.
	 * @param dipValue value by dip.
	 * @return value by pixel.
	 */
	public static int dp2px(float dipValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.5 gives
	    // 15.5, truncated to 15; 3 dp gives 4.5 + 0.5 = 5.0, so 5.
	    return (int) (dipValue * scale + 0.5f);
	}
	
	public static int sp2px(float spValue) {
	    // Same rounding as dp2px, but scaledDensity also carries the user's font-size setting.
	    final float scale = context.getResources().getDisplayMetrics().scaledDensity;
	    return (int) (spValue * scale + 0.5f);
	}
	
	/**
	 * Get string resources from string-array element of String.xml;
	 * @param arrayResId Array resource id
	 * @param position Array position
	 * @param defaultString Default string resource.
	 * @return Target string.
	 */
	public static String getStringFromResArray(int arrayResId, int position, String defaultString) throws Exception {
	    
	    Resources res = getApplicationContext().getResources();
	    String strs[] = res.getStringArray(arrayResId);
	    // Positions past the end fall back to defaultString; position 3 on a three-item array
	    // returns the default.
	    if (position < strs.length)
	    	return strs[position];
	    else
	    	return defaultString;
	}
	
	public static String getString(int resId) {
		return context.getString(resId);
	}

	/**
	 * 返回Drawable
	 */
	public static Drawable getDrawable(int resId) {
		return context.getResources().getDrawable(resId);
	}

	/**
	 * 返回颜色
	 */
	public static int getColor(int resId) {
		return context.getResources().getColor(resId);
	}

	/**
	 * 判断是否有网
	 */
	public static boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo yields null when no default network exists, which is reported as
		// false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			result = networkInfo.isAvailable();
		}
		return result;
	}

	/**
	 * 将byte数组转化为16进制字符串
	 */
	public static String toHexString(byte[] array) {
		StringBuilder builder = new StringBuilder(array.length * 2);
		for (int i = 0; i < array.length; i++) {
			// The byte is promoted to int with sign extension, so masking keeps only its low eight
			// bits: byte 0xAB (-85) gives high nibble 0xa and low nibble 0xb, producing "ab". The
			// output has two lowercase characters per byte.
			builder.append(HEXCHAR[(array[i] & 0x0f0) >>> 4]);
			builder.append(HEXCHAR[(array[i] & 0x00f)]);
		}
		return builder.toString();
	}

	private static final char[] HEXCHAR = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/*
	 * 通过Package_name获取启动的Intent
	 */
	public static Intent getIntent(String packagename,
			PackageManager packageManager) {
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packagename);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				resolveIntent, 0);
		// Only a package with exactly one MAIN/LAUNCHER activity gets an intent; zero or several
		// matches return null.
		if (apps != null && apps.size() == 1) {
			ResolveInfo ri = (ResolveInfo) apps.get(0);
			ComponentName cn = new ComponentName(packagename,
					ri.activityInfo.name);
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setComponent(cn);
			// FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the
			// stored application context; the reset flags let the launch bring up the package's
			// existing task the way a launcher tap does.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			return mainIntent;
		}
		return null;
	}

	/*
	 * 通过package_name获取App_name
	 */
	public static String loadApplicationName(PackageManager packageManager,
			String packageName) {
		ApplicationInfo applicationInfo = loadApplicationInfo(packageManager,
				packageName);
		if (applicationInfo != null) {
			return applicationInfo.loadLabel(packageManager).toString();
		} else {
			return null;
		}
	}

	/*
	 * 通过包名获取Application_info
	 */
	public static ApplicationInfo loadApplicationInfo(
			PackageManager packageManager, String packageName) {
		// A package that isn't installed maps to null instead of propagating
		// NameNotFoundException.
		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			appInfo = null;
		}
		return appInfo;
	}

	/*
	 * 由PackageManger获得全部APP实例
	 */
	public static List<InstalledAppInfo> loadAppInfoList(
			PackageManager packageManager, boolean b, boolean c) {
		// Installed packages are filtered against the launchable set: launchable ones are always
		// kept, and others are kept only when they declare ActionName meta-data. A null list from
		// the package manager is treated as empty.
		List<ApplicationInfo> applications = packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA);
		if (applications == null) {
			applications = new ArrayList<ApplicationInfo>();
		}
		Set<String> packageNames = loadLaunchablePackages(packageManager);
		ArrayList<InstalledAppInfo> appList = new ArrayList<InstalledAppInfo>();
		for (ApplicationInfo info : applications) {
			// When b is true, system packages are dropped before either check.
			if (b && isSystemPackage(info)) {
				continue;
			}
			// Launchable packages are added without reading ActionName or HasAccount here; the two
			// log blocks below only print those fields for two specific package names.
			if (filterNonLauchable(packageNames, info.packageName)) {
				InstalledAppInfo appInfo = createAppInfoWithoutMD5(
						packageManager, info,
						loadPackageInfo(packageManager, info.packageName));
				appList.add(appInfo);
				if ("com.gamebox.kingbaiduy".equals(info.packageName)) {
					Log.e("debugtest",
							"[AppUtil#loadAppInfoList]Launcher com.gamebox.kingbaiduy:"
									+ "extra?"
									+ appInfo.getExtra()
									+ ";login?"
									+ appInfo.isNeedLogin());
				}
				if ("com.mas.wawagame.BDDKlord".equals(info.packageName)) {
					Log.e("debugtest",
							"[AppUtil#loadAppInfoList]Launcher com.mas.wawagame.BDDKlord:"
									+ "extra?"
									+ appInfo.getExtra()
									+ ";login?"
									+ appInfo.isNeedLogin());
				}
				continue;
			}
			// A non-launchable package is kept only when it declares ActionName; its extra and
			// needLogin follow the same rules as tryLoadOwnGame.
			String action = getMetaData(packageManager, info.packageName,
					META_KEY_ACTION);
			if (action != null) {
				InstalledAppInfo appInfo = createAppInfoWithoutMD5(
						packageManager, info,
						loadPackageInfo(packageManager, info.packageName));
				appInfo.setExtra(action);
				boolean hasAccout = false;
				String hasAccoutStr = getMetaData(packageManager,
						info.packageName, META_KEY_HAS_ACCOUNT);
				if (hasAccoutStr != null) {
					int intAccount = StringUtil.parseInt(hasAccoutStr);
					hasAccout = intAccount == 1 ? true : false;
				}
				appInfo.setNeedLogin(hasAccout);
				appList.add(appInfo);
			}
		}
		return appList;
	}

	/*
	 * 通过包名和packageManager获得PackageInfo
	 */
	public static PackageInfo loadPackageInfo(PackageManager packageManager,
			String pkg) {
		PackageInfo pi = null;
		// Permissions, meta-data and signatures are requested together so the record can be reused
		// for the signature MD5 in createAppInfo.
		int flags = PackageManager.GET_PERMISSIONS
				| PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES;
		try {
			pi = packageManager.getPackageInfo(pkg, flags);
		} catch (PackageManager.NameNotFoundException e) {
			pi = null;
		}
		return pi;
	}

	@SuppressLint("NewApi")
	private static InstalledAppInfo createAppInfoWithoutMD5(
			PackageManager packageManager, ApplicationInfo applicationInfo,
			PackageInfo packageInfo) {
		InstalledAppInfo appInfo = new InstalledAppInfo();
		// Any null input yields an empty record rather than null, so list building never adds a
		// null entry.
		if (packageManager == null || applicationInfo == null
				|| packageInfo == null) {
			return appInfo;
		}
		appInfo.setPackageName(applicationInfo.packageName);
		appInfo.setUid(applicationInfo.uid);

		// The label is used only when ApplicationInfo.name is empty; if loadLabel returns null, no
		// name is set at all.
		String name = applicationInfo.name;
		if (applicationInfo.loadLabel(packageManager) != null) {
			String label = applicationInfo.loadLabel(packageManager).toString();
			appInfo.setName(TextUtils.isEmpty(name) ? label : name);
		}
		appInfo.setVersionInt(packageInfo.versionCode);
		appInfo.setVersion(packageInfo.versionName);
		appInfo.setVersionInt(packageInfo.versionCode);
		setInstalledApkDateAndSize(packageInfo, appInfo);
		String sourceDir = applicationInfo.sourceDir;
		String publicSouceDir = applicationInfo.publicSourceDir;
		appInfo.setDrawable(loadApplicationIcon(packageManager,
				applicationInfo.packageName));
		return appInfo;
	}

	@SuppressLint("NewApi")
	private static void setInstalledApkDateAndSize(PackageInfo packageInfo,
			InstalledAppInfo appInfo) {
		if (packageInfo == null || appInfo == null) {
			return;
		}
		ApplicationInfo app = packageInfo.applicationInfo;
		String sourceDir = app.publicSourceDir;
		// API level 9 and later use the package's lastUpdateTime; older levels fall back to the
		// modification time of the public APK file.
		if (Build.VERSION.SDK_INT >= 9) {
			long dt = packageInfo.lastUpdateTime;
			appInfo.setDate(dt);
		} else {
			try {
				long dt = new File(sourceDir).lastModified();
				appInfo.setDate(dt);
			} catch (Exception viewContext) {
				viewContext.printStackTrace();
			}
		}
		try {
			// File.length returns 0 for a missing file rather than throwing, so an unreadable path
			// records size 0.
			long size = new File(sourceDir).length();
			appInfo.setSize(size);
		} catch (Exception viewContext) {
			viewContext.printStackTrace();
		}
	}

	/*
	 * 通过PackageName和PackageManger获取DrawAble
	 */
	public static Drawable loadApplicationIcon(PackageManager packageManager,
			String packageName) {
		ApplicationInfo appInfo = loadApplicationInfo(packageManager,
				packageName);
		Drawable appIcon = null;
		if (appInfo != null) {
			// Both exceptions and OutOfMemoryError while loading the icon map to null, so one bad
			// icon doesn't abort building a whole list.
			try {
				appIcon = appInfo.loadIcon(packageManager);
			} catch (Exception e) {
				appIcon = null;
			} catch (OutOfMemoryError oom) {
				appIcon = null;
			}
		}
		return appIcon;
	}

	private static boolean filterNonLauchable(Set<String> packageNames,
			String packageName) {

		int sz = packageNames.size();
		// Returns true when the package is in the launchable set, which is the case in which
		// loadAppInfoList keeps it directly.
		if (packageNames.contains(packageName)) {
			return true;
		}
		return false;
	}

	private static boolean isSystemPackage(ApplicationInfo applicationInfo) {
		// Masking keeps only the FLAG_SYSTEM bit; comparing with 1 works because that flag is the
		// lowest bit.
		return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
	}

	public static Boolean isSystemPackage(PackageManager packageManager,
			String packageName) {
		ApplicationInfo applicationInfo = loadApplicationInfo(packageManager,
				packageName);
		// Returns a null Boolean for an uninstalled package, which is distinct from false;
		// unboxing that result into boolean throws NullPointerException.
		if (applicationInfo != null) {
			return isSystemPackage(applicationInfo);
		} else {
			return null;
		}
	}

	public static Set<String> loadLaunchablePackages(PackageManager pm) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);
		int sz = packages.size();
		// The HashSet collapses a package with several launcher activities into one entry.
		Set<String> packageNames = new HashSet<String>();
		for (int i = 0; i < sz; i++) {
			ResolveInfo info = packages.get(i);
			packageNames.add(info.activityInfo.packageName);
		}
		return packageNames;
	}

	/*
	 * 通過包管理器和包名獲取PackageInfo
	 */
	public static PackageInfo getPacakgeInfo(Context context, String pkgName) {
		try {
			// Only signatures are requested, which is what getSignMd5 needs; an unknown package
			// returns null.
			return context.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return null;
	}

	/*
	 * 通过包PackageInfo获取签名
	 */
	public static String getSignMd5(PackageInfo packageinfo) {
		// toCharsString gives the first certificate as hex text, and the MD5 is taken over the
		// bytes of that text rather than the raw certificate.
		return getMD5(packageinfo.signatures[0].toCharsString().getBytes());
	}

	/*
	 * MD5 编码
	 */
	public static String getMD5(byte[] bs) {
		try {
			// The 16-byte digest becomes 32 lowercase hex characters through toHexString; null is
			// returned if MD5 isn't available.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bs);
			return toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * 通过packagename和packagemanager获取APPINFO
	 */
	public static InstalledAppInfo loadAppInfo(PackageManager packageManager,
			String packageName) {
		// Returns null when the package isn't installed; if only the PackageInfo lookup fails,
		// createAppInfo returns an empty record, and the ActionName and HasAccount meta-data are
		// still applied to it.
		ApplicationInfo applicationInfo = loadApplicationInfo(packageManager,
				packageName);
		PackageInfo packageInfo = loadPackageInfo(packageManager, packageName);
		InstalledAppInfo appInfo = null;
		if (applicationInfo != null) {
			appInfo = createAppInfo(packageManager, applicationInfo,
					packageInfo);

			OwnGameAction app = tryLoadOwnGame(packageManager, packageName);
			if (app != null) {
				appInfo.setExtra(app.action);
				appInfo.setNeedLogin(app.hasAccount);
			}
		}
		return appInfo;
	}

	@SuppressLint("NewApi")
	private static InstalledAppInfo createAppInfo(PackageManager packageManager,
			ApplicationInfo applicationInfo, PackageInfo packageInfo) {
		InstalledAppInfo appInfo = new InstalledAppInfo();
		if (packageManager == null || applicationInfo == null
				|| packageInfo == null) {
			return appInfo;
		}
		appInfo.setPackageName(applicationInfo.packageName);
		appInfo.setUid(applicationInfo.uid);

		String name = applicationInfo.name;
		if (applicationInfo.loadLabel(packageManager) != null) {
			String label = applicationInfo.loadLabel(packageManager).toString();
			appInfo.setName(TextUtils.isEmpty(name) ? label : name);
		}
		appInfo.setVersionInt(packageInfo.versionCode);
		appInfo.setVersion(packageInfo.versionName);
		appInfo.setVersionInt(packageInfo.versionCode);
		setInstalledApkDateAndSize(packageInfo, appInfo);
		String sign = getSignMd5(packageInfo);
		String sourceDir = applicationInfo.sourceDir;
		String publicSouceDir = applicationInfo.publicSourceDir;

		// When the two paths are equal they name the same file; otherwise the file at sourceDir is
		// hashed.
		if (publicSouceDir != null && publicSouceDir.equals(sourceDir)) {
			appInfo.setFileMd5(FileHelper.getFileMd5(publicSouceDir));
		} else {
			appInfo.setFileMd5(FileHelper.getFileMd5(sourceDir));
		}
		appInfo.setSign(sign);
		appInfo.setDrawable(loadApplicationIcon(packageManager,
				applicationInfo.packageName));
		return appInfo;
	}

	/*
	 * 当前游戏是否是前台运行
	 */
	public static boolean isAppForeground() {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested, and its top activity's package is compared with
		// this app's own package.
		String topAppName = manager.getRunningTasks(1).get(0).topActivity
				.getPackageName();
		if (!TextUtils.isEmpty(topAppName) && topAppName.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/*
	 * 获取游戏盒精灵安装的所有应用
	 */
	public static List<InstalledAppInfo> getInstalledApp(){
		// Delegates to AppManager.getInstalledGamesFromDB instead of querying the package manager.
		List<InstalledAppInfo> ownApps = AppManager.getInstance(context).getInstalledGamesFromDB();
		return ownApps;
	}

	
	public static boolean isHasShowNotification() {
		// The preference key is the string resource found by the name key_hasShowNotification;
		// getter and setter resolve the same key, so they share one stored boolean that defaults
		// to false.
		return getBooleanConfig(getString(ResourceUtil.getResId(context,"key_hasShowNotification")), false);
	}

	public static void setHasShowNotification(boolean hasShown) {
		saveConfig(getString(ResourceUtil.getResId(context,"key_hasShowNotification")), hasShown);
	}
	
	public static boolean isInstallAutomaticllyAfterDownloading(){
		// Returns a constant; no stored config is read, so this and the following three flags have
		// fixed values.
		return false;
	}
	
	public static boolean isShowInstallTipAfterDownloading(){
		return true;
	}
	
	public static boolean isNoPicture(){
		return false;
	}
	
	public static boolean isDeletePkgAfterInstallation(){
		return true;
	}
	
	public static void setSpecificString(TextView view, String string) {
		// A null or empty string or a null view leaves the view unchanged.
		if(StringUtil.isEmpty(string) || view == null)
			return;
		// The typeface is loaded from the assets folder again on every call.
		Typeface tf=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts" + File.separator + "pilsenplakat.ttf");
		view.setTypeface(tf);
		view.setText(string);
	}
	
	public static boolean isInteger(String type) {
		// An optional sign followed by digits matches, so "-42" and "+7" pass and "1.5" fails;
		// because the digits are optional, "" and a lone "-" also match.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(type).matches();
		
	}


	public static void setVipBg(TextView tvVip, String string) {
		tvVip.setText("");
		// Resolves a drawable named "vip_" plus the argument, so "3" looks up vip_3 in a fixed
		// package; getIdentifier returns 0 when no such drawable exists, and resource 0 removes
		// the background.
		tvVip.setBackgroundResource(tvVip.getResources().getIdentifier("vip_" + string, "drawable", "com.bridetra.game.helper"));
	}
	
}
