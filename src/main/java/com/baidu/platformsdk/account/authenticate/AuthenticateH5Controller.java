/*
 * Shows a real-name authentication web page inside a WebView and reports the outcome through
 * AuthListener. onCreateView inflates the layout, configures the WebView, registers the JavaScript
 * bridge and sets up the loading text, error panel and sizing. onInitView then builds an encrypted
 * JSON payload of account and device details and loads the starting url with that payload
 * appended. The page answers by calling onRealNameAuthResult on the bridge, which acts only while
 * the current page shares the scheme and host of the starting url. The close button and the back
 * key call onCancel.
 */
package com.baidu.platformsdk.account.authenticate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.RealNameAuthInfo;
import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.UserAccount;
import com.baidu.bdgame.sdk.pay.LogTag;
import com.baidu.bdgame.sdk.pay.BaseRequest;
import com.baidu.bdgame.sdk.pay.RequestContext;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.AesCipher;
import com.baidu.bdgame.sdk.pay.LoginTypeChecker;
import com.baidu.bdgame.sdk.pay.DensityUtils;
import com.baidu.bdgame.sdk.pay.ToastHelper;
import com.baidu.bdgame.sdk.pay.StatReporter;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.BDNoProguard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateH5Controller extends ViewController
    implements View.OnClickListener, BDNoProguard {
    private ImageView imgClose;
    private WebView webView;
    private LinearLayout bdp_layout_net_error, auth_h5_title;
    private TextView bdp_web_view_loading;
    /**
     * The bridge calls this on success, and the close button and back key call it on cancel; it is
     * used without a null check, so it must be supplied.
     */
    private AuthListener listener;
    /**
     * url is the starting page and the reference for isAuthPageLoaded. postData stays null unless
     * onInitView finds a logged-in account and builds the payload.
     */
    private String url, postData, accessToken, from;
    /**
     * Written by the WebView client when each page starts and read by bridge calls, which the
     * WebView runs on its own background thread, hence volatile.
     */
    private volatile String currentPageUrl;
    public interface AuthListener {
        void onCancel();
        void onAuthSuccess(RealNameAuthInfo realNameAuthInfo);
    }

    public AuthenticateH5Controller(ViewControllerManager viewControllerManager,
        String url, String accessToken, String from,AuthListener listener) {
        super(viewControllerManager);
        this.accessToken = accessToken;
        this.from = from;
        this.url = url;
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected View onCreateView(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        String layoutName = "bdp_view_controller_account_authenticate_h5";
        View contentView = inflater.inflate(ResourceHelper.getLayoutId(activity, layoutName), null);
        imgClose = (ImageView) contentView.findViewById(ResourceHelper.getViewId(activity, "imgClose"));
        webView = (WebView) contentView.findViewById(ResourceHelper.getViewId(activity, "webView"));
        bdp_layout_net_error = (LinearLayout) contentView.findViewById(
            ResourceHelper.getViewId(activity,"bdp_layout_net_error"));
        auth_h5_title = (LinearLayout) contentView.findViewById(
            ResourceHelper.getViewId(activity, "auth_h5_title"));
        bdp_web_view_loading = (TextView) contentView.findViewById(
            ResourceHelper.getViewId(activity,"bdp_web_view_loading"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // 添加js交互接口类，参数1：实例名   参数2：实例的别名（js端调用的名字）
        JSBridge jsBridge = new JSBridge();
        // The page reaches showToast and onRealNameAuthResult through this name; only methods
        // marked @JavascriptInterface are exposed to it.
        webView.addJavascriptInterface(jsBridge,"BaiDuMobileGameJsBridge");
        WebChromeClient webChromeClient = new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The loading text is hidden once progress passes 85 of 100 rather than at
                // completion; onPageFinished adds nothing beyond the default.
                if (progress > 85){
                    if (bdp_web_view_loading!=null
                        && bdp_web_view_loading.getVisibility()!=View.GONE){
                        bdp_web_view_loading.setVisibility(View.GONE);
                    }
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded for every URL before the scheme check, so isAuthPageLoaded sees each
                // navigation, including non-https ones.
                currentPageUrl = url;
                // Both tests pass only when the URL starts with "https"; only then is the loading
                // text shown.
                if (TextUtils.indexOf(url,"http") == 0
                    && TextUtils.indexOf(url,"https") == 0) {
                    super.onPageStarted(view, url, favicon);
                    bdp_web_view_loading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String mFailUrl) {
                super.onReceivedError(view, errorCode, description, mFailUrl);
                // Swaps the WebView for the error panel. The retry listener is attached here
                // rather than in onCreateView so that it can capture the URL that failed.
                bdp_layout_net_error.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                bdp_web_view_loading.setVisibility(View.GONE);
                Button retryBtn = (Button) bdp_layout_net_error.findViewById(
                    ResourceHelper.getViewId(activity, "bdp_btn_retry"));
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mView) {
                        bdp_layout_net_error.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        // Reloads the failed URL itself, so the enter parameter is sent again only
                        // if the failure happened on the first load.
                        webView.loadUrl(mFailUrl);
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // URLs starting with "https" are loaded into this WebView directly; every other URL
                // loads in place.
                if (TextUtils.indexOf(url,"http") == 0
                    && TextUtils.indexOf(url,"https") == 0) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                if (sslErrorHandler != null) {
                    // Cancelling stops the load whenever the certificate has any problem, instead
                    // of proceeding.
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView webView,
                HttpAuthHandler httpAuthHandler, String host,
                String realm) {
                // Queries whether the WebView holds stored HTTP auth credentials, then defers to
                // the default handler.
                httpAuthHandler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
            }
        });
        // Recomputes on every layout pass. The web view, error panel and loading text are all
        // sized to the same height below the title bar. Setting the params asks for another
        // layout pass, so they are set only when the height changed.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 算高度
                int titleHeight = auth_h5_title.getMeasuredHeight();
                // Example: on a 1920 px screen at density 3, 44 dp is 132 px, which gives 1788. In
                // portrait, the 0.7 factor and truncation give 1251. With a 150 px title, each of
                // the three views gets 1101 px.
                int contentPageHeight = DensityUtils.getScreenHeight(activity)
                    - DensityUtils.dpToPx(activity, 44);
                if(activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT){
                    contentPageHeight = (int) (contentPageHeight*0.7);
                }
                // Without this early return, each setLayoutParams below would trigger another
                // layout pass, and so another call, repeatedly.
                if (webView.getLayoutParams().height == contentPageHeight - titleHeight) {
                    return;
                }
                ViewGroup.LayoutParams lp1 = bdp_layout_net_error.getLayoutParams();
                lp1.height = contentPageHeight-titleHeight;
                bdp_layout_net_error.setLayoutParams(lp1);
                ViewGroup.LayoutParams lp2 = webView.getLayoutParams();
                lp2.height = contentPageHeight-titleHeight;
                webView.setLayoutParams(lp2);
                ViewGroup.LayoutParams lp3 = bdp_web_view_loading.getLayoutParams();
                lp3.height = contentPageHeight-titleHeight;
                bdp_web_view_loading.setLayoutParams(lp3);
            }
        });
        return contentView;
    }

  @Override
    protected void onInitView(Activity activity, View containerView) {
        StatReporter.report(activity, LogTag.newTag(69));
        //监听器
        imgClose.setOnClickListener(this);
        //接口加密
        try {
            UserAccount userAccount = LoginManager.getInstance().getAccount();
            // With no logged-in account, postData stays null and the page loads without the enter
            // parameter.
            if (userAccount != null) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                JSONObject jsonObject = new JSONObject()
                    .put("AccessToken", accessToken)
                    .put("BdUid", userAccount.getBaiduOauthUid())
                    .put("BdUss", userAccount.getBduss())
                    .put("From", from)
                    .put("SessionID", RequestContext.getInstance().getSessionId())
                    .put("AppId", RequestContext.getInstance().getAppId())
                    .put("SDKVersion", "3.7.4")
                    .put("FWVersion", android.os.Build.VERSION.RELEASE)
                    .put("PhoneType", Build.MODEL)
                    .put("Resolution", dm.widthPixels + "x" + dm.heightPixels)
                    .put("Network", String.valueOf(BaseRequest.isNetworkAvailable(activity) ? 1 : 0))
                    .put("Jailbreak", String.valueOf(BaseRequest.isRooted() ? 1 : 0))
                    .put("ChannelID", RequestContext.getInstance().getChannelId(activity));
                // The plain JSON is overwritten by its encrypted form, so only ciphertext is ever
                // appended to the URL.
                postData = jsonObject.toString();
                //加密
                AesCipher aesCipher = new AesCipher();
                postData = aesCipher.encrypt(postData);
            }
        } catch (JSONException e) {
            // The JSONException can only come from the put chain, before postData is assigned, so
            // postData stays null and the page still loads without the parameter.
            e.printStackTrace();
        }
        // 访问url
        StringBuffer sb = new StringBuffer(url);
        try {
            if (postData != null) {
                // The parameter is joined with "&" rather than "?", so it is well-formed only if
                // url already carries a query string. URL encoding keeps the encrypted text intact
                // inside the query.
                sb.append("&enter=" + URLEncoder.encode(postData,"UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(sb.toString());
    }

    /**
     * Compares the scheme and host of the page last started with those of url, ignoring case, path
     * and query. For example, a page on the same https host with a different path counts as
     * loaded, while an http page on that host does not. Returns false if either URL is null or url
     * has no scheme or host.
     */
    private boolean isAuthPageLoaded() {
        // Read once into a local so every check below uses the same value even if the WebView
        // thread updates the field meanwhile.
        String current = currentPageUrl;
        if (current == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(url);
        String baseScheme = base.getScheme();
        String baseHost = base.getHost();
        return baseScheme != null && baseHost != null
            && baseScheme.equalsIgnoreCase(page.getScheme())
            && baseHost.equalsIgnoreCase(page.getHost());
    }

    // 下面是要注册的接口方法
    public class JSBridge implements BDNoProguard{
        @JavascriptInterface
        public void showToast(String text){
            // Null or empty text is ignored; the toast uses the application context from
            // getContext.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            ToastHelper.showShortToast(getContext(),text);
        }

        @JavascriptInterface
        public void onRealNameAuthResult(String result){
            // Results reported by pages outside the starting scheme and host are dropped.
            if (!isAuthPageLoaded()) {
                return;
            }
            try {
                JSONObject jsonObject= new JSONObject(result);
                // Only ResultCode "0" produces a callback. Any other code, malformed JSON, or an
                // absent required field (getString throws for missing keys) ends in the catch
                // below without notifying the listener. AuthInfo is the only optional field and
                // defaults to an empty string.
                if(jsonObject.getString("ResultCode").equals("0")) {
                    RealNameAuthInfo realNameAuthInfo = new RealNameAuthInfo();
                    realNameAuthInfo.setBaiduOauthId(jsonObject.getString("BaiduOauthID"));
                    // The starting url is stored, not the page that reported the result.
                    realNameAuthInfo.setRealNameAuthUrl(url);
                    realNameAuthInfo.setIsEnterCashier(jsonObject.getString("IsEnterCashier"));
                    realNameAuthInfo.setAuthInfo(jsonObject.has("AuthInfo")?
                        jsonObject.getString("AuthInfo"):"");
                    realNameAuthInfo.setIsRealNameAuth(jsonObject.getString("IsRealNameAuth"));
                    realNameAuthInfo.setRealNameAuthVer(LoginTypeChecker
                        .getAuthenticateVersion(manager.getActivity()));
                    //实名成功
                    listener.onAuthSuccess(realNameAuthInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        /** 如果是关闭按钮，直接回调用户取消 */
        if(view == imgClose){
            // Only imgClose is handled; clicks from any other view are ignored.
            listener.onCancel();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports cancel and returns false, the same value the base class returns, leaving further
        // handling to the caller.
        listener.onCancel();
        return false;
    }
}
