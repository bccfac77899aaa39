/*
 * Keeps one process-wide object that starts the SDK and carries its state to later calls. init
 * must run first: it stores the context and settings, shows a full-screen start dialog, asks the
 * router's helper to handle startup, saves settings, starts stats and push, and derives
 * download-module actions, permissions and URIs from the host package name. The startup result
 * reaches the init-complete listener once, from onPageShown or from the check
 * completeInitAfterDelay posts, whichever first finds startView set. After login, requestTipsInfo
 * sends session parameters, and SessionCallback stores the returned ids and reports success or
 * failure.
 */
package com.bridetra.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.bdgame.sdk.pay.DkPlatformBridge;
import com.baidu.mtjstatsdk.StatSDKService;
import com.baidu.mtjstatsdk.game.BDGameSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.bean.Announcement;
import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.dialog.WaitDialog;
import com.bridetra.platform.download.DownloadManager;
import com.bridetra.platform.download.DownloadProvider;
import com.bridetra.platform.download.Downloads;
import com.bridetra.platform.download.utils.BroadcaseSender;
import com.bridetra.platform.download.utils.DownloadTasks;
import com.bridetra.platform.floatview.DKFloatWindow;
import com.bridetra.platform.network.ApnProxy;
import com.bridetra.platform.network.DkRequestCallback;
import com.bridetra.platform.network.ManagerHolder;
import com.bridetra.platform.protocol.ParamEncoder;
import com.bridetra.platform.response.LoginResponse;
import com.bridetra.platform.model.Response;
import com.bridetra.platform.route.ActivityRouter;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.ui.game.AnnouncementList;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.ui.util.DialogBase;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.PreferenceHelper;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.SdkUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.AdDialog;
import com.bridetra.platform.view.StartView;
import com.bridetra.platform.view.ViewHelper;

import java.util.List;

@SuppressLint("HandlerLeak")
public class DKPlatformInternal {

	/**
	 * Assigned only by getInstance and never cleared, so all callers share one object for the life
	 * of the process.
	 */
	private static DKPlatformInternal instance;

	/**
	 * Stays null until init gets both a non-null activity and settings; isInitialized tests only
	 * this field.
	 */
	private Context context;
	/**
	 * Set only through setApplication; init dereferences it for the download module, so
	 * setApplication has to run before init.
	 */
	private Application application;
	/**
	 * Null until init; getAppid and getAppkey read it without a check, while isLandscape treats
	 * null as landscape.
	 */
	private DkPlatformSettings settings;

	/**
	 * Built in the constructor, so it exists before init; handleIntent forwards to it only once
	 * context is set.
	 */
	private ActivityRouter coreManager;

	/**
	 * Non-null while the start screen is up; clearing it marks the init result as reported, so
	 * onPageShown and the delayed check never both report.
	 */
	private StartView startView;
	private AdDialog startDialog;

	private Logger logger = Logger.getLogger(DkPlatform.class.getName());
	
	/**
	 * Taken just before startup handling begins, so the time that handling takes counts toward the
	 * five-second minimum in completeInitAfterDelay.
	 */
	private long initStartTime;
	/**
	 * Stored by completeInitAfterDelay so onPageShown reports the same code; it is still 0 if
	 * onPageShown clears the start screen first.
	 */
	private int initResultCode;
	
	/**
	 * Set by requestTipsInfo and read by SessionCallback; each call replaces it, so a reply goes
	 * to the latest request's callback.
	 */
	private IDKSDKCallBack initCallback;

	/**
	 * Static and shared across the process; init assigns it, and getDownloadTasks builds it lazily
	 * otherwise.
	 */
	private static DownloadTasks downloadTasks;
	
	private DKPlatformInternal() {
		coreManager = new ActivityRouter();
	}

	/**
	 * Registers the game with the stats SDK under both the settings app key and the fixed stat
	 * key, sets the channel for each, turns debug logging off, records version 3.7.4 (the string
	 * getSdkVersion returns) and sets the account to the value getCuid returns. It needs context
	 * and settings from init.
	 */
	private void initSdks() {
		
		BDGameSDK.initGame(context, settings.getAppkey());
		
		BDGameSDK.initGame(context, "YOUR_STAT_APP_KEY");
		
		StatSDKService.setAppChannel(context, settings.getAppid(), true,
				settings.getAppkey());
		StatSDKService.setAppChannel(context, settings.getAppid(), true,
				"YOUR_STAT_APP_KEY");
		StatSDKService.setDebugOn(false, "YOUR_STAT_APP_KEY");
		StatSDKService.setAppVersionName("3.7.4", settings.getAppkey());
		
		BDGameSDK.setAccount(context, StatSDKService.getCuid(context),
				"YOUR_STAT_APP_KEY");
	}
	
