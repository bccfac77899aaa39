/*
 * Declares the storage contract for several kinds of app records: installed, system-installed,
 * updatable and download entries, a downloaded-games list, and MergeMode records. Many lookups and
 * status updates pair a key (package name, download id, URL name, file path or merge name) with a
 * boolean dirty flag, spelled derty in some signatures. Implementations decide what the int and
 * long results of the insert, update, count and delete methods mean.
 */
package com.bridetra.platform.store;

import com.bridetra.platform.download.mode.DownloadAppInfo;
import com.bridetra.platform.download.mode.InstalledAppInfo;
import com.bridetra.platform.download.mode.MergeMode;
import com.bridetra.platform.download.mode.MyDownloadedGame;
import com.bridetra.platform.download.mode.UpdatableAppInfo;
import com.bridetra.platform.download.utils.AppSilentInstaller;

import java.util.List;

public interface AppInfoDao {
	public void saveInstalledApps(List<InstalledAppInfo> appinfos);

	public void saveInstalledApp(InstalledAppInfo appinfo);

	public void setInstalledAppFlag(InstalledAppInfo appinfo, boolean derty);

	public void deleteInstalledApp(InstalledAppInfo appinfo);

	public InstalledAppInfo getInstalledAppByName(String name);

	public List<InstalledAppInfo> getAllInstalledApps();

	public List<InstalledAppInfo> getSystemInstalledApps();

	public List<UpdatableAppInfo> getUpdatableApps();

	public void saveUpdatableApps(List<UpdatableAppInfo> list);

	public List<DownloadAppInfo> getDownloadApps(boolean derty);

	public List<DownloadAppInfo> getAllDownloadApps();

	public long insertDownloadApp(DownloadAppInfo info);

	/**
	 * install_try is a varargs int, so callers may leave it out or pass several values. The new
	 * state is given as AppSilentInstaller.InstallStatus.
	 */
	public void updateInstallStatus(String pkgname, Long fileSize,
			AppSilentInstaller.InstallStatus status, int... install_try);

	/**
	 * Varargs, so one record, several, or none can be passed in a single call.
	 */
	public void saveDownloadApps(DownloadAppInfo... info);

	public void updateDownloadFlag(String pkgname, boolean dirty);

	/**
	 * Names are varargs, so one call can set the dirty flag for any number of packages.
	 */
	public void updateDownloadStatusByNames(boolean dirty, String... names);

	/**
	 * The id-based counterpart of updateDownloadStatusByNames takes primitive long ids as varargs.
	 */
	public void updateDownloadStatusByIds(boolean dirty, long... ids);

	public int getUpdatableCount();

	public int getInstalledCount();

	public int getDownloadCount();

	public void saveMyDownloadedGames(List<MyDownloadedGame> appInfos);

	public List<MyDownloadedGame> getMyDownloadedGames();

	public void removeByPackage(String packagename);

	public void removeMyDownloadedGame(String packagename);

	public void setUpdatableFlag(String packagename, boolean dirty);

	public void setAppInstalled(String packagename, boolean installed);

	public boolean isAppInstalled(String packagename);

	public void updateDownloadStatus(boolean dirty, long downid);

	public void updateDownloadStatusByName(boolean dirty, String packagename);

	/**
	 * downid is a boxed Long here, unlike the primitive long in updateDownloadStatus, so a caller
	 * can pass null.
	 */
	public DownloadAppInfo findDownloadAppById(Long downid, boolean dirty);

	/**
	 * The lookup by URL name also takes memo and file path, while findDownloadAppByPath matches on
	 * URL name and path only.
	 */
	public DownloadAppInfo findDownloadAppByUrl(String urlname, String memo,
			String filepath, boolean dirty);

	public DownloadAppInfo findDownloadApp(String pkgname, boolean dirty);

	public DownloadAppInfo findDownloadAppByName(String pkgname, boolean dirty);

	public DownloadAppInfo findDownloadAppByPath(String urlname, String filepath,
			boolean dirty);

	public InstalledAppInfo getInstalledAppByPackage(String pkgname);

	public InstalledAppInfo getInstalledAppByFile(String filepath);

	public UpdatableAppInfo getUpdatableApp(String pkgname);

	public void replaceInstalledApps(List<InstalledAppInfo> appInfos);

	public void removeDownloadApp(String pkgname);

	/**
	 * taskId is an int, while download ids elsewhere in this interface are long.
	 */
	public void insertDownloadRecord(Long fileSize, String pkgName,
			String downloadUrl, String filepath, int taskId, String memo,
			String urlname);

	public void updateDownloadRecord(Long fileSize, String dowurl,
			String filepath);

	public void clearAll();

	/**
	 * Merge records can be found by the MergeMode itself, by name, by id, or counted by name, path
	 * and size.
	 */
	public int insertMerge(MergeMode merge);

	public long getMergeId(MergeMode merge);

	public List<MergeMode> getAllMerges();

	public int countMerge(String name, String path, long size);

	public MergeMode getMergeByName(String soName);

	public int updateMerge(String name, String path, boolean merged, long size);

	public int updateMergeById(long id, String path, boolean merged, long size);

	public int deleteMerge(MergeMode merge);

	public int countMergeByName(String name);
}
