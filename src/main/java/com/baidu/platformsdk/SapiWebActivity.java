/*
 * Opens a SAPI web page for one account action chosen by an int extra: modify password, bind
 * mobile, rebind mobile or find password. onCreate reads the action, builds the transparent
 * full-window frame and title bar, then runs a PassportPlatform task. That task's onBegin creates
 * the web view, adds it to the content frame and, 50 ms later, loads the page for the action.
 * Every action except find password needs a bduss from the current SdkSession account, or the
 * activity closes. For bind mobile, a failure result is set up front and replaced with a success
 * result only once the account info shows a secure mobile. A completed password change logs the
 * user out before closing.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.Clock;
import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.LoadingDialog;
import com.baidu.bdgame.sdk.pay.Logger;
import com.baidu.bdgame.sdk.pay.PassportPlatform;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ResourceUtils2;
import com.baidu.bdgame.sdk.pay.ResultCallback;
import com.baidu.bdgame.sdk.pay.SdkSession;
import com.baidu.bdgame.sdk.pay.ToastHelper;
import com.baidu.bdgame.sdk.pay.UserAccount;
import com.baidu.bdgame.sdk.pay.WindowResizeWorkaround;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sapi2.utils.enums.BindWidgetAction;

/**
 * 修改密码/绑定手机/重绑手机/找回密码
 */
@SuppressLint("NewApi")
public class SapiWebActivity extends LoginWatchActivity implements View.OnClickListener {

    /**
     * Values of the EXTRA_ACTION_KEY int extra; any other value gets an empty title and no page.
     */
    public static final int ACTION_MODIFY_PWD       = 0;
    public static final int ACTION_BIND_MOBILE      = 1;
    public static final int ACTION_REBIND_MOBILE    = 2;
    public static final int ACTION_FIND_PASSWORD    = 3;

    public static final String EXTRA_ACTION_KEY     = "ACTION";

    protected LayoutInflater inflater;

    private SapiWebView webView;
    private FrameLayout titleFrame;
    private FrameLayout contentFrame;
    /**
     * Set in unregisterWatcher, then read again by the delayed page loader and by the web view's
     * finish callback.
     */
    private int action = ACTION_MODIFY_PWD;;

    // view elements in title bar
    private ImageView backButton;
    private ImageView closeButton;
    private TextView  titleView;

