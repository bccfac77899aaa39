package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.bdgame.sdk.pay.LoadingDialog;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ResultCallback4;
import com.baidu.bdgame.sdk.pay.ThirdPartyConfig;

/**
 * Third-party (OAuth) login: shows the third party's authorisation page, and when it goes to the
 * callback address, hands that address to the platform's OAuth login. The answer goes back in the
 * extras set_result_intent_key_result_code (0 logged in, 37103 not bound, 37100 / 37101 upgrade)
 * and set_result_intent_key_result_data (the account or the login info). Closing returns nothing.
 */
public class ThirdPartyLoginActivity extends WebActivity {

    public static final String EXTRA_CONFIG = "intent_key_third_party_config";
    public static final String RESULT_CODE_KEY = "set_result_intent_key_result_code";
    public static final String RESULT_DATA_KEY = "set_result_intent_key_result_data";

    private ThirdPartyConfig config;
    private LoadingDialog loader;
    private boolean loginStarted = false;

    public static void startForResult(Activity activity, int requestCode, ThirdPartyConfig config) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void loadPage() {
        loader = new LoadingDialog(this);
        config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        if (config == null) {
            finish();
            return;
        }
        titleView.setText(ResourceHelper.getStringId(this, "bdp_account_login_third_party"));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isCallback(url)) {
                    loginWithCallback(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                if (isCallback(url)) {
                    view.stopLoading();
                    loginWithCallback(url);
                }
            }
        });
        webView.loadUrl(config.getUrl());
    }

    private boolean isCallback(String url) {
        return url != null && config.getCallback() != null && url.startsWith(config.getCallback());
    }

    /**
     * The callback address carries the authorisation; the platform checks it and logs in.
     */
    private void loginWithCallback(String callbackUrl) {
        if (loginStarted) {
            return;
        }
        loginStarted = true;
        loader.showLoading(null);
        PlatformSdk.startTokenTask(this, config.getType(), callbackUrl, new ResultCallback4<Object>() {
            @Override
            public void onResult(int resultCode, String resultDesc, Object data) {
                loader.hideLoading();
                Intent result = new Intent();
                result.putExtra(RESULT_CODE_KEY, resultCode);
                if (data instanceof Parcelable) {
                    result.putExtra(RESULT_DATA_KEY, (Parcelable) data);
                }
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
