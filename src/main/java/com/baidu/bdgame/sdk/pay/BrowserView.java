package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 浏览器视图，封装WebView及相关控件。
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserView extends LinearLayout {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private boolean loading;
    private LinearLayout toolbar;
    private TitleListener titleListener;
    private int lastHeight = -1;

    public interface TitleListener {
        void onTitleReceived(String title);
    }

    public BrowserView(Activity activity) {
        super(activity);
        init(activity);
    }

    public BrowserView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    private void init(Activity activity) {
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(-1, 0);
        webParams.weight = 1;
        
        webView = new WebView(activity);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setInitialScale(25);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("sms:")) {
                    String lines = url.replace("sms:", "");
                    sendSms(lines, "");
                    return true;
                }
                
                // WTAI拨号链接，分号后为号码
                if (url != null && url.startsWith("wtai://wp/mc")) {
                    String[] data = url.split(";", 2);
                    if (data.length >= 2) {
                        PhoneUtils.dialPhone(getContext(), data[1]);
                    }
                    return true;
                }
                
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loading = true;
                refreshButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_4"));
                updateNavButtons();
                showProgress();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                refreshButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_5"));
                updateNavButtons();
                hideProgress();
                super.onPageFinished(view, url);
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleListener != null) {
                    titleListener.onTitleReceived(title);
                }
            }
        });
        
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 高度变化后延迟重新布局
                if (lastHeight != webView.getHeight()) {
                    lastHeight = webView.getHeight();
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.requestLayout();
                        }
                    }, 300);
                }
            }
        });
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(5, 5, 5, 20);
        
        this.addView(webView, webParams);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, 5);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "bdp_web_progressbar")));
        progressBar.setMax(100);
        this.addView(progressBar, progressParams);

        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(-1, -2);
        toolbar = new LinearLayout(getContext());
        int padding = DeviceInfo.dpToPx(getContext(), 0.0F);
        toolbar.setPadding(padding, padding, padding, padding);
        toolbar.setGravity(Gravity.CENTER);
        toolbar.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_bg_bbs_menu"));
        this.addView(toolbar, toolbarParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        backButton = new ImageView(getContext());
        forwardButton = new ImageView(getContext());
        refreshButton = new ImageView(getContext());
        refreshButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_5"));
        
        toolbar.addView(backButton, buttonParams);
        toolbar.addView(forwardButton, buttonParams);
        toolbar.addView(refreshButton, buttonParams);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                webView.goBack();
            }
        });
        
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgress();
                webView.goForward();
            }
        });
        
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
            }
        });
        
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                BrowserUrlHelper.openUrlInBrowser(getContext(), url);
            }
        });
        
        updateNavButtons();
    }

    private void sendSms(String phoneNumber, String message) {
        Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 无可处理短信的应用
        }
    }

    public boolean goBack() {
        if (webView.canGoBack()) {
            hideProgress();
            webView.goBack();
            return true;
        }
        return false;
    }

    private void showProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void updateNavButtons() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_0"));
        } else {
            backButton.setEnabled(false);
            backButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_0_disable"));
        }
        
        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_1"));
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_1_disable"));
        }
    }

    public void adjustToolbarHeight(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceInfo.dpToPx(getContext(), 36.0F)));
        } else {
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceInfo.dpToPx(getContext(), 44.0F)));
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        String finalUrl = TokenUrlHelper.replaceAccessToken(getContext(), url);
        if (webView.getUrl() == null || !webView.getUrl().equals(finalUrl)) {
            webView.loadUrl(finalUrl);
        }
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    public void clearViews() {
        this.removeAllViews();
    }
}
