/*
 * Shows a web payment page in a WebView and turns special result URLs into calls on a
 * PayResultListener. setInitialUrl must be called before the view is initialised, because
 * onInitView configures the WebView and loads that URL with its access token replaced.
 * PayWebViewClient checks each navigation for actionPrefix; a BDPPayResult action yields a numeric
 * code and message for the listener, and navigations carrying the marker are cancelled.
 * ProgressChromeClient and the error callback switch between the page, a loading bar and a retry
 * view, and Back reports a cancel.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class WebPayViewController extends ViewController {

    private WebView webView;
    private PayCenterLoadingView loadingView;
    private String currentUrl;
    private PayResultListener resultListener;
    /**
     * Marker searched for anywhere in a URL; everything from it on is parsed as an action name
     * followed by &-separated key=value pairs.
     */
    private static final String actionPrefix = "BDP_91_SDK_ACTION=";
    private static final String payResultAction = "BDPPayResult";
    private static final String resultKey = "Result";
    private static final String messageKey = "Message";
    /**
     * Codes handed to the listener: page-sent Result values are passed through as parsed, and
     * onBackPressed sends CODE_CANCEL.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_FAIL = 1;
    public static final int CODE_CANCEL = 1000;
    /**
     * Stays null unless setInitialUrl is called before onInitView.
     */
    private String initialUrl;

    public WebPayViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_layout_webpay"),
                null);

        webView = (WebView) view.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_web"));
        loadingView = (PayCenterLoadingView) view.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_loading_bar"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View container) {
        super.onInitView(activity, container);

        configureWebView();

        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // The page is reloaded before the WebView is shown; the chrome client then shows
                // loading until progress reaches 100.
                reloadCurrentUrl();
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        loadWebUrl(initialUrl);

    }

    private void configureWebView() {
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are handed to the external browser instead of being fetched by the
                // WebView.
                BrowserUrlHelper.openUrlInBrowser(getActivity(), url);

            }
        });
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PayWebViewClient());
        webView.requestFocus();

    }

    class ProgressChromeClient extends WebChromeClient {

       

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
         
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // While the error view is showing, progress updates are ignored so the loading bar
            // does not cover it.
            if (loadingView.isErrorShowing()) {
                return;
            }

            // Progress 0 changes nothing, 1 to 99 shows loading, and 100 hides loading and reveals
            // the page.
            if (newProgress > 0 && newProgress < 100) {
                loadingView.showLoading();
            } else if (newProgress == 100) {
                loadingView.finishLoading();
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
           
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
           
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }
    
    class PayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Returning true cancels the navigation for every URL with the marker, whether or not
            // it carried a usable result.
            if (interceptPayResult(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such pages never display.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed page is swapped for about:blank and hidden behind the retry view.
            // currentUrl is not touched, so retry reloads the last URL passed to loadWebUrl, not a
            // page reached by in-page navigation.
            loadingView.showError();
            webView.setVisibility(View.GONE);
            webView.clearView();
            webView.loadUrl("about:blank");
        }

        private boolean interceptPayResult(String url) {

            int commandIndex = url.indexOf(actionPrefix);

            if (commandIndex != -1) {
                // Example: a URL ending in "?BDP_91_SDK_ACTION=BDPPayResult&Result=0&Message=ok"
                // gives action "BDPPayResult" and params Result "0" and Message "ok", so
                // onResult(0, "ok") is called.
                String query = url.substring(commandIndex);
                Pair<String, HashMap<String, String>> pair = parseActionParams(query);
                if (pair.first.equals(payResultAction)) {
                    String result = pair.second.get(resultKey);
                    String message = pair.second.get(messageKey);
                    try {
                        Logger.verbose(this.getClass().getSimpleName(), "interceptResult url:" + query);
                        // A missing or non-numeric Result throws NumberFormatException here, and
                        // no result is reported.
                        int code = Integer.valueOf(result);
                        if (null != resultListener) {
                            resultListener.onResult(code, message);
                        }
                    } catch (NumberFormatException e) {
                        // pass
                    }
                }

                return true;
            }
            return false;
        }

        private Pair<String, HashMap<String, String>> parseActionParams(String query) {

            StringBuffer sb = new StringBuffer(query);
            // Strips the marker, leaving "action&key=value&...".
            sb.delete(0, actionPrefix.length());
            String[] params = sb.toString().split("&");
            String action = "";
            HashMap<String, String> paramTable = new HashMap<String, String>(2);
            if (params.length > 0) {
                // The first piece is always taken as the action name, even if it contains '='.
                action = params[0];
                for (int i = 1; i < params.length; i++) {
                    // Split at the first '=' only, so values may contain '='; pieces with no '='
                    // are dropped, and a repeated key keeps its last value.
                    String pair[] = params[i].split("=", 2);
                    if (pair.length == 2) {
                        String key = URLDecoder.decode(pair[0]); // 解码可能抛出运行异常
                        String value = URLDecoder.decode(pair[1]);
                        paramTable.put(key, value);
                    }
                }
            }
            return new Pair<String, HashMap<String, String>>(action, paramTable);
        }
    }

    protected void loadWebUrl(String url) {
        // The access token is replaced on every load, including reloads of currentUrl.
        String loadingUrl = TokenUrlHelper.replaceAccessToken(getContext(), url);
        Logger.verbose(getClass().getSimpleName(), "loadWebUrl :" + loadingUrl);
        // Before onCreateView the WebView is null, so the call does nothing and currentUrl keeps
        // its old value.
        if (null != webView) {
            currentUrl = loadingUrl;
            webView.loadUrl(loadingUrl);
        }
    }

    private void reloadCurrentUrl() {
        loadWebUrl(currentUrl);
    }

    public void setResultListener(PayResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public boolean onBackPressed() {

        // Back reports a cancel with the cancel text, and the method returns true on every press,
        // even when no listener is set.
        if (null != resultListener) {
            resultListener.onResult(CODE_CANCEL,
                    ResourceStrings.getStringByName(getContext(), "bdp_passport_pay_cancel"));
        }

        return true;
    }

    public void setInitialUrl(String url) {
        this.initialUrl = url;
    }

}
