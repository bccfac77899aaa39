/*
 * Runs a SAPI joint-login page for a caller that started it for a result. onCreate sets up a
 * transparent full-window frame, reads the title and URL extras, builds the title bar and shows a
 * loading dialog while a PassportPlatform task runs through PlatformSdk.startTask. When that task
 * calls onBegin, the web view is created and put into the content frame. Then, 50 ms later on the
 * main thread, it is told to load the login proxy at the given URL. On success the activity sets
 * RESULT_OK and closes; on failure it shows a toast and closes without setting a result. The back
 * and close buttons, and the web view's own back and finish callbacks, either step back in web
 * history or close.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.LoadingDialog;
import com.baidu.bdgame.sdk.pay.PassportPlatform;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ToastHelper;
import com.baidu.bdgame.sdk.pay.WindowResizeWorkaround;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.utils.SapiUtils;

/**
 * 联合登陆
 */
@SuppressLint("NewApi")
public class SapiLoginProxyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by start, which writes them, and readIntentExtras, which reads them.
     */
    public static final String EXTRA_ACTION_TITLE_KEY = "EXTRA_ACTION_TITLE";
    public static final String EXTRA_ACTION_URL_KEY = "EXTRA_ACTION_URL";

    protected LayoutInflater inflater;

    private FrameLayout titleFrame;
    private FrameLayout contentFrame;
    /**
     * Null until the passport task's onBegin runs, which is why goBackOrFinish checks for null.
     */
    private SapiWebView webView;
    private LoadingDialog loader;

    // actual action title & action url extra from other activity
    private String actionTitle;
    private String actionUrl;

    // view elements in title bar
    private ImageView backButton;
    private ImageView closeButton;
    private TextView  titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ResourceHelper.getDrawableId(getBaseContext(), "bdp_transparent"));
        setContentView(ResourceHelper.getLayoutId(getBaseContext(), "bdp_paycenter_web_frame"));
        WindowResizeWorkaround.assistActivity(this);
        inflater = LayoutInflater.from(this);
        titleFrame = (FrameLayout) findViewById(ResourceHelper.getId(this, "bdp_paycenter_title_frame"));

        // Created before startLoginCheck, which shows it; it is shared by the task callbacks and
        // the load callbacks.
        loader = new LoadingDialog(this);

        // 读取intent中的数据
        readIntentExtras();

        // 初始化标题栏
        final int orientation = DeviceInfo.getOrientation(getBaseContext());
        // readIntentExtras has to run first, because setupTitleBar puts actionTitle into the title
        // view.
        setupTitleBar(orientation);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Passing zero for both resources turns off the opening transition animation.
        overridePendingTransition(0,0);
        startLoginCheck();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重新载入标题栏样式以支持横竖屏切换
        setupTitleBar(DeviceInfo.getOrientation(getBaseContext()));
    }

    private void readIntentExtras() {
        actionTitle = getIntent().getStringExtra(SapiLoginProxyActivity.EXTRA_ACTION_TITLE_KEY);
        actionUrl = getIntent().getStringExtra(SapiLoginProxyActivity.EXTRA_ACTION_URL_KEY);
    }

    private void setupTitleBar(int orientation) {
        final int titleLayoutResId = ResourceHelper.getLayoutId(this, "bdp_paycenter_title_web");
        // Clearing first keeps repeated calls from stacking title bars in the frame.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(titleLayoutResId, null),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // init titlebar
        backButton = (ImageView) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_btn_back"));
        // findViewById searches the whole window, which now includes the title layout just added.
        closeButton = (ImageView) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_iv_close"));
        titleView = (TextView) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_tv_title"));
        titleView.setText(actionTitle);
        // set onClick listener
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * 开始检查登陆状态
     * 检查完成后在onBegin或者onResult方法中处理
     */
    private void startLoginCheck() {
        PassportPlatform passportPlatformTask = new PassportPlatform(SapiLoginProxyActivity.this) {
            @Override
            protected void onResult(Context context, int resultCode, String resultDescription) {
                // Only a toast and the loader are handled here; the activity stays open with no
                // web view until back or close finishes it.
                ToastHelper.showShortToast(context, resultDescription);
                loader.dismissLoading();
            }
            @Override
            protected void onBegin(Context context) {
                // Order matters: attachWebView adds webView to the frame, and loadLoginProxy posts
                // work that uses it, so both need it created first.
                createWebView();
                attachWebView();
                loadLoginProxy();
                loader.dismissLoading();
            }
        };
        // Shown before the task starts; onBegin or onResult dismisses it.
        loader.showLoading(null);
        PlatformSdk.startTask(this, passportPlatformTask);
    }

    /**
     * 创建webview实体
     */
    private void createWebView() {
        webView = new SapiWebView(SapiLoginProxyActivity.this);
        // add progress bar
        final ProgressBar progressBar = new ProgressBar(SapiLoginProxyActivity.this, null,
                android.R.attr.progressBarStyleHorizontal);

        // styles of progress bar
        final AbsoluteLayout.LayoutParams progressBarLayoutParams = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(this, 2), 0, 0);
        // A full-width bar 2 dp tall at position 0,0, given as AbsoluteLayout params.
        progressBar.setLayoutParams(progressBarLayoutParams);
        webView.setProgressBar(progressBar);

        // onBack回调
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                // 返回时判断是否能退入上一级
                goBackOrFinish();
            }
        });
    
        // onFinish回调
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // webView返回退出时，直接结束
                finish();
            }
        });
    }

    /**
     * attach webview实体
     */
    private void attachWebView() {
        // attach web view
        contentFrame = (FrameLayout) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_content_frame"));
        contentFrame.addView(webView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 加载联合登陆地址
     */
    private void loadLoginProxy() {
        // The load runs on the main thread 50 ms later, after onBegin has already dismissed the
        // loader; the load callback's onStart shows it again.
        final Handler handler = new Handler(this.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 联合登陆跳转
                webView.loadLoginProxy(new SapiCallback<LoginResult>() {
                    @Override
                    public void onStart() {
                        loader.showLoading(null);
                    }

                    @Override
                    public void onFinish() {
                        loader.dismissLoading();
                    }

                    // Success reports RESULT_OK with no data intent, while the failure path sets
                    // no result, so the caller then gets the default RESULT_CANCELED.
                    @Override
                    public void onSuccess(LoginResult result) {
                        // post handle
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(LoginResult result) {
                        // The message comes from the SAPI login result and is shown before
                        // closing.
                        ToastHelper.showShortToast(SapiLoginProxyActivity.this, result.getResultMsg());
                        // post handle
                        finish();
                    }
                }, actionUrl);

            }
        }, 50);
    }

    /**
     * 事件处理 back和close event
     */
    @Override
    public void onClick(View v) {
        // Views are compared by identity with the current title bar buttons, which setupTitleBar
        // replaces after each rotation.
        if (v == closeButton){
            // 直接无条件关闭界面
            finish();
        } else if (v == backButton) {
            goBackOrFinish();
        }
    }

    private void goBackOrFinish() {
        // Closes when the web view does not exist yet or has no history to go back to.
        if (webView != null && webView.canGoBack()) {
            // webview 后退
            webView.goBack();
        } else {
            // webview 不能后退，主动关闭界面
            finish();
        }
    }

    /**
     * The request code comes back with the result in the caller's onActivityResult; a null title
     * or url is read back as null.
     */
    public static void start(Activity activity, String title, String url, int requestCode) {
        Intent intent = new Intent(activity, SapiLoginProxyActivity.class);
        intent.putExtra(SapiLoginProxyActivity.EXTRA_ACTION_TITLE_KEY, title);
        intent.putExtra(SapiLoginProxyActivity.EXTRA_ACTION_URL_KEY, url);
        activity.startActivityForResult(intent, requestCode);
    }
}