	// 获取公告活动信息
	public void requestTipsInfo(IDKSDKCallBack callback){
		// 获取callbak对象
		this.initCallback = callback;

		// Returns without calling back when no user is logged in or no current user exists;
		// otherwise the request carries uid, the getUserTypeCode value, access token and
		// orientation, and SessionCallback handles the reply.
		if (!DkPlatformBridge.getInstance().isLoggedIn(context)) {
			return;
		}
		// 获取用户信息
		BDPlatformUser user = DkPlatformBridge.getInstance().getCurrentUser(context);
		if (user == null) {
			return;
		}

		int orient = getSettings().getOrient();
		
		String params = ParamEncoder.getInstance().buildSessionParams(user.getUid(), getUserTypeCode(user.getUserType()),
				user.getBaiduOAuthAccessToken(), orient);

		ManagerHolder.getManager().request(Constants.TIPS_INFO_URL, 
				600, params, new SessionCallback());
	}

	/**
	 * Shows a non-cancellable wait dialog, requests the announcement list and closes the dialog on
	 * every outcome; only a successful reply can show notices and rewrite the stored action
	 * announcement.
	 */
	public void showAnnouncement(final Activity activity) {

		SdkUtil.trace("DKPlatformInternal获取公告接口调用", "true");
		final WaitDialog dialog = new WaitDialog(activity);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.showMessage("正在加载");
		String postData = ParamEncoder.getInstance().buildAnnouncementParams();

		ManagerHolder.getManager().request(Constants.DK_GET_ANNOUNCEMENT,
				110, postData,
				new DkRequestCallback() {

					@Override
					public void onError(int taskid, int state, int errorCode,
							String message) {
						try {
							switch (errorCode) {
							// 网络错误的处理
							case DkErrorCode.DK_NET_GENER_ERROR:
								if (ApnProxy.isNetworkConnected() == false) { // 网络无法连接时不提示
									dialog.dismiss();
								} else {
									dialog.dismiss();
								}
								break;
							default:
								dialog.dismiss();
								break;
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onTaskUpdate(int taskid, Response response,
							int totalSize) {
						
						try {
							dialog.dismiss();
						} catch (Exception e) {
						}
						// 返回值为AnnouncementList类型
						AnnouncementList info = (AnnouncementList) response;
						// The reply is cast to AnnouncementList; the notice dialog opens only when
						// the notice list has at least one entry.
						List announcementList = info.getNoticeList();

						if (announcementList.size() > 0) {
							DKDialogUtil.getInstance().showNoticeDialog(activity,
									announcementList, 0.8);
						}

						// Runs even when no notices came back, so the stored action announcement
						// is refreshed on every successful reply.
						saveAnnouncement(activity, info);

					}

					@Override
					public void onStateChanged(DownloadState state, int taskId) {
					}

					@Override
					public void onProgress(long current, long max, int taskId) {
					}

				});
	}

	/**
	 * Clears all six action-announcement keys first, so nothing from an earlier reply survives,
	 * then stores only the first action entry. Type "1" keeps time, title, content and link; type
	 * "2" keeps only the notice URL; any other type leaves just the type key.
	 */
	private void saveAnnouncement(Activity activity, AnnouncementList info) {
		List announList = info.getActionList();
		PreferenceHelper.getInstance(activity).remove("dk_actionanno_time");
		PreferenceHelper.getInstance(activity).remove("dk_actionanno_title");
		PreferenceHelper.getInstance(activity).remove("dk_actionanno_content");
		PreferenceHelper.getInstance(activity).remove("dk_actionanno_link");
		PreferenceHelper.getInstance(activity).remove("dk_actionanno_actiontype");
		PreferenceHelper.getInstance(activity).remove("dk_actionanno_actionnoticeurl");
		if (announList.size() > 0) {
			Announcement announ = (Announcement) announList.get(0);
			PreferenceHelper.getInstance(activity).putString("dk_actionanno_actiontype", announ.getActionType());
			if (announ.getActionType().equals("1")) {
				PreferenceHelper.getInstance(activity).putString("dk_actionanno_time", announ.getTime());
				PreferenceHelper.getInstance(activity).putString("dk_actionanno_title", announ.getTitle());
				PreferenceHelper.getInstance(activity)
						.putString("dk_actionanno_content", announ.getContent());
				PreferenceHelper.getInstance(activity).putString("dk_actionanno_link", announ.getLink());
			} else if (announ.getActionType().equals("2")) {
				PreferenceHelper.getInstance(activity).putString("dk_actionanno_actionnoticeurl",
						announ.getNoticeUrl());
			}
		}
	}

	public void init(final Activity activity, DkPlatformSettings settings,
			IDKSDKCallBack callback) {
		// The server URL comes from the activity's manifest meta-data and is applied before any
		// request in this method is built.
		Constants.applyServerUrl(com.baidu.bdgame.sdk.pay.MetaDataUtils.getMetaString(activity, "BDServerUrl"));
		SdkUtil.begin();
		// With a null activity or settings only a toast is shown; both fields keep their previous
		// values, so on a first call the start dialog is skipped.
		if (activity != null && settings != null) {
			this.context = activity;
			this.settings = settings;
		} else {
			ToastUtil.show(activity, "初始化失败");
		}
		// 将开放平台三端回调接口写到该初始化接口中
		DKProCallbackListener.setmOnInitCompleteListener(callback);
		// The user cannot cancel the start dialog; it stays until onPageShown or the delayed check
		// in completeInitAfterDelay cancels it.
		if(context!=null){
			startView = new StartView(context);
			startDialog = new AdDialog(context, ResourceUtil.getStyleId(context,
					"dk_fullscreen_dialog"));
			startDialog.setCancelable(false);
			startDialog.setContentView(startView);
			startDialog.show();
		}
		
		initStartTime = System.currentTimeMillis();
		// The callback runs completeInitAfterDelay whatever the result is. Only resultCode 1 also
		// triggers ViewHelper.loadAll.
		this.coreManager.getHelper().handle(context, new GuardedCallback() {
			@Override
			protected void onCallback(int resultCode) {
				if (resultCode == 1) {
					ViewHelper.loadAll(activity);
				}
				completeInitAfterDelay(initStartTime, resultCode);
			}
		});
		
		// Settings are saved before SDK setup, so app id, key and category are stored even if
		// setup throws.
		saveSettings();
		// An exception is only logged and skips the remaining calls in this block; first-start
		// recording and download setup still run.
		try {   
			initSdks();   
			startPush();
			SdkUtil.setup(context);
		} catch (Exception e) {
			Log.i(" TiebaSDK.init", "初始化异常");
		}   
		
		recordFirstStart();
		
		// 初始化数据
		initDownloadConstants(getApplication().getApplicationContext());
		// 初始化下载管理相关数据
		this.downloadTasks = DownloadTasks
				.getInstance(getApplication().getApplicationContext());
	}
	
	
	// 初始化下载模块数据
	private void initDownloadConstants(Context context) {

		// Constants
		com.bridetra.platform.download.Constants.PREFIX = context.getPackageName();
		// Every action, permission, authority and folder below starts with the host package name:
		// for package com.example.game the start action is
		// com.example.game.intent.action.DOWNLOAD_START. Order matters, since later fields copy or
		// build on earlier ones.
		com.bridetra.platform.download.Constants.ACTION_RETRY = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_WAKEUP";
		com.bridetra.platform.download.Constants.ACTION_REDOWNLOAD = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.REDOWNLOAD";
		com.bridetra.platform.download.Constants.ACTION_OPEN = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_OPEN";
		com.bridetra.platform.download.Constants.ACTION_LIST = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_LIST";
		com.bridetra.platform.download.Constants.ACTION_HIDE = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_HIDE";
		com.bridetra.platform.download.Constants.DEFAULT_DL_SUBDIR = com.bridetra.platform.download.Constants.PREFIX + "/downloads";
		com.bridetra.platform.download.Constants.DOWNLOAD_ID = com.bridetra.platform.download.Constants.PREFIX + ".download_id";

		// DownloadManager
		DownloadManager.ACTION_DOWNLOAD_START = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_START";
		DownloadManager.ACTION_DOWNLOAD_COMPLETE = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_COMPLETE";
		DownloadManager.ACTION_DOWNLOAD_CANCLE = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_CANCLE";
		DownloadManager.ACTION_DOWNLOAD_PAUSE = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_PAUSE";
		DownloadManager.ACTION_DOWNLOAD_PAUSE_BY_USER = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_PAUSE_BY_USER";
		DownloadManager.ACTION_DOWNLOAD_RUNNING = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_RUNNING";
		DownloadManager.ACTION_NOTIFICATION_CLICKED = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
		DownloadManager.ACTION_VIEW_DOWNLOADS = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.VIEW_DOWNLOADS";

		// DownloadProvider
		DownloadProvider.AUTHORITY = com.bridetra.platform.download.Constants.PREFIX;
		// The matcher maps my_downloads and download to 1, either with an id to 2, all_downloads
		// to 3 and with an id to 4, and every headers path to 5.
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"my_downloads", 1);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"my_downloads/#", 2);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"all_downloads", 3);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"all_downloads/#", 4);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"my_downloads/#/headers", 5);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"all_downloads/#/headers", 5);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"download", 1);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"download/#", 2);
		DownloadProvider.sURIMatcher.addURI(DownloadProvider.AUTHORITY,
				"download/#/headers", 5);

		// Downloads
		Downloads.ACTION_DOWNLOAD_COMPLETED = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_COMPLETED";
		Downloads.ACTION_NOTIFICATION_CLICKED = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
		Downloads.PERMISSION_ACCESS = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_DOWNLOAD_MANAGER";
		Downloads.PERMISSION_ACCESS_ADVANCED = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
		Downloads.PERMISSION_CACHE = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_CACHE_FILESYSTEM";
		Downloads.PERMISSION_SEND_INTENTS = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

		// Impl
		Downloads.Impl.ACTION_DOWNLOAD_COMPLETED = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_COMPLETED";
		Downloads.Impl.ACTION_NOTIFICATION_CLICKED = com.bridetra.platform.download.Constants.PREFIX
				+ ".intent.action.DOWNLOAD_NOTIFICATION_CLICKED";
		Downloads.Impl.PERMISSION_ACCESS = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_DOWNLOAD_MANAGER";
		Downloads.Impl.PERMISSION_ACCESS_ADVANCED = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
		Downloads.Impl.PERMISSION_ACCESS_ALL = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_ALL_DOWNLOADS";
		Downloads.Impl.PERMISSION_CACHE = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.ACCESS_CACHE_FILESYSTEM";
		Downloads.Impl.PERMISSION_CACHE_NON_PURGEABLE = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.DOWNLOAD_CACHE_NON_PURGEABLE";
		Downloads.Impl.PERMISSION_NO_NOTIFICATION = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.DOWNLOAD_WITHOUT_NOTIFICATION";
		Downloads.Impl.PERMISSION_SEND_INTENTS = com.bridetra.platform.download.Constants.PREFIX
				+ ".permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

		// Both content URIs point at my_downloads on the authority set above, and BASE_URIS is
		// then built from the Impl URIs, so this order must hold.
		Downloads.CONTENT_URI = Uri.parse("content://"
				+ DownloadProvider.AUTHORITY + "/my_downloads");
		Downloads.Impl.CONTENT_URI = Uri.parse("content://"
				+ DownloadProvider.AUTHORITY + "/my_downloads");
		Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI = Uri.parse("content://"
				+ DownloadProvider.AUTHORITY + "/all_downloads");

		// broadcaseSender
		BroadcaseSender.ACTION_DOWNLOAD_COMPLETE = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
		// These copy the DownloadManager actions, so they must follow the DownloadManager
		// assignments above.
		BroadcaseSender.ACTION_DOWNLOAD_PAUSE = DownloadManager.ACTION_DOWNLOAD_PAUSE;
		BroadcaseSender.ACTION_DOWNLOAD_PAUSE_BY_USER = DownloadManager.ACTION_DOWNLOAD_PAUSE_BY_USER;
		BroadcaseSender.ACTION_DOWNLOAD_START = DownloadManager.ACTION_DOWNLOAD_START;
		BroadcaseSender.ACTION_DOWNLOAD_CANCLE = DownloadManager.ACTION_DOWNLOAD_CANCLE;
		BroadcaseSender.ACTION_DOWNLOAD_RUNNING = DownloadManager.ACTION_DOWNLOAD_RUNNING;

		// DownloadProvider
		DownloadProvider.BASE_URIS = new Uri[] { Downloads.Impl.CONTENT_URI,
				Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI };
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return this.application;
	}

	/**
	 * Writes app id, app key and the game category value to preferences; it reads settings
	 * directly, so it relies on init having received settings.
	 */
	private void saveSettings() {
		PreferenceHelper.getInstance(context).putString("mAppid",
				settings.getAppid());
		PreferenceHelper.getInstance(context).putString("mAppkey",
				settings.getAppkey());
		PreferenceHelper.getInstance(context).putInt(
				"mGameCategory", settings.getGameCategory()
						.getValue());
	}

	private void recordFirstStart() {
		// Event 34 is reported only while the stored flag is false; the flag is then set, so later
		// starts skip the report.
		if (!PreferenceHelper.getInstance(context).getBoolean(
				"dkAppFirstStart")) {
			StatReporter.getInstance().reportEventDetail(
					"34", "", "");
			PreferenceHelper.getInstance(context).putBoolean(
					"dkAppFirstStart",
					true);
		}
	}

	private void startPush() {
		PushManager.startWork(context, 0,
				Constants.BAIDU_PUSH_API_KEY);
	}

	public ActivityRouter getCoreManager() {
		return coreManager;
	}

	/**
	 * Does nothing before init; afterward the router handles the intent and reports through cb.
	 */
	public void handleIntent(Context context, Intent intent,
			IDKSDKCallBack cb) {
		logger.debug(instance.toString());
		if (!isInitialized()) {
			return;
		}
		coreManager.handleIntent(context, intent, cb);
	}

	public static synchronized DKPlatformInternal getInstance() {
		if (instance == null) {
			instance = new DKPlatformInternal();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public DkPlatformSettings getSettings() {
		return this.settings;
	}

	public String getAppid() {
		return this.settings.getAppid();
	}

	public String getAppkey() {
		return this.settings.getAppkey();
	}

	/**
	 * Orientation 0 counts as portrait and any other value as landscape; before init there are no
	 * settings and the answer is landscape.
	 */
	public boolean isLandscape() {
		if (this.settings != null) {
			return this.settings.getOrient() != 0;
		} else {
			return true;
		}
	}
	
	/**
	 * Only context is checked, so an init call that got a null activity or null settings leaves
	 * the SDK uninitialized.
	 */
	public boolean isInitialized() {
		if (context == null) {
			return false;
		}

		return true;
	}

	// 设置悬浮窗回调方法
	public void setSuspendWindowCallback(IDKSDKCallBack callback) {
		SdkUtil.trace("DKSuspendWindowCallBack悬浮窗回调方法", "true");
		DKProCallbackListener.setDKSuspendWindowListener(callback);
	}

	public void setSessionFailedCallback(IDKSDKCallBack callback) {
		DKProCallbackListener.setmOnsessionFailedListener(callback);
	}

	public void dismissDialog() {
		DKDialogUtil.getInstance().closeAndBroadcast(); 
	}

	/**
	 * showView runs first. If the start screen is still up, this path tears it down and reports
	 * the init result; with startView already null it reports nothing, because the delayed check
	 * already did.
	 */
	public void onPageShown(DkPageCallbackListener.AdPageListener listener) {
		if (listener != null) {
			listener.showView();
		}

		if (startView != null) {
			startView.reset();
			startView = null;
			startDialog.cancel();
			System.gc();
			// 开放平台三端回调初始化结果方法
			DKProCallbackListener.onInitComplete(ParamEncoder.getInstance()
					.buildInitResult(initResultCode));

		}
	}

	public void onPageClosed(DkPageCallbackListener.AdPageListener listener) {
		if (listener != null) {
			listener.closeView();
		}
	}

	/**
	 * Cleared once the delayed check reports the result; while set, each posted run does its work.
	 */
	private boolean waitingForInit = true;

	/**
	 * The start screen stays at least five seconds from initStartTime. Example: handling took 1200
	 * ms, so the check waits 3800 ms; at 6000 ms, or a measured 0 ms, the delay is 0.
	 */
	private void completeInitAfterDelay(long startTime, final int resultCode) {
		initResultCode = resultCode;
		waitingForInit = true;
		long usedTime = System.currentTimeMillis() - startTime;
		long delayTime = 0;
		if (usedTime > 0 && (5000L > usedTime)) {
			delayTime = 5000L - usedTime;
		}
		// 这里延迟显示初始化结果
		new Handler().postDelayed(new Runnable() {
			// The Handler binds to the calling thread's Looper, so each run, and each re-post,
			// happens on that thread.
			public void run() {
				// This check runs again every 100 ms on the thread that posted the Runnable (it
				// posts itself again, so that thread is never blocked), until the app is in the
				// foreground and the start view is still present. It ends early on an exception,
				// which still reports the result once.
				if (waitingForInit) {
					try {
						// startView is nulled by whichever runs first, this check or onPageShown,
						// so onInitComplete is reported from only one of them. If onPageShown
						// already ran, the check is not posted again.
						if (startView != null
								&& PlatformUtil.isForeground(context)) {
							startView.reset();
							startView = null;
							startDialog.cancel();
							System.gc();
							// 开放平台三端回调初始化结果方法
							DKProCallbackListener.onInitComplete(ParamEncoder
									.getInstance().buildInitResult(resultCode));
							waitingForInit = false;
						} else if (startView != null) {
							// Re-posted only while the start screen is up and the app is not in
							// the foreground; a null startView ends the loop without reporting.
							new Handler().postDelayed(this, 100);
						}
					} catch (Exception e) {
						e.printStackTrace();
						DKProCallbackListener.onInitComplete(ParamEncoder
								.getInstance().buildInitResult(resultCode));
						waitingForInit = false;
					}
				}
			}
		}, delayTime);
	}
	
	/**
	 * Baidu maps to "3", or to "0" for a guest when someone is logged in. _91 maps to "2", Bridetra
	 * maps to "1", and any other type gives null.
	 */
	private String getUserTypeCode(BDPlatformUser.UserType userType) {
		// The current user is fetched before the null check and is used only for the guest test.
		BDPlatformUser user = DkPlatformBridge.getInstance().getCurrentUser(context);
		if (userType == null) {
			return null;
		}
		String typeCode = null;
		if (userType == BDPlatformUser.UserType.Baidu) {
			typeCode = "3";
			if (DkPlatformBridge.getInstance().isLoggedIn(DKPlatformInternal.getInstance().getContext())) {
				if (user.isGuest()) {
					typeCode = "0";
				}
			}

		} else if (userType == BDPlatformUser.UserType._91) {
			typeCode = "2";
		} else if (userType == BDPlatformUser.UserType.Bridetra) {
			typeCode = "1";
		}
		return typeCode;
	}
	
	// 开放平台 会话验证接口回调
	class SessionCallback implements DkRequestCallback {
		/**
		 * Private, so only this class creates the callback, which reports through initCallback.
		 */
		private SessionCallback() {
		}

		@Override
		public void onStateChanged(DownloadState state, int taskId) {
		}

		@Override
		public void onTaskUpdate(int taskId, Response response, int len) {
			// The reply is cast to LoginResponse; with no current user only a toast is shown and
			// initCallback gets no reply at all.
			LoginResponse info = (LoginResponse) response;
			String sessionId = info.getSessionId();
			String userid = info.getUserId();
			
			if(DkPlatformBridge.getInstance().getCurrentUser(context) == null){
				ToastUtil.show(context, "BDPlatformUser为空");
				return;
			}
			
			PreferenceHelper.getInstance(context).putString(
					"91sessionId",
					sessionId);
			PreferenceHelper.getInstance(context).putString(
					"dkuserid",
					userid);
			// A static field of DKFloatWindow, so it always holds the latest login response.
			DKFloatWindow.userInfo = info;
			// 发送悬浮窗状态变化广播
			sendVisitorUpdateBroadcast();
			// 发送消息,通知游戏初始化以完成
			String strParams = ParamEncoder.getInstance().buildResult(DkErrorCode.DK_LOGIN_SUCCESS);
			// Success is reported only after the ids are stored and the broadcast is sent.
			if(initCallback != null){
				initCallback.onResponse(strParams);
			}
		}

		@Override
		public void onError(int taskId, int state, int errorCode, String errMsg) {
			// Every error code maps to the same login-failed result.
			String strParams = ParamEncoder.getInstance().buildResult(DkErrorCode.DK_LOGIN_FAILED);
			if (initCallback != null) {
				initCallback.onResponse(strParams);
			}
		}

		@Override
		public void onProgress(long current, long total, int taskId) {
		}
	}
	
	public void refreshVisitor() {
		sendVisitorUpdateBroadcast();
	}

	public String getSdkVersion() {
		return "3.7.4";
	}

	/**
	 * At most one float window is kept; showFloatWindow destroys the old one before making a new
	 * one.
	 */
	private DKFloatWindow floatWindow;
	//存放登陆成功的activity的上下文
	private static Context loginContext;
	
	public void sendVisitorUpdateBroadcast() {
		// loginContext is set only by showFloatWindow, so no broadcast goes out before a float
		// window is requested; the broadcast itself uses the init context.
		if (loginContext == null) {
			return;
		}
		DialogBase.getInstance().setRefresh(true);        
		Intent intent = new Intent(
				"com.bridetra.ACTION_VISITOR_UPDATE");
		context.sendBroadcast(intent);
	}

	// 返回当前登陆用户信息
	public static SynLoginUserInfo getLoginUserInfo() {
		return PlatformUtil.getLoginUserInfo();
	}

	// 返回全平台上次保存在sdk中的用户信息
	public static SynLoginUserInfo getSavedUserInfo() {
		return PlatformUtil.getSavedUserInfo();
	}
	
	public void showFloatWindow(Context context) {
		loginContext = context;
		
		if(context == null){
			Toast.makeText(context, "context is null", 0).show();
			return;
		}
		
		// When no user is logged in, the host app's launch activity is started with CLEAR_TOP, and
		// the float window is still created afterward.
		if (!DkPlatformBridge.getInstance().isLoggedIn(context)) {
			Toast.makeText(context, "user unlogin", 0).show();	
			PackageManager packageManager = context.getPackageManager();  
            Intent intent = packageManager.getLaunchIntentForPackage(PlatformUtil.getPackageName(context));  
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            context.startActivity(intent);
		}
		dismissFloatWindow();
		DialogBase.getInstance().setRefresh(true);
		floatWindow = new DKFloatWindow(context);
	}
	
	/**
	 * 获取下载任务
	 */
	public DownloadTasks getDownloadTasks(){
		// Builds the tasks from the application context when init has not assigned them; this
		// needs setApplication to have run.
		if(downloadTasks == null){
			downloadTasks = DownloadTasks.getInstance(getApplication().getApplicationContext());
		}
		return downloadTasks;
	}
	
	
	public void dismissFloatWindow() {
		if (floatWindow != null) {
			floatWindow.destroyFloatView();
			floatWindow = null;
		}
	}

	/**
	 *  展示退出对话框的接口
	 */
	public void showExitDialog(Context activity,
			DkExitListener onExitListener) {
		
		// The plain exit dialog shows when exit ads are off (type 0), no user is logged in, or the
		// ad list is null or empty, and for type 2 with fewer than 3 ads; otherwise the banner
		// dialog gets the list and type. Example: type 2 with 2 ads gives plain, type 1 with 1 ad
		// gives banner. Both exit events are reported in every case.
		boolean userState = DkPlatformBridge.getInstance().isLoggedIn(activity);

		if (Constants.exitAdType != 0 && userState
				&& Constants.backAdList != null
				&& Constants.backAdList.size() != 0) {
			if (Constants.exitAdType == 2
					&& Constants.backAdList.size() < 3) {
				DKDialogUtil.getInstance().showExitDialog(activity,
						onExitListener, userState);
			} else {
				DKDialogUtil.getInstance().showBannerExitDialog(activity,
						Constants.backAdList, Constants.exitAdType,
						onExitListener);
			}
		} else {
			DKDialogUtil.getInstance().showExitDialog(activity,
					onExitListener, userState);
		}
		StatReporter.getInstance().reportEvent("42");
		StatReporter.getInstance().reportAppEvent(activity,
				"bd_exit_ad");
	}
}
