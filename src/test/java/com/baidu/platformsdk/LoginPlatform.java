package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.RecordManager;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.RequestContext;
import com.baidu.bdgame.sdk.pay.SdkConstants;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.TestServer;
import standin.server.StandInServer;

/**
 * What the login tests share, as a rule around each test: the stand-in server with the game
 * registered, and the platform init's steps that the login screens rest on; the SDK's singletons
 * outlive a test, so no account from an earlier one stays.
 */
final class LoginPlatform extends ExternalResource {

    private final int appId;
    private final String appKey;
    private final String realNameOpen;
    StandInServer server;
    Context context;

    /** realNameOpen: the handshake's real-name switch ("0" off, "1" on), or null to leave it. */
    LoginPlatform(int appId, String appKey, String realNameOpen) {
        this.appId = appId;
        this.appKey = appKey;
        this.realNameOpen = realNameOpen;
    }

    @Override
    protected void before() throws Exception {
        server = TestServer.start();
        server.platform.addApp(appId, appKey);
        if (realNameOpen != null) {
            // the handshake sets the SDK's switch, which outlives a test
            server.platform.setSdkSwitch("sdk_RealNameAuth", "Open", realNameOpen);
        }
        context = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().clearSession(context);
        RequestContext.getInstance().init(context, appId, appKey, LoginManager.getInstance());
        SdkConstants.resetUrls();
        RecordManager.init(context);
        SapiAccountManager.setBdussIssuer(server.platform::issueBduss);
        LoginActivity.resetLaunchGuard();
    }

    @Override
    protected void after() {
        stop(server);
    }

    static void stop(StandInServer server) {
        SapiAccountManager.setBdussIssuer(null);
        SapiAccountManager.getInstance().logout();
        server.stop();
    }

    static View view(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getViewId(activity, id));
    }

    static void text(Activity activity, String id, String value) {
        ((EditText) view(activity, id)).setText(value);
    }

    static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
