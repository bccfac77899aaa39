/*
 * Serves as the download module's entry point through a lazily created singleton. On the first
 * getInstance call, onCreate stores the context in a static field, runs startup jobs on a cached
 * thread pool, and registers two receivers: one for download status broadcasts and one for
 * notification clicks. startDownloadGame passes a game through getBean, which converts its size
 * string to bytes, and then through getDetails, which looks up the package status.
 * PackageHelper.download receives the game only when that status is 0. Every member reads the
 * static mContext, so onCreate must run before any of them; OnDestory unregisters both receivers.
 */
package com.bridetra.platform.download.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;

import com.bridetra.platform.download.DownloadManager;
import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.download.OpenDownloadReceiver;
import com.bridetra.platform.download.PackageMode;
import com.bridetra.platform.download.listener.DownloadCallback;
import com.bridetra.platform.download.mode.DownloadItemInput;
import com.bridetra.platform.download.mode.QueryInput;
import com.bridetra.platform.download.work.FutureTaskManager;
import com.bridetra.platform.network.ApnProxy;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.ui.DKDownloadManagerActivity;
import com.bridetra.platform.ui.game.GameDetailsInfo;
import com.bridetra.platform.util.ResourceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理,下载管理对外接口
 */
public class DownloadTasks {
	
	/**
	 * Null until the first getInstance call, which creates this instance and runs onCreate on it.
	 */
	public static DownloadTasks downloadTasks;
	/**
	 * Created by the first executeRunnable call and reused for every task after that.
	 */
	ExecutorService threadPool;
	/**
	 * Static so instance() can hand it out without an object; set by onCreate.
	 */
	public static Context mContext;
	private PackageReceiver mPackageReceiver;
	private OpenDownloadReceiver mOpenDownloadReceiver;
	
	private DownloadTasks(){
		
	}
	
