/*
 * Builds and shows the SDK's modal dialogs: a scrollable notice list, a login advertisement shown
 * either as stored text/HTML or as a web page, a paged exit dialog with banner or game-grid pages,
 * and a plain exit confirmation. A lazily created singleton holds two kinds of state. One is the
 * activity to finish when the session fails. The other is shared by the H5 login-ad dialog, its
 * WebViewClient and the JavaScript bridge: the dialog itself, the configured notice URL and the
 * URL of the page now loading. Login-ad content and its type come from preference keys prefixed
 * dk_actionanno_, which are removed when the user closes the ad, and every login-ad path ends in
 * the caller's callback. Clicks are reported as StatReporter event codes plus named app events,
 * and links open in the SDK's container activity with function code 10001 or in an external
 * viewer.
 */
package com.bridetra.platform.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.DkExitListener;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.adapter.ExitGridAdapter;
import com.bridetra.platform.adapter.NoticeListAdapter;
import com.bridetra.platform.adapter.ViewPagerAdapter;
import com.bridetra.platform.bean.BackAdInfo;
import com.bridetra.platform.bean.NoticeInfo;
import com.bridetra.platform.floatview.DKFloatWindow.LoginAdCallbackListener;
import com.bridetra.platform.protocol.ParamEncoder;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.util.BrowserOpener;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.PreferenceHelper;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class DKDialogUtil extends DialogBase {
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a reference
	 * to a partly constructed instance.
	 */
	private static volatile DKDialogUtil instance = null;

	private DKDialogUtil() {
	}

	/**
	 * The first null check avoids locking once the instance exists. The second one, inside the
	 * lock, stops two threads that both saw null from each creating an instance.
	 */
	public static DKDialogUtil getInstance() {
		if (instance == null) {
			synchronized (DKDialogUtil.class) {
				if (instance == null) {
					instance = new DKDialogUtil();
				}
			}
		}

		return instance;
	}

	/**
	 * Reports DK_NEEDLOGIN to the session-failure callback first, then tears down the UI through
	 * closeAndBroadcast.
	 */
	public void reportSessionFailed() {
		DKProCallbackListener.onSessionFailed(ParamEncoder.getInstance()
				.encode(DkErrorCode.DK_NEEDLOGIN, null, null, null));
		closeAndBroadcast();
	}

	/**
	 * Finishing the stored activity is skipped when setActivity was never called. The close
	 * broadcast is sent in either case, through the platform context rather than the activity.
	 */
	public void closeAndBroadcast() {
		if (activity != null) {
			activity.finish();
		}
		Intent intent = new Intent();
		intent.setAction("com.bridetra.close");
		DKPlatformInternal.getInstance().getContext().sendBroadcast(intent);
	}

	/**
	 * Set from outside through setActivity; read by closeAndBroadcast and as the context for the
	 * hot-game stat event in showExitDialog.
	 */
	private Activity activity;
	private Handler handler = new Handler();

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The height argument is not read here; the layout variant is picked by isLandscape() instead.
	 */
	public void showNoticeDialog(Activity activity,
			final List<NoticeInfo> noticeInfos, double height) {
		final Dialog dialog = new Dialog(activity,
				ResourceUtil.getStyle(activity, "dk_dialog_style_notice"));
		dialog.setCanceledOnTouchOutside(false);
		if (!isLandscape()) {
			dialog.setContentView(ResourceUtil.getLayout(activity,
					"dk_dialog_errornotice_port"));
		} else {
			dialog.setContentView(ResourceUtil.getLayout(activity,
					"dk_dialog_errornotice"));
		}

		final TextView nextTitle = (TextView) dialog.findViewById(ResourceUtil
				.getId(activity, "bd_tv_nexttitle"));
		ImageView close = (ImageView) dialog.findViewById(ResourceUtil.getId(
				activity, "bd_iv_notice_close"));
		final ListView lv = (ListView) dialog.findViewById(ResourceUtil
				.getId(activity, "bd_lv_notice"));
		// The adapter receives the whole list, and later code indexes into the same list by
		// position, so the two must stay in step.
		NoticeListAdapter adapter = new NoticeListAdapter(activity, noticeInfos);
		lv.setAdapter(adapter);

		// Show the title of the next notice below the list
		if (noticeInfos.size() > 1) {
			nextTitle.setVisibility(View.VISIBLE);
			nextTitle.setText("\u4e0b\u4e00\u6761\uff1a"
					+ noticeInfos.get(1).getTitle());
		} else {
			nextTitle.setVisibility(View.GONE);
		}

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// index is the position just past the last visible row, so it names the next
				// unseen notice. With 5 notices, first visible 0 and 2 visible, index is 2: the
				// title of notice 2 is shown and the tag becomes 0.
				int index = firstVisibleItem + visibleItemCount;

				// Once the last notice is on screen there is nothing left to announce, so the
				// label is hidden.
				if (index >= noticeInfos.size()) {
					nextTitle.setVisibility(View.GONE);
				} else {
					nextTitle.setVisibility(View.VISIBLE);
					if (index <= noticeInfos.size()) {
						nextTitle.setText("\u4e0b\u4e00\u6761\uff1a"
								+ noticeInfos.get(index).getTitle());
						// The tag stores the first visible position; the click handler below reads
						// it to decide which row to jump to.
						nextTitle.setTag(firstVisibleItem);
					}
				}

			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Tapping the next title scrolls the list one item further
		nextTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is only set in onScroll, and the click handler unboxes it directly.
				int position = (Integer) nextTitle.getTag();
				lv.setSelection(position + 1);
			}
		});
		dialog.show();
	}

	/**
	 * Dispatches on the stored action type: "1" shows the text dialog, "2" the web-page dialog,
	 * and any other non-empty value goes straight to the callback. An empty type returns early, so
	 * only non-empty types reach the show-event reports at the end.
	 */
	public void showLoginAd(Context context, LoginAdCallbackListener listener) {
		if (context == null) {
			return;
		}
		String actionType = PreferenceHelper.getInstance(context).getString(
				"dk_actionanno_actiontype");
		if (TextUtils.isEmpty(actionType)) {
			if (listener != null) {
				listener.callBack();
			}
			return;
		} else if (actionType.equals("1")) {
			// Text notice
			showActionNoticeText(context, listener);
		} else if (actionType.equals("2")) {
			// H5 notice
			showActionNoticeH5(context, listener);
		} else {
			if (listener != null) {
				listener.callBack();
			}
		}
		// Reported after dispatch, so an unrecognised type also counts as a shown ad.
		StatReporter.getInstance().reportEvent("73");

		StatReporter.getInstance().reportAppEvent(context,
				"cp_login_ad_show");
	}

	/**
	 * Instances are exposed to page JavaScript through addJavascriptInterface in
	 * showActionNoticeH5. Its methods run on the WebView's JavaScript thread, which is why the URL
	 * fields it reads are volatile.
	 */
	public class LoginAdJsBridge implements DkNoProguard {
		private Context context;

		public LoginAdJsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public boolean isHorizontalScreen() {
			return DKPlatformInternal.getInstance().isLandscape();
		}

		@JavascriptInterface
		public void closeLoginAdDialog() {
			// Setting the field to null after dismissing makes repeated calls harmless. Dismissing
			// also runs the dialog's dismiss listener, which clears the stored ad and fires the
			// callback.
			if (actionNoticeDialog != null && actionNoticeDialog.isShowing()) {
				actionNoticeDialog.dismiss();
				actionNoticeDialog = null;
			}
		}

		/**
		 * Launches the game if it is installed, otherwise starts its download.
		 */
		@JavascriptInterface
		public synchronized void downloadGame(String packageName,
				String gameName, String cpGameId, String iconPath,
				String downloadUrl, String officialGameId, String channel) {
			// Every action method begins with this host check, so only pages on the same host as
			// the configured notice URL can trigger it.
			if (!isNoticePage()) {
				return;
			}
			StatReporter.getInstance().reportEvent("72");
			StatReporter.getInstance().reportAppEvent(context,
					"cp_login_ad_click");
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent. The
				// catch lets execution fall through to the download branch.
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						packageName, 0);
				if (pi != null) {
					Intent myIntent = context.getPackageManager()
							.getLaunchIntentForPackage(packageName);
					if (myIntent != null)
						context.startActivity(myIntent);
					// An installed game is launched and the method returns here, so the ad dialog
					// stays open in that case.
					return;
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// Constants.isDownloadNative chooses between the SDK's own download task, started with
			// a toast, and handing the URL to an external browser.
			if (Constants.isDownloadNative) {
				ToastUtil.show(context,
						"\u5df2\u6dfb\u52a0\u5230\u4e0b\u8f7d\u7ba1\u7406\u5668");
				DKPlatformInternal.getInstance().getDownloadTasks()
						.startDownloadGame(officialGameId, packageName, gameName,
								"0", downloadUrl, iconPath);
			} else {
				BrowserOpener.open(context, downloadUrl);
			}
			// Reached only after starting a download or opening the browser.
			closeLoginAdDialog();
		}

		@JavascriptInterface
		public void jumpToH5(String targetUrl) {
			if (!isNoticePage()) {
				return;
			}
			StatReporter.getInstance().reportEvent("72");
			StatReporter.getInstance().reportAppEvent(context,
					"cp_login_ad_click");
			// Same container-activity route as the other H5 jumps in this class. The operate URL
			// extra is added only when the page passed a non-empty URL.
			Intent intent = new Intent(context, DKContainerActivity.class);
			intent.putExtra("function_code", 10001);
			if (!TextUtils.isEmpty(targetUrl)) {
				intent.putExtra("dk_operate_url", targetUrl);
			}
			DKPlatformInternal
					.getInstance()
					.getCoreManager()
					.handleIntent(context, intent, null);
			closeLoginAdDialog();
		}

		@JavascriptInterface
		public void openBrowser(String url) {
			if (!isNoticePage()) {
				return;
			}
			StatReporter.getInstance().reportEvent("72");
			StatReporter.getInstance().reportAppEvent(context,
					"cp_login_ad_click");
			// Unlike jumpToH5, this opens the URL in whatever external app handles ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			closeLoginAdDialog();
		}

		/**
		 * Both hosts are compared ignoring case. It returns false before any page has started
		 * loading, when actionNoticePageUrl is still null, and also when the page URL has no host.
		 */
		private boolean isNoticePage() {
			String pageUrl = actionNoticePageUrl;
			String noticeUrl = actionNoticeUrl;
			if (pageUrl == null || noticeUrl == null) {
				return false;
			}
			String pageHost = Uri.parse(pageUrl).getHost();
			String noticeHost = Uri.parse(noticeUrl).getHost();
			return pageHost != null && pageHost.equalsIgnoreCase(noticeHost);
		}
	}

	/**
	 * Shared between showActionNoticeH5 and the bridge's closeLoginAdDialog; it holds at most one
	 * H5 ad dialog at a time.
	 */
	private Dialog actionNoticeDialog;
	/**
	 * The notice URL read from preferences; written on the UI thread and read on the JavaScript
	 * thread by isNoticePage.
	 */
	private volatile String actionNoticeUrl;
	/**
	 * URL of the page currently loading in the ad WebView, updated by onPageStarted. It is reset
	 * to null for each new dialog, so the bridge refuses actions until a page starts.
	 */
	private volatile String actionNoticePageUrl;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void showActionNoticeH5(final Context context,
			final LoginAdCallbackListener listener) {
		actionNoticeDialog = new Dialog(context, ResourceUtil.getStyle(context,
				"dk_dialog_style_actionnotice"));
		if (!isLandscape()) {
			actionNoticeDialog.setContentView(ResourceUtil.getLayout(context,
					"dk_dialog_actionnotice_h5_port"));
		} else {
			actionNoticeDialog.setContentView(ResourceUtil.getLayout(context,
					"dk_dialog_actionnotice_h5_land"));
		}

		WebView wvContent = (WebView) actionNoticeDialog.findViewById(
				ResourceUtil.getId(context, "wv_actionnotice_content"));
		String url = PreferenceHelper.getInstance(context).getString(
				"dk_actionanno_actionnoticeurl");
		// Reset here, before the page loads, so the host check always compares against the current
		// ad and never an earlier one.
		actionNoticeUrl = url;
		actionNoticePageUrl = null;
		actionNoticeDialog.setCanceledOnTouchOutside(false);
		// Any dismissal, whether through the bridge or otherwise, deletes every stored ad key so
		// the same ad is not shown again, then resumes the caller through the callback.
		actionNoticeDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				PreferenceHelper.getInstance(context).remove("dk_actionanno_time");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_title");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_content");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_link");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_actionnoticeurl");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_actiontype");
				if (listener != null) {
					listener.callBack();
				}
			}
		});
		WebSettings settings = wvContent.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		wvContent.setBackgroundColor(Color.parseColor("#00000000"));
		wvContent.setHorizontalScrollBarEnabled(false);// 水平不显示
		wvContent.setVerticalScrollBarEnabled(false); // 垂直不显示
		wvContent.setWebChromeClient(new WebChromeClient());
		// Recording each page start lets isNoticePage check the host of the page that is actually
		// displayed, including pages reached by redirects or navigation.
		wvContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl,
					Bitmap favicon) {
				actionNoticePageUrl = pageUrl;
				super.onPageStarted(view, pageUrl, favicon);
			}
		});
		wvContent.addJavascriptInterface(new LoginAdJsBridge(context),
				"BaiDuMobileGameJsBridge");
		// With no URL the dialog is built but never shown. The callback is called directly, since
		// no dismissal will ever fire it.
		if (TextUtils.isEmpty(url)) {
			if (listener != null) {
				listener.callBack();
			}
			return;
		} else {
			wvContent.loadUrl(url);
		}
		actionNoticeDialog.show();
	}

	private void showActionNoticeText(Context context,
			final LoginAdCallbackListener listener) {
		final Dialog dialog = new Dialog(context, ResourceUtil.getStyle(
				context, "dk_dialog_style_actionnotice"));
		// Non-cancelable, so the back key cannot close it. The close layout below is the path that
		// also clears the stored ad.
		dialog.setCancelable(false);
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.callBack();
				}
			}
		});
		if (!isLandscape()) {
			dialog.setContentView(ResourceUtil.getLayout(context,
					"dk_dialog_actionnotice_port"));
		} else {
			dialog.setContentView(ResourceUtil.getLayout(context,
					"dk_dialog_actionnotice_land"));
		}

		final TextView tvTitle = (TextView) dialog.findViewById(ResourceUtil
				.getId(context, "bd_actionnotice_toptitle"));
		TextView tvPublishtime = (TextView) dialog.findViewById(ResourceUtil
				.getId(context, "bd_actionnotice_actiontime"));
		final WebView wvContent = (WebView) dialog.findViewById(ResourceUtil
				.getId(context, "bd_actionnotice_actioncontent"));
		final LinearLayout llClose = (LinearLayout) dialog
				.findViewById(ResourceUtil.getId(context,
						"bd_ll_actionnotice_close"));
		final Button btClickTo = (Button) dialog.findViewById(ResourceUtil
				.getId(context, "bd_bt_actionnotice_link"));

		final String title = PreferenceHelper.getInstance(context).getString(
				"dk_actionanno_title");
		String content = PreferenceHelper.getInstance(context).getString(
				"dk_actionanno_content");
		String publishTime = PreferenceHelper.getInstance(context).getString(
				"dk_actionanno_time");

		final String link = PreferenceHelper.getInstance(context).getString(
				"dk_actionanno_link");

		tvTitle.setText(title);
		// Turns each '#' in the stored time into '-'; for example "a#b" becomes "a-b". The result
		// is appended after the localized label string.
		publishTime = publishTime.replace("#", "-");
		String time = context.getResources().getString(
				ResourceUtil.getString(context, "dk_actionnotice_time"))
				+ publishTime;
		tvPublishtime.setText(time);

		// Strips every backslash from the stored content before it is loaded as HTML text.
		content = content.replace("\\", "");
		WebSettings settings = wvContent.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		wvContent.setBackgroundColor(Color.parseColor("#00000000"));
		// A null base URL loads the HTML as inline data rather than from a page address.
		wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
			// Show the link button only for web links
			btClickTo.setVisibility(View.VISIBLE);
			btClickTo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					StatReporter.getInstance().reportEvent("72");
					StatReporter.getInstance().reportAppEvent(context,
							"cp_login_ad_click");
					Uri uri = Uri.parse(link);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
		}
		// Clears all the stored ad keys before dismissing, so the ad is not shown again. The
		// dismiss listener then calls the callback.
		llClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PreferenceHelper.getInstance(context).remove("dk_actionanno_time");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_title");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_content");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_link");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_actionnoticeurl");
				PreferenceHelper.getInstance(context).remove("dk_actionanno_actiontype");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * While pages are built it counts the grid pages and is passed to each ExitGridAdapter as that
	 * page's index. After that, onPageSelected overwrites it with the selected page.
	 */
	int currentPage; // index of the current page in the exit dialog
	/**
	 * Reset to a fresh list after each full page, so an adapter keeps the list it was given while
	 * the next page fills a new one.
	 */
	List<BackAdInfo> pageItems; // items collected for the grid page being built

	/**
	 * Exit dialog with a pager: type 2 shows grids of three games per page,
	 * other types show one banner image per page.
	 */
	public void showBannerExitDialog(final Context context,
			final List<BackAdInfo> backInfos, final int type,
			final DkExitListener listener) {
		final Dialog dialog = new Dialog(context, ResourceUtil.getStyle(
				context, "dk_dialog_style_new"));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResourceUtil.getLayout(context, "dk_dialog_back"));

		TextView tvHot = (TextView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_tv_hot"));
		TextView tvExit = (TextView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_tv_exit"));
		ImageView close = (ImageView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_iv_back_close"));

		// Reset on every call so page numbering restarts at 0 for each new exit dialog.
		currentPage = 0;

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed even when there is no hot-game URL. The jump, the
				// broadcast and the stat events happen only when Constants.hotGameUrl is non-null.
				if (Constants.hotGameUrl != null) {
					Intent intent = new Intent(context,
							DKContainerActivity.class);
					intent.putExtra("function_code", 10001);
					if (!TextUtils.isEmpty(Constants.hotGameUrl)) {
						intent.putExtra("dk_operate_url",
								Constants.hotGameUrl);
					}
					DKPlatformInternal
							.getInstance()
							.getCoreManager()
							.handleIntent(context, intent, null);

					Intent broadcastIntent = new Intent(
							"com.bridetra.ACTION_JUMP_HOTGAME");
					context.sendBroadcast(broadcastIntent);
					StatReporter.getInstance().reportEvent("66");
					StatReporter.getInstance().reportAppEvent(context,
							"bd_exit_hot");
				}
			}
		});

		tvExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.exitGame();
			}
		});
		List<View> views = new ArrayList<View>();// pages of the view pager

		final List<ImageView> dotViews = new ArrayList<ImageView>();// page indicator dots
		LinearLayout llDots = (LinearLayout) dialog.findViewById(ResourceUtil
				.getId(context, "bd_ll_dots"));

		pageItems = new ArrayList<BackAdInfo>();

		// The loop is 1-based so i % 3 == 0 marks the third item of each page. The item index is i
		// - 1.
		for (int i = 1; i < backInfos.size() + 1; i++) {
			final int index = i;
			// Type 2 groups the items into grid pages. For example, 7 items give pages [1-3] and
			// [4-6] at i = 3 and 6, and a one-item page at i = 7 through the remainder branch.
			// With 6 items the last item closes a full page, so no extra page is built.
			if (type == 2) {
				if (i % 3 == 0) {
					pageItems.add(backInfos.get(i - 1));
					GridView gridView = new GridView(context);
					gridView.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					gridView.setNumColumns(3);
					ExitGridAdapter adapter = new ExitGridAdapter(pageItems,
							context, currentPage, dialog);
					gridView.setAdapter(adapter);
					currentPage++;
					// Captured in a final local because the field is replaced by a new list right
					// after this page is built.
					final List<BackAdInfo> items = pageItems;
					gridView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Toast.makeText(context,
									items.get(position).getTitle() + "", 1).show();
						}
					});
					ImageView iv = new ImageView(context);
					LayoutParams ivLayoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					ivLayoutParams.leftMargin = dpToPx(context, 2);
					ivLayoutParams.rightMargin = dpToPx(context, 2);
					iv.setLayoutParams(ivLayoutParams);
					iv.setBackgroundResource(ResourceUtil.getDrawable(context,
							"dk_back_dot_normal"));
					if (pageItems.size() == 3) {
						dotViews.add(iv);
						views.add(gridView);
						llDots.addView(iv);
					}
					pageItems = new ArrayList<BackAdInfo>();

				} else {
					pageItems.add(backInfos.get(i - 1));
					// Only the last item can close a partial page. This branch adds the grid and
					// one dot for the leftover 1 or 2 items.
					if (i == backInfos.size()) {
						if (!pageItems.isEmpty()) {
							GridView gridView = new GridView(context);
							gridView.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT));
							gridView.setNumColumns(3);
							ExitGridAdapter adapter = new ExitGridAdapter(pageItems,
									context, currentPage, dialog);
							gridView.setAdapter(adapter);
							currentPage++;
							ImageView iv = new ImageView(context);
							LayoutParams ivLayoutParams = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							ivLayoutParams.leftMargin = dpToPx(context, 2);
							ivLayoutParams.rightMargin = dpToPx(context, 2);
							iv.setLayoutParams(ivLayoutParams);
							iv.setBackgroundResource(ResourceUtil.getDrawable(
									context, "dk_back_dot_normal"));
							if (!pageItems.isEmpty()) {
								dotViews.add(iv);
								views.add(gridView);
								llDots.addView(iv);
							}
						}
					}
				}
			} else {
				// Every other type gives one full-size image page and one dot per item, in list
				// order.
				ImageView img = new ImageView(context);
				LayoutParams ivLayoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivLayoutParams.topMargin = dpToPx(context, 5);
				ivLayoutParams.bottomMargin = dpToPx(context, 2);
				img.setLayoutParams(ivLayoutParams);
				img.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// A banner with a null or empty operate URL ignores taps and leaves the
						// dialog open.
						if (backInfos.get(index - 1).getOperateUrl() == null
								|| backInfos.get(index - 1).getOperateUrl()
										.equals(""))
							return;
						dialog.dismiss();

						StatReporter.getInstance().reportEvent("44");
						StatReporter.getInstance().reportAppEvent(context,
								"bd_exit_banner_click");

						Intent intent = new Intent(context,
								DKContainerActivity.class);
						intent.putExtra("function_code", 10001);
						if (!TextUtils.isEmpty(backInfos.get(index - 1)
								.getOperateUrl())) {
							intent.putExtra("dk_operate_url", backInfos
									.get(index - 1).getOperateUrl());
						}
						DKPlatformInternal
								.getInstance()
								.getCoreManager()
								.handleIntent(context, intent, null);

					}
				});
				// Sets the banner image asynchronously through loadBackground, so a page can
				// appear blank until the image arrives.
				loadBackground(context, backInfos.get(i - 1).getImageUrl(), img);
				views.add(img);

				ImageView iv = new ImageView(context);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = dpToPx(context, 2);
				layoutParams.rightMargin = dpToPx(context, 2);

				iv.setLayoutParams(layoutParams);
				iv.setBackgroundResource(ResourceUtil.getDrawable(context,
						"dk_back_dot_normal"));
				dotViews.add(iv);
				llDots.addView(iv);
			}
		}
		// The first dot must exist, so dotViews needs at least one entry. That means a non-empty
		// list for every type. Type 1 uses the red
		// selected dot, and every other type uses the plain one.
		if (type == 1) {
			// This indexes the first dot directly, so at least one page must have been built from
			// backInfos.
			dotViews.get(0).setBackgroundResource(
					ResourceUtil.getDrawable(context,
							"dk_back_dot_selected_red"));
		} else {
			dotViews.get(0).setBackgroundResource(
					ResourceUtil.getDrawable(context, "dk_back_dot_selected"));
		}
		ViewPager pager = (ViewPager) dialog
				.findViewById(ResourceUtil.getId(context,
						"bd_dialog_back_viewpager"));
		pager.setAdapter(new ViewPagerAdapter(views, context));
		pager.setOnPageChangeListener(new OnPageChangeListener() {

			// Selecting a page updates currentPage, reports a page-view event and redraws every
			// dot. Only dot i == position gets the selected style, red for type 1, and the others
			// are reset to normal.
			public void onPageSelected(int position) {
				currentPage = position;
				for (int i = 0; i < dotViews.size(); i++) {
					if (position == i) {
						if (type == 1) {
							StatReporter.getInstance().reportEvent("43");
							StatReporter.getInstance().reportAppEvent(context,
									"bd_exit_banner");
						} else {
							// Grid-type page-view events exist only for the first three pages;
							// selecting a fourth or later page reports nothing.
							if (position == 0) {
								StatReporter.getInstance().reportEvent("45");
								StatReporter.getInstance().reportAppEvent(
										context, "bd_exit_game_page1");
							} else if (position == 1) {
								StatReporter.getInstance().reportEvent("46");
								StatReporter.getInstance().reportAppEvent(
										context, "bd_exit_game_page2");
							} else if (position == 2) {
								StatReporter.getInstance().reportEvent("47");
								StatReporter.getInstance().reportAppEvent(
										context, "bd_exit_game_page3");
							}
						}
						if (type == 1)
							dotViews.get(i).setBackgroundResource(
									ResourceUtil.getDrawable(context,
											"dk_back_dot_selected_red"));
						else {
							dotViews.get(i).setBackgroundResource(
									ResourceUtil.getDrawable(context,
											"dk_back_dot_selected"));
						}
					} else {
						dotViews.get(i).setBackgroundResource(
								ResourceUtil.getDrawable(context,
										"dk_back_dot_normal"));
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
		dialog.show();
	}

	/**
	 * Sets the image at the given url as the view's background, using the
	 * local cache when available.
	 */
	public void loadBackground(final Context context, String url,
			final ImageView imageView) {
		if (url != null) {
			// The URL's hashCode, as a decimal string, names the cached file in
			// PlatformUtil.cacheDir. A null URL leaves the view unchanged.
			String name = String.valueOf(url.hashCode());
			Bitmap bitmap = PlatformUtil.loadBitmap(PlatformUtil.cacheDir, name,
					(BitmapFactory.Options) null);
			if (bitmap == null) {
				// On a cache miss Picasso loads the image asynchronously and sets it as the
				// background only on success. onBitmapFailed is empty, so a failed load leaves the
				// view as it was.
				Picasso.with(context).load(url).into(new Target() {
					@Override
					public void onBitmapFailed(Drawable arg0) {

					}

					@Override
					public void onBitmapLoaded(Bitmap bitmap, LoadedFrom arg1) {
						imageView.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					}

					@Override
					public void onPrepareLoad(Drawable arg0) {
					}

				});
			} else {
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}

	/**
	 * HotChecked switches between two button sets. With it, the close icon and hot-game row are
	 * shown and the cancel text is hidden; without it, the reverse.
	 */
	public void showExitDialog(final Context context,
			final DkExitListener listener, boolean HotChecked) {
		final Dialog dialog = new Dialog(context, ResourceUtil.getStyle(
				context, "dk_dialog_style_new"));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResourceUtil.getLayout(context,
				"dk_dialog_back_default"));

		TextView tvCancel = (TextView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_tv_cancel"));
		TextView tvExit = (TextView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_tv_exit"));
		TextView tvHot = (TextView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_tv_hot"));
		RelativeLayout hotLayout = (RelativeLayout) dialog
				.findViewById(ResourceUtil.getId(context, "bd_rl_hot"));
		ImageView close = (ImageView) dialog.findViewById(ResourceUtil.getId(
				context, "bd_iv_back_close"));
		// With the hot game entry, the close icon replaces the cancel button
		if (HotChecked) {
			close.setVisibility(View.VISIBLE);
			hotLayout.setVisibility(View.VISIBLE);
			tvCancel.setVisibility(View.GONE);
		} else {
			close.setVisibility(View.GONE);
			hotLayout.setVisibility(View.GONE);
			tvCancel.setVisibility(View.VISIBLE);
		}

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog closes whether or not a hot-game URL exists. The stat events, the
				// jump and the broadcast need a non-null Constants.hotGameUrl.
				if (Constants.hotGameUrl != null) {
					StatReporter.getInstance().reportEvent("66");
					StatReporter.getInstance().reportAppEvent(activity,
							"bd_exit_hot");

					Intent intent = new Intent(context,
							DKContainerActivity.class);
					intent.putExtra("function_code", 10001);
					if (!TextUtils.isEmpty(Constants.hotGameUrl)) {
						intent.putExtra("dk_operate_url",
								Constants.hotGameUrl);
					}
					DKPlatformInternal
							.getInstance()
							.getCoreManager()
							.handleIntent(context, intent, null);

					Intent broadcastIntent = new Intent(
							"com.bridetra.ACTION_JUMP_HOTGAME");
					context.sendBroadcast(broadcastIntent);
				}
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed first; the listener then receives the exit request.
				listener.exitGame();
			}
		});
		dialog.show();
	}

	/**
	 * Multiplies by the screen density and adds 0.5 so the int cast rounds to nearest. For
	 * example, 2 dp at density 1.5 gives 3.5, which becomes 3 px.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