    private LoadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ResourceHelper.getDrawableId(getBaseContext(), "bdp_transparent"));
        setContentView(ResourceHelper.getLayoutId(getBaseContext(), "bdp_paycenter_web_frame"));
        WindowResizeWorkaround.assistActivity(this);
        inflater = LayoutInflater.from(this);
        titleFrame = (FrameLayout) findViewById(ResourceHelper.getId(this, "bdp_paycenter_title_frame"));

        loader = new LoadingDialog(this);

        // Must run before onLoginSuccess, since the later steps switch on action.
        unregisterWatcher();

        // 初始化标题栏
        final int orientation = DeviceInfo.getOrientation(getBaseContext());
        setupTitleBar(orientation);

        // view elements init from action(pwd modify or mobile bound or pwd find)
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overridePendingTransition(0,0);
        onLoginSuccess();
    }

    private void unregisterWatcher() {
        final Intent intent = getIntent();
        // A missing extra gives ACTION_MODIFY_PWD.
        action = intent.getIntExtra(EXTRA_ACTION_KEY, ACTION_MODIFY_PWD);
        if (action == ACTION_BIND_MOBILE) {
            final String desc = ResourceUtils2.getStringByName(this, "bdp_fail");
            // Presets the failure result for bind mobile without closing, so leaving before a bind
            // is confirmed gives the caller code -4001 with the failure text; the success path
            // later overwrites it with code 0.
            finishWithResult(-4001, desc, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 重新载入标题栏样式以支持横竖屏切换
        setupTitleBar(DeviceInfo.getOrientation(getBaseContext()));
    }

    /**
     * Rebuilds the title bar on each call, including after rotation, and binds both buttons again;
     * the title text is set only by onPassportInvalid.
     */
    private void setupTitleBar(int orientation) {
        final int titleLayoutResId = ResourceHelper.getLayoutId(this, "bdp_paycenter_title_web");
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(titleLayoutResId, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // init titlebar
        this.backButton = (ImageView) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_btn_back"));
        this.closeButton = (ImageView) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_iv_close"));
        this.titleView = (TextView) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_tv_title"));

        // set onClick listener
        this.backButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * attach webview实体
     */
    private void registerWatcher() {
        // Runs after createWebView, so the new SapiWebView is the view placed here, filling the
        // frame.
        contentFrame = (FrameLayout) findViewById(ResourceHelper.getId(getBaseContext(), "bdp_paycenter_content_frame"));
        contentFrame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 延迟加载与action对应的web页面，没有可用的bduss时直接结束
     */
    private void onPassportInvalid() {
        // Runs on the main thread 50 ms after onBegin, which has already dismissed the loader by
        // then.
        final Handler handler = new Handler(this.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Find password is the only action that loads without a signed-in account.
                if (action == ACTION_FIND_PASSWORD) {
                    webView.loadForgetPwd();
                    titleView.setText(ResourceHelper.getString(SapiWebActivity.this, "bdp_account_login_find_pass"));
                } else {
                    // 此时不需要加载联合登陆了，直接用bduss加载修改手机和修改密码的功能
                    final UserAccount account = SdkSession.getInstance().getAccount();
                    // With no account or an empty bduss, the activity closes before any page
                    // loads.
                    if (account == null || TextUtils.isEmpty(account.getBduss())) {
                        finish();
                        return;
                    }
                    final String bduss = account.getBduss();
                    switch (action) {
                        case ACTION_MODIFY_PWD: //  修改密码
                            webView.loadModifyPwd(bduss);
                            titleView.setText(ResourceHelper.getString(SapiWebActivity.this, "bdp_account_pwd_modify_title"));
                            break;
                        case ACTION_BIND_MOBILE: // 绑定手机
                            webView.loadBindWidget(BindWidgetAction.BIND_MOBILE, bduss);
                            titleView.setText(BindWidgetAction.BIND_MOBILE.getName());
                            break;
                        case ACTION_REBIND_MOBILE: // 重绑定手机
                            webView.loadBindWidget(BindWidgetAction.REBIND_MOBILE, bduss);
                            titleView.setText(BindWidgetAction.REBIND_MOBILE.getName());
                            break;
                        // Unknown action codes leave the web view empty with a blank title.
                        default:
                            titleView.setText("");
                            break;
                    }
                }
            }
        }, 50);
    }

    /**
     * 登陆成功后初始化Web界面
     */
    private void onLoginSuccess() {
        // onBegin builds and loads the web view; onResult only shows the message and hides the
        // loader, leaving the activity with no web view until back or close finishes it.
        final PassportPlatform passportPlatformTask = new PassportPlatform(this) {
            @Override
            protected void onResult(Context context, int resultCode, String resultDescription) {
                ToastHelper.showShortToast(context, resultDescription);
                loader.dismissLoading();
            }
            @Override
            protected void onBegin(Context context) {
                createWebView();
                registerWatcher();
                onPassportInvalid();
                loader.dismissLoading();
            }
        };
        // Shown before the task starts and dismissed by whichever task callback runs.
        loader.showLoading(null);
        PlatformSdk.startTask(this, passportPlatformTask);
    }

    /**
     * 创建webview实体
     */
    private void createWebView() {
        webView = new SapiWebView(this);
        
        // add progress bar
        final ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // styles of progress bar
        final AbsoluteLayout.LayoutParams progressBarLayoutParams = new AbsoluteLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(this, 2), 0, 0);
        // A full-width bar 2 dp tall at position 0,0, given as AbsoluteLayout params.
        progressBar.setLayoutParams(progressBarLayoutParams);
        webView.setProgressBar(progressBar);

        // 设置各种回调的事件监听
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
                // Bind mobile checks the account before closing; every other action closes at
                // once.
                if (action == ACTION_BIND_MOBILE) {
                    final UserAccount account = SdkSession.getInstance().getAccount();
                    // With no account or bduss it returns without closing, so the activity stays
                    // open.
                    if (account == null || TextUtils.isEmpty(account.getBduss())) {
                        return;
                    }
                    // Fetches the user info with the account's bduss, to see whether a secure
                    // mobile is now present.
                    SapiAccountManager.getInstance().getAccountService().getUserInfo(
                            new GetUserInfoCallback() {
                                // A dialog separate from loader, created together with this
                                // callback, so the lookup has its own spinner.
                                LoadingDialog loadingDialog = new LoadingDialog(SapiWebActivity.this);
                                @Override
                                public void onSuccess(GetUserInfoResult result) {
                                    Logger.verbose("BaiduPlatformSDK", "GetUserInfoResult: " + result);
                                    // Success needs a non-empty secureMobile; otherwise the preset
                                    // -4001 result stays.
                                    if (result != null && !TextUtils.isEmpty(result.secureMobile)) {
                                        account.setVerified(true);
                                        final String desc = ResourceUtils2.getStringByName(SapiWebActivity.this, "bdp_success");
                                        // Only sets the result; this callback's onFinish closes
                                        // the activity.
                                        finishWithResult(0, desc, null);
                                    }
                                }
                                @Override
                                public void onStart() {
                                    loadingDialog.showLoading(null);
                                }
                                // Closing happens here, after onSuccess may already have set the
                                // result.
                                @Override
                                public void onFinish() {
                                    // post handle
                                    loadingDialog.dismissLoading();
                                    // webView返回退出时，直接结束
                                    finish();
                                }
                                // A failed lookup changes nothing, so the -4001 result stays.
                                @Override
                                public void onFailure(GetUserInfoResult result) {
                                }
                                @Override
                                public void onBdussExpired(GetUserInfoResult result) {
                                    // An expired bduss records the account credential with the
                                    // current time, notifies the session listener, signs out of
                                    // SAPI and rechecks the platform session, without closing the
                                    // activity here.
                                    SdkSession.getInstance().saveRecord(SapiWebActivity.this, account.getCredential(), Clock.now());
                                    SdkSession.getInstance().notifyListener(SapiWebActivity.this, "baidu password modified.");
                                    SapiAccountManager.getInstance().logout();
                                    PlatformSdk.isSessionValid(SapiWebActivity.this);
                                }
                            }, account.getBduss());
                } else {
                    // webView返回退出时，直接结束
                    finish();
                }
            }
        });

        // After a password change the user is logged out of the platform. Once logoutAsync reports
        // back, whatever the result code, the listener is notified, SAPI signs out, the session is
        // rechecked and the activity closes.
        webView.setChangePwdCallback(new SapiWebView.ChangePwdCallback() {
            @Override
            public void onSuccess() {
                ToastHelper.showShortToast(SapiWebActivity.this, ResourceHelper.getString(SapiWebActivity.this, "bdp_account_pwd_modify_pass_success"));
                PlatformSdk.logoutAsync(SapiWebActivity.this, new ResultCallback<Void>() {
                    @Override
                    public void onResult(int resultCode, String resultDescription, Void extraData) {
                        SdkSession.getInstance().notifyListener(SapiWebActivity.this, "baidu password modified.");
                        SapiAccountManager.getInstance().logout();
                        PlatformSdk.isSessionValid(SapiWebActivity.this);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 事件处理 back和close event
     */
    @Override
    public void onClick(View v) {
        // Close finishes at once; for bind mobile this leaves the preset failure result in place.
        if (v == closeButton){
            // 直接无条件关闭界面
            finish();
        } else if (v == backButton) {
            goBackOrFinish();
        }
    }

    private void goBackOrFinish() {
        // Closes when there is no web view yet or no web history to go back to.
        if (webView != null && webView.canGoBack()) {
            // webview 后退
            webView.goBack();
        } else {
            // webview 不能后退，主动关闭界面
            finish();
        }
    }

    public static void start(Context context, int action) {
        final Intent intent = new Intent(context, SapiWebActivity.class);
        intent.putExtra(SapiWebActivity.EXTRA_ACTION_KEY, action);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as an application
        // context, start this.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public ViewControllerManager getControllerManager() {
        // This activity hosts no view controllers, so it always returns null.
        return null;
    }

    /**
     * Sets RESULT_OK and carries the real outcome in extras: the result code, its description and
     * an optional Parcelable. It does not finish the activity.
     */
    public final <T extends Parcelable> void finishWithResult(int resultCode, String resultDescription, T extraData ) {
        final Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDescription);
        // extraData may be null; a null Parcelable extra is stored.
        intent.putExtra("intent_key_callback_extradata", extraData);
        setResult(Activity.RESULT_OK, intent);
    }
}