	public void onCreate(Context context){
		mContext = context;
		AppUtil.init(mContext);
		PackageHelper.addDownloadProgressListener();
		// The five startup tasks are submitted to a cached pool and may run concurrently, so their
		// order here does not order their execution.
		executeRunnable(submitPausedTasks());//重新提交上次暂停的任务
		executeRunnable(AppCache.getInstance().onCreate());
		// checkSdcard does its mount check and toast here on the calling thread. When storage is
		// unmounted it returns null, which executeRunnable skips.
		executeRunnable(checkSdcard());
		executeRunnable(submitIncompletedTasks());//重新提交上次没有完成的任务
		executeRunnable(filterInstalledTasks());
		
		// 注册接广播
		IntentFilter filter = new IntentFilter();
		mPackageReceiver = new PackageReceiver();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_START);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_CANCLE);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_PAUSE);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_PAUSE_BY_USER);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_RUNNING);
		// mPackageReceiver is registered on mContext and later unregistered from mContext by
		// OnDestory.
		mContext.registerReceiver(mPackageReceiver, filter);
		
		//DownloadTasks 初始化时，监听下载通知的点击
		mOpenDownloadReceiver = new OpenDownloadReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Downloads.ACTION_NOTIFICATION_CLICKED);
		try {
			mFilter.addDataType("vnd.android.cursor.item/download");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		// Because both a data type and a scheme are set, only notification-click intents carrying
		// content data of that MIME type match this filter.
		mFilter.addDataScheme("content");
		context.registerReceiver(mOpenDownloadReceiver,mFilter);
	}
	
	/**
	 * Both receivers must currently be registered, as onCreate leaves them; otherwise
	 * unregisterReceiver throws IllegalArgumentException. The singleton is not cleared here, so a
	 * later getInstance returns this object without registering again.
	 */
	public void OnDestory(){
		mContext.unregisterReceiver(mPackageReceiver);
		mContext.unregisterReceiver(mOpenDownloadReceiver);
	}

	/**
	 * 根据游戏参数创建GameDetailsInfo 对象
	 */
	private GameDetailsInfo getBean(String gameId,String gamePackageName,String gameName,String gameSize,String gameDownUrl,String gameIconUrl){
		GameDetailsInfo bean = new GameDetailsInfo(gameId, gameName, gamePackageName);
		float size= 0;
		String fileSize = gameSize;
		// The unit suffix is stripped and the number scaled. For example, "300KB" becomes 300*1024
		// = 307200, truncated. "1.5MB" becomes 1.5*1048576 = 1572864.0, which is rounded by adding
		// 0.5 and gives "1572864". Strings without either suffix pass through unchanged.
		if(fileSize.indexOf("KB")!=-1){
			size = Float.valueOf(fileSize.substring(0, fileSize.length()-2))*1024;
			fileSize = String.valueOf((int) (size + 0.0F));
		}else if(fileSize.indexOf("MB")!=-1){
			size = Float.valueOf(fileSize.substring(0, fileSize.length()-2))*1024*1024;
			fileSize = String.valueOf((int) (size + 0.5));
		}
		bean.setGameSize(fileSize);
		bean.downloadUrl = gameDownUrl;
		bean.setGameIcon(gameIconUrl);
		return bean;
	}
	
	public int getGameCounts(){
		return AppManager.getInstance(mContext).getGameCounts();
	}
	
	/**
	 * 开始下载游戏
	 */
	public void startDownloadGame(String gameId,String gamePackageName,String gameName,String gameSize,String gameDownUrl,String gameIconUrl){
		// If any of the six arguments is empty, nothing is downloaded and no stat events are
		// reported.
		if(!StringUtil.isEmpty(gameId)&&!StringUtil.isEmpty(gamePackageName)&&!StringUtil.isEmpty(gameName)&&!StringUtil.isEmpty(gameSize)&&!StringUtil.isEmpty(gameDownUrl)&&!StringUtil.isEmpty(gameIconUrl)){
			onActionClick(getBean(gameId, gamePackageName, gameName,gameSize,gameDownUrl,gameIconUrl));
			StatReporter.getInstance().reportEvent("36");
			StatReporter.getInstance().reportAppEvent(mContext, "cp_download_start");
		}
	}
	
	/**
	 * 组装完整的数据
	 * 
	 * @param bean
	 * @return
	 */
	private GameDetailsInfo loadDataHandle(GameDetailsInfo bean) {
		bean.packageMode = getDetails(bean);
		return bean;
	}
	
	/**
	 * 获取某个下载任务的具体状态 
	 * @param bean
	 * @return
	 */
	protected PackageMode getDetails(GameDetailsInfo bean) {
		QueryInput query = new QueryInput();
		query.gameId = bean.getGameId();
		query.packageName = bean.getPackageName();
		query.version = bean.getGameVersion();
		query.versionCode = bean.getGameVersionCode();
		query.downloadUrl = bean.getDownloadUrl();
		bean.queryInput = query;
		// The status map is read with the same QueryInput object that was passed in. A missing
		// entry yields null, and onActionClick checks for that.
		return PackageHelper.queryPackageStatus(bean.queryInput).get(bean.queryInput);
	}
	
	/**
	 * 状态为0时开始下载
	 * @param bean
	 */
	private void onActionClick(GameDetailsInfo bean) {
		GameDetailsInfo newBean = loadDataHandle(bean);
		if (newBean != null && newBean.packageMode != null) {
			// A download is started only for status 0; every other status is ignored.
			switch (newBean.packageMode.status) {
				case 0:
					doDownload(newBean);
					break;
				default:
					break;
			}
		}
	}

	private void doDownload(GameDetailsInfo bean) {
		if (bean == null) {
			return;
		}
		
		if (bean != null) {
			// downloadCheck is used here for its toasts. Whatever Error it returns, the work item
			// below is still built and submitted.
			Error errno = downloadCheck();
			if(errno != Error.NONE || errno == Error.NETWORK_NOT_WIFI){
				if (Error.NETWORK_NOT_WIFI != errno){// WIFI网络不提示
				}
			}
			 DownloadItemInput work = new DownloadItemInput();
			 work.setGameId(bean.getGameId());
			 work.setDownloadUrl(bean.getDownloadUrl());
			 work.setDisplayName(bean.getName());
			 work.setPackageName(bean.getPackageName());
			 work.setIconUrl(bean.getGameIcon());
			 work.setVersion(bean.getGameVersion());
			 work.setVersionInt(bean.getGameVersionCode());
				try {
					// A size that does not parse as a long, such as one getBean left without a KB
					// or MB suffix in decimal form, is sent as 0.
					work.setSize(Long.parseLong(bean.getGameSize()));
				} catch (NumberFormatException e) {
					work.setSize(0);
				}
			 // Every callback method is empty, so download results are not acted on here.
			 PackageHelper.download(work,new DownloadCallback(){
					@Override
					public void onResumeDownloadResult(String gameId,
							boolean result, Integer errno) {
					}
					@Override
					public void onRestartDownloadResult(
							String gameId, String query ,boolean result,
							Integer errno) {
						
					}
					@Override
					public void onDownloadResult(String gameId, boolean result,
							long taskid, String query, Integer errno) {
					}
	        	 
	         });
		}
	}

	public enum Error{
		INVALID,
		NONE,
		SD_UNMOUNTED,
		SD_SPACE_NOT_ENOUGH,
		NETWORK_NOT_WIFI,
		NETWORK_NOT_CONNECTED;
	}

	/**
	 * Checks run in order: storage mounted, network connected, then Wi-Fi. The first failure shows
	 * a toast and returns its code. A non-Wi-Fi network only shows a toast and still returns NONE,
	 * so this method never returns NETWORK_NOT_WIFI or INVALID.
	 */
	public Error downloadCheck(){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			CustomToast.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "dk_sdcard_unmounted")));
			return Error.SD_UNMOUNTED;
		}
		if(!ApnProxy.isNetworkConnected()){
			CustomToast.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "dk_alert_network_inavailble")));
			return Error.NETWORK_NOT_CONNECTED;
		}
		
		if(!ApnProxy.isWifiAvailable()){
			CustomToast.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "dk_network_non_wifi")));
			
			// WIFI不可用依然允许下载
			return Error.NONE;
		}
		
		return Error.NONE;
	}
	
	public void startDownloadManagerActivity(Context context){
		StatReporter.getInstance().reportEvent("35");
		StatReporter.getInstance().reportAppEvent(
				context, "cp_download_manager");
		// Reports both stat events before opening the download manager screen with the caller's
		// context.
		Intent gameIntent = new Intent(context, DKDownloadManagerActivity.class);
		context.startActivity(gameIntent);
	}
	
	private Runnable filterInstalledTasks() {//删除已安装游戏的安装包
		return new Runnable() {
			
			@Override
			public void run() {
				// Runs on a pool thread, alongside the other startup jobs.
				FutureTaskManager.getInstance().filterInstalledIfNecessary();
			}
		};
	}

	private Runnable submitPausedTasks() {//后台提交暂停的任务
		return new Runnable() {
			
			@Override
			public void run() {
				FutureTaskManager.getInstance().filterPausedIfNecessary();
			}
		};
	}

	private Runnable submitIncompletedTasks() {
		return new Runnable() {

			@Override
			public void run() {
				FutureTaskManager.getInstance().submitIncompleteIfNecessary();
			}
		};
	}

	/**
	 * The mount check runs synchronously at call time, not inside the returned Runnable.
	 */
	private Runnable checkSdcard() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// 弹出
			CustomToast.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "dk_sdcard_unmounted")));
			return null;
		}

		// The Handler binds to the calling thread's Looper, so the toast is posted back to the
		// thread that ran onCreate. That thread needs a Looper, or this constructor throws.
		final Handler handler = new Handler();
		return new Runnable() {
			@Override
			public void run() {
				// Measured on the pool thread; only the result is passed to the Handler.
				final long usableSpace = DeviceUtil.getUsableSpace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 可用空间少于20MB时提示
						if (usableSpace < 20971520L) {
							CustomToast.showToast(mContext.getString(ResourceUtil.getStringId(mContext, "dk_sdcard_lack_space")));
						}
					}
				});
			}
		};
	}
	
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static DownloadTasks getInstance(Context context){
		if(null == downloadTasks){
			downloadTasks = new DownloadTasks();
			downloadTasks.onCreate(context);
		}
		return downloadTasks;
	}
	
	public static Context instance() {
		return mContext;
	}
	
	/**
	 * The pool is created on the first call; null tasks, such as checkSdcard's result when storage
	 * is unmounted, are skipped.
	 */
	public void executeRunnable(Runnable task){
		if (threadPool == null) {
			threadPool = Executors.newCachedThreadPool();
		}
		if(task != null){
			threadPool.execute(task);
		}
	}
	
}
