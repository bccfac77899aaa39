package com.bridetra.platform.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bdgame.sdk.pay.PlatformSdk2;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.param.ParamEncoder;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.util.BrowserOpener;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.PreferenceHelper;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.UserInfoDecoder;
import com.bridetra.platform.view.AdDialog;
import com.bridetra.platform.view.BaseFloatView;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class DKFloatWebView extends BaseFloatView {
    private Context context;
    private WebView webView;
    public ScrollView scrollView;
    private View loadingView;
    private LayoutInflater inflater;
    private ImageView backButton;
    private ImageView closeButton;
    private TextView titleView;
    private View toastView;
    private TextView toastText;
    private Toast toast;
    private View progressView;
    private TextView progressTitle;
    private AdDialog progressDialog;
    private LinearLayout headerLayout;
    private String startUrl;
    private String jsCallback;
    private String publicParameter;
    private String failedUrl = null;
    private View netErrorView = null;
    private Button retryButton;
    private boolean loadError = false;
    // Written on the UI thread and read by JSBridge on WebView's background thread
    private volatile String currentUrl;
    DownLoadBroadcastReceiver downloadReceiver;

    public DKFloatWebView(Context context) {
        super(context);
        this.progressDialog = null;
        this.progressView = null;
        this.progressTitle = null;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        registerDownloadReceiver();
    }

    @SuppressLint("NewApi")
    @Override
    public void initView(Object data) {
        if (data != null) {
            startUrl = (String) data;
        }
        publicParameter = ParamEncoder.getInstance().getPublicParameter();
        UserInfoDecoder decoder = new UserInfoDecoder();
        publicParameter = decoder.decode(publicParameter);
        if (DKPlatformInternal.getInstance().isLandscape()) {
            if (Constants.screen_landscape_flag == 1) {
                rootView = (ViewGroup) View
                        .inflate(context, ResourceUtil.getLayoutId(context,
                                "dk_floatview_landscape_h5"), null);
            } else {
                rootView = (ViewGroup) View
                        .inflate(context, ResourceUtil.getLayoutId(context,
                                "dk_floatview_h5"), null);
            }

        } else {
            rootView = (ViewGroup) View.inflate(context,
                    ResourceUtil.getLayoutId(context, "dk_floatview_h5"), null);
        }
        if (Constants.isShowOmlet
                && PlatformSdk2.getInstance().isTestMode(context)) {
            RelativeLayout tabLayout = (RelativeLayout) findView(ResourceUtil
                    .getId(context, "dk_layout_tab"));
            tabLayout.setVisibility(View.VISIBLE);
            LinearLayout omlet = (LinearLayout) findView(ResourceUtil
                    .getId(context, "dk_wb_tab_omlet"));
            omlet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    DKPlatformInternal.getInstance().getCoreManager().getContainerActivity().finish();
                    boolean isLandscape = PlatformSdk2.getInstance()
                            .isLandscape(context);
                    PlatformSdk2.getInstance().setAutoRotate(context,
                            !isLandscape);
                }
            });
        }
        headerLayout = (LinearLayout) findView(ResourceUtil.getId(context,
                "dk_layout_prefecture_header"));
        titleView = (TextView) headerLayout.findViewById(ResourceUtil.getId(
                context, "dk_tv_title"));
        titleView.setText(getResString("dk_float_view_title"));
        closeButton = (ImageView) headerLayout.findViewById(ResourceUtil.getId(
                context, "dk_payment_iv_close"));
        closeButton.setOnClickListener(closeListener);
        backButton = (ImageView) headerLayout.findViewById(ResourceUtil.getId(
                context, "dk_iv_payment_back"));
        backButton.setOnClickListener(backListener);
        loadingView = findView(ResourceUtil.getId(context,
                "float_web_view_loading"));
        progressView = inflater.inflate(
                ResourceUtil.getLayoutId(context, "dk_common_progress_small"), null);
        progressTitle = (TextView) progressView.findViewById(ResourceUtil.getId(
                context, "tv_progress_small_title"));
        scrollView = ((ScrollView) findView(ResourceUtil.getId(context,
                "dk_scrollview")));
        toastView = inflater.inflate(
                ResourceUtil.getLayoutId(context, "dk_floatview_custom_toast"), null);
        toastText = (TextView) toastView.findViewById(ResourceUtil.getId(context,
                "textView"));
        // 初始化“网络连接失败”界面
        this.netErrorView = (LinearLayout) findView(ResourceUtil.getId(
                context, "dk_layout_net_error"));
        this.retryButton = (Button) findView(ResourceUtil.getId(context,
                "dk_btn_retry"));
        this.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                loadError = false;

                if (DKFloatWebView.this.failedUrl != null) {
                    DKFloatWebView.this.webView.loadUrl(failedUrl);
                }
            }
        });

        webView = (WebView) findView(ResourceUtil.getId(context,
                "float_web_view"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 支持HTML5 appcache
        webSettings.setAppCacheEnabled(true);
        // 支持HTML5 localstorage
        webSettings.setDomStorageEnabled(true);
        // 支持H5 webview 缓存加载
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 在 UA 后追加 SDK 标识
        String userAgent = webSettings.getUserAgentString();
        StringBuffer strBuf = new StringBuffer(userAgent);
        strBuf.append(" BaiduMgame/3.7.4");
        webSettings.setUserAgentString(strBuf.toString());
        userAgent = webSettings.getUserAgentString();

        JSBridge jsBridge = new JSBridge();
        webView.addJavascriptInterface(jsBridge, "BaiDuMobileGameJsBridge");
        webView.setDownloadListener(new ApkDownloadListener());

        if (!TextUtils.isEmpty(startUrl)) {
            try {
                StringBuffer buffer = new StringBuffer(startUrl);
                if (PlatformUtil.isBridetraUrl(startUrl)) {
                    buffer.append("&enter=").append(URLEncoder.encode(publicParameter, "UTF-8"));
                }
                Map<String, String> extra = new HashMap<String, String>();
                extra.put("Referer", startUrl);
                currentUrl = buffer.toString();
                webView.loadUrl(buffer.toString(), extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress > 85 && loadingView != null
                        && loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }

                if (newProgress == 100) {
                    if (webView != null
                            && webView.getVisibility() != View.VISIBLE
                            && !loadError) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                currentUrl = url;
                String cookie = CookieManager.getInstance().getCookie(url);
                Log.e("dkweb", "Cookies present = " + (cookie != null));
                if (url.startsWith("http") && url.startsWith("https")) {
                    super.onPageStarted(view, url, bitmap);
                    return;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                failedUrl = failingUrl;
                if (!failedUrl.startsWith("http")
                        && !failedUrl.startsWith("https")) {
                    return;
                }
                loadError = true;
                if (webView != null) {
                    webView.clearCache(true);
                }
                view.setVisibility(View.GONE);
                if (netErrorView != null
                        && netErrorView.getVisibility() != View.VISIBLE) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") && url.startsWith("https")) {
                    Map<String, String> extra = new HashMap<String, String>();
                    extra.put("Referer", url);
                    view.loadUrl(url, extra);
                    return true;
                }
                return false;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

        });

    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DKPlatformInternal.getInstance().getCoreManager().getContainerActivity().finish();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBackOrClose();
        }
    };

    public void goBackOrClose() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    // The bridge serves only the SDK's own pages, those on the host that isBridetraUrl accepts, and
    // the container's default view, where no page has started and so no page script can call it
    private boolean isOwnPageLoaded() {
        String url = currentUrl;
        return url == null || PlatformUtil.isBridetraUrl(url);
    }

    public class JSBridge implements DkNoProguard {
        public JSBridge() {
        }

        public JSBridge(Handler handler, Activity activity) {
            DKFloatWebView.this.handler = handler;
            DKFloatWebView.this.context = activity;
        }

        @JavascriptInterface
        public void onRealNameAuthResult(String result) {
            if (!isOwnPageLoaded())
                return;
            try {
                JSONObject jsonResult = new JSONObject(result);
                String code = jsonResult.getString("ResultCode");
                if (code.equals("0")) {
                    String baiduOauth = jsonResult.getString("BaiduOauthID");
                    String verco = PreferenceHelper
                            .getRealNameAuthVer(DKFloatWebView.this.context);
                    jsonResult.put("realNameAuthVer", verco);
                    PreferenceHelper.saveRealNameAuth(DKFloatWebView.this.context, baiduOauth,
                            jsonResult.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void copy(String content) {
            if (!isOwnPageLoaded())
                return;
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", content);
            clipboard.setPrimaryClip(clip);
        }

        @JavascriptInterface
        public void dial(String tel) {
            if (!isOwnPageLoaded())
                return;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            DKFloatWebView.this.context.startActivity(intent);
        }

        @JavascriptInterface
        public synchronized boolean isInstall(String packageName) {
            if (!isOwnPageLoaded())
                return false;
            PackageInfo packageInfo = null;
            try {
                packageInfo = DKFloatWebView.this.context.getPackageManager()
                        .getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        }

        @JavascriptInterface
        public void startApp(String packageName) {
            if (!isOwnPageLoaded())
                return;
            Intent intent = DKFloatWebView.this.context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (intent != null) {
                DKFloatWebView.this.context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void showToast(String message) {
            if (!isOwnPageLoaded())
                return;
            if (TextUtils.isEmpty(message))
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = new Toast(context);
                        toastText.setText(message);
                        toast.setView(toastView);
                    } else {
                        toastText.setText(message);
                    }

                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }

        @JavascriptInterface
        public void changeAccount() {
            if (!isOwnPageLoaded())
                return;
            StatReporter.getInstance().reportEvent("16");
            StatReporter.getInstance().reportAppEvent(context,
                    "cp_account_change_accountid");
            DKPlatformInternal.getInstance().getCoreManager().getContainerActivity().finish();
            DKProCallbackListener.onSuspendWindowChangeUser(ParamEncoder
                    .getInstance().buildCallbackResult(DkErrorCode.DK_CHANGE_USER, null, null, null));
        }

        @JavascriptInterface
        public void modifyPassword() {
            if (!isOwnPageLoaded())
                return;
            StatReporter.getInstance().reportEvent("14");
            StatReporter.getInstance().reportAppEvent(context,
                    "cp_account_modify_password");
            DKPlatformInternal.getInstance().getCoreManager().getContainerActivity().finish();
            PlatformSdk2.getInstance().showModifyPassword(DKPlatformInternal.getInstance().getContext());
        }

        @JavascriptInterface
        public boolean hasBindPhoneNum() {
            if (!isOwnPageLoaded())
                return false;
            try {
                return PlatformSdk2.getInstance().isPhoneAccount(
                        DKPlatformInternal.getInstance().getContext());
            } catch (Exception e) {
                return false;
            }
        }

        @JavascriptInterface
        public void bindPhoneNumber() {
            if (!isOwnPageLoaded())
                return;
            StatReporter.getInstance().reportEvent("15");
            StatReporter.getInstance().reportAppEvent(context,
                    "cp_account_bind_phonenumber");
            if (PlatformSdk2.getInstance().isPhoneAccount(
                    DKPlatformInternal.getInstance().getContext())) {
                PlatformSdk2.getInstance().isRealName(
                        DKPlatformInternal.getInstance().getContext());
            } else {
                PlatformSdk2.getInstance().isBindPhone(
                        DKPlatformInternal.getInstance().getContext());
            }
        }

        @JavascriptInterface
        public void closeFloatView() {
            if (!isOwnPageLoaded())
                return;
            DKPlatformInternal.getInstance().getCoreManager().getContainerActivity().finish();
        }

        @JavascriptInterface
        public void showProgressView(String title) {
            if (!isOwnPageLoaded())
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new AdDialog(context);
                        progressDialog.setContentView(progressView);
                    }
                    if (progressTitle != null && !TextUtils.isEmpty(title)) {
                        progressTitle.setText(title);
                    }
                    progressDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void closeProgressView() {
            if (!isOwnPageLoaded())
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity context = (Activity) DKFloatWebView.this.context;
                    if (context != null && !context.isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public String getPublicParameter() {
            if (!isOwnPageLoaded())
                return null;
            if (publicParameter != null) {
                return publicParameter;
            }
            return ParamEncoder.getInstance().getPublicParameter();
        }

        @JavascriptInterface
        public void sessionFailedCallBack() {
            if (!isOwnPageLoaded())
                return;
            DKDialogUtil.getInstance().setActivity(DKPlatformInternal.getInstance().getCoreManager().getContainerActivity());
            DKDialogUtil.getInstance().reportSessionFailed();
        }

        @JavascriptInterface
        public void getRechargeHistory() {
            if (!isOwnPageLoaded())
                return;
            if (DKPlatformInternal.getInstance().getContext() != null) {
                PlatformSdk2.getInstance().isAutoLogin(
                        DKPlatformInternal.getInstance().getContext());
            }
        }

        @JavascriptInterface
        public void setTitle(String title) {
            if (!isOwnPageLoaded())
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(title) && titleView != null) {
                        titleView.setText(title);
                    }
                }
            });
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            if (!isOwnPageLoaded())
                return false;
            return DKPlatformInternal.getInstance().isLandscape();
        }

        @JavascriptInterface
        public synchronized void uploadImage(String url, String fileNames, String callBack) {
            if (!isOwnPageLoaded())
                return;
            jsCallback = callBack;
            Intent intent = new Intent();
            intent.setAction("com.bridetra.uploadimg");
            intent.putExtra("upload_url", url);
            intent.putExtra("json", fileNames);
            LocalBroadcastManager.getInstance(DKPlatformInternal.getInstance().getContext()).sendBroadcast(intent);
        }

        @JavascriptInterface
        public synchronized void startH5Game(String url) {
            if (!isOwnPageLoaded())
                return;
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }

        @JavascriptInterface
        public synchronized void downloadGame(String downloadUrl,
                                              String packageName, String iconUrl, String gameName,
                                              String webDownloadUrl, String version, String datajson) {
            if (!isOwnPageLoaded())
                return;
            if (Constants.isDownloadNative) {
                DKPlatformInternal.getInstance().getDownloadTasks().startDownloadGame(packageName, packageName,
                        gameName, "0", downloadUrl, iconUrl);
            } else {
                BrowserOpener.openUrl(context, webDownloadUrl);
            }
        }

        @JavascriptInterface
        public synchronized void enterDownLoadManager() {
            if (!isOwnPageLoaded())
                return;
            DKPlatformInternal.getInstance().getDownloadTasks().startDownloadManagerActivity(context);
        }

        @JavascriptInterface
        public synchronized int getDownLoadNum() {
            if (!isOwnPageLoaded())
                return 0;
            return DKPlatformInternal.getInstance().getDownloadTasks().getGameCounts();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        unregisterDownloadReceiver();

    }

    @SuppressLint("NewApi")
    class ApkDownloadListener implements DownloadListener {

        private ApkDownloadListener() {
        }

        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            if (context == null || url == null)
                return;
            try {
                DownloadManager downloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(
                        uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                request.setMimeType("application/vnd.android.package-archive");
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                File dir = new File(PlatformUtil.downloadDir);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }
                int apkIndex = url.lastIndexOf("apk");
                String subUrl = null;
                String apkName = null;
                int lastIndex = 0;
                if (apkIndex != -1) {
                    subUrl = url.substring(0, apkIndex + 3);
                    lastIndex = subUrl.lastIndexOf('/');
                }
                if (lastIndex != -1) {
                    if (apkIndex != -1) {
                        if (apkIndex > lastIndex) {
                            apkName = subUrl
                                    .substring(lastIndex + 1, apkIndex + 3);
                        } else {
                            apkName = subUrl.substring(lastIndex + 1);
                        }
                    } else {
                        apkName = uri.getLastPathSegment();
                    }

                    if (apkName != null) {
                        StringBuffer sbFilePath = new StringBuffer(
                                PlatformUtil.downloadDir).append(apkName);
                        File file = new File(sbFilePath.toString());
                        boolean isExists = file.exists();
                        if (isExists) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            return;
                        } else {
                            request.setDestinationInExternalPublicDir(
                                    PlatformUtil.downloadSubPath, apkName);
                        }

                    }
                } else {
                    request.setDestinationInExternalPublicDir(
                            PlatformUtil.downloadSubPath, subUrl);
                }

                long downLoadID = downloadManager.enqueue(request);
                SharedPreferences sp = context.getSharedPreferences(
                        "download_id_list", 0);
                SharedPreferences.Editor ed = sp.edit();
                ed.putLong("download_id", downLoadID);
                ed.commit();
            } catch (Exception e) {
            }

        }
    }

    @SuppressLint("NewApi")
    public class DownLoadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadApkId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            SharedPreferences sp = context.getSharedPreferences(
                    "download_id_list", 0);
            long BdownloadApkId = sp.getLong("download_id", 0);
            if (BdownloadApkId == downloadApkId) {
                DownloadManager dManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Intent install = new Intent(Intent.ACTION_VIEW);
                Uri downloadFileUri = dManager
                        .getUriForDownloadedFile(BdownloadApkId);
                // a failed download has no file to install
                if (downloadFileUri == null)
                    return;
                install.setDataAndType(downloadFileUri,
                        "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
            }
        }

    }

    Handler handler = new Handler() {

    };

    @SuppressLint("InlinedApi")
    private void registerDownloadReceiver() {
        if (context != null) {
            downloadReceiver = new DownLoadBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadReceiver, intentFilter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null && context != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    public void callJsCallback(String json) {
        if (webView != null && jsCallback != null) {
            webView.loadUrl("javascript:" + jsCallback + "(" + JSONObject.quote(json) + ")");
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            String currentUrl = webView.getUrl();
            if (currentUrl.contains("certification")) {
                super.reload();
                return;
            }
            webView.reload();
            super.reload();
        }
    }

}
