package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.ResourceHelper;

/**
 * Shows a web page (agreement, help, find password, mail login) under a title bar with back and
 * close. Without a title the page's own title is shown.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_TITLE = "intent_key_web_title";
    public static final String EXTRA_URL = "intent_key_web_url";

    protected WebView webView;
    protected TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;

    /**
     * NEW_TASK is added when the context is not an activity, so it can be started from the
     * application context.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start, under the names other screens call.
     */
    public static void open(Context context, String title, String url) {
        start(context, title, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "bdp_paycenter_web_frame"));

        FrameLayout titleFrame = (FrameLayout) findViewById(ResourceHelper.getId(this, "bdp_paycenter_title_frame"));
        titleFrame.addView(LayoutInflater.from(this).inflate(ResourceHelper.getLayoutId(this, "bdp_paycenter_title_web"), null),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        backButton = (ImageView) findViewById(ResourceHelper.getId(this, "bdp_paycenter_btn_back"));
        closeButton = (ImageView) findViewById(ResourceHelper.getId(this, "bdp_paycenter_iv_close"));
        titleView = (TextView) findViewById(ResourceHelper.getId(this, "bdp_paycenter_tv_title"));
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        FrameLayout contentFrame = (FrameLayout) findViewById(ResourceHelper.getId(this, "bdp_paycenter_content_frame"));
        contentFrame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadPage();
    }

    /**
     * Loads the page of the extras; a screen that shows another page sets up webView and
     * titleView its own way.
     */
    protected void loadPage() {
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(title);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
