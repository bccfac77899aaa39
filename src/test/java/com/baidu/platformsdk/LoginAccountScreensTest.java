package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPlatform.click;
import static com.baidu.platformsdk.LoginPlatform.findWebView;
import static com.baidu.platformsdk.LoginPlatform.text;
import static com.baidu.platformsdk.LoginPlatform.view;
import static com.baidu.platformsdk.LoginPasswordTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.AutoLoginRequest;
import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.ResultCallback4;
import com.baidu.bdgame.sdk.pay.ResultTask;
import com.baidu.bdgame.sdk.pay.UserAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.LoginResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;


/**
 * The account screens, each from its start to the stand-in server's answer: binding a phone,
 * binding a guest, changing the password (native screen and passport page), and real-name
 * authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountScreensTest {

    private static final int APP_ID = 6203;
    private static final String APP_KEY = "app-key-6203";

    @Rule
    public final LoginPlatform platform = new LoginPlatform(APP_ID, APP_KEY, "1");

    @Test
    public void bindPhoneSendsTheCodeAndBindsWithIt() throws Exception {
        loginWithBduss("dave01");
        Intent intent = new Intent(platform.context, BindPhoneActivity.class)
                .putExtra(BindPhoneActivity.EXTRA_USER, PlatformSdk.getCurrentSessionInfo(platform.context));
        Activity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();

        text(activity, "edtPhoneNo", "13800000001");
        click(activity, "btnGetVerifycode");
        await(() -> view(activity, "txtSentTip").isShown());
        text(activity, "edtVerifycode", platform.server.platform.sentCode(platform.server.platform.uid("dave01")));
        click(activity, "btnSubmit");
        await(() -> resultCode(activity) == 0);

        // the done page shows the masked number
        assertEquals("138****0001", ((TextView) view(activity, "txtAccount")).getText().toString());
    }

    @Test
    public void guestBindsAUserNameAndPassword() throws Exception {
        loginAsGuest();
        Activity activity = Robolectric.buildActivity(VisitorBindActivity.class,
                new Intent(platform.context, VisitorBindActivity.class)).setup().get();

        text(activity, "actvAccount", "13800000002");
        click(activity, "btnGetVerifycode");
        await(() -> view(activity, "txtSentTip").isShown());
        text(activity, "edtPassword", "secret02");
        text(activity, "edtVerifycode", "123456");
        click(activity, "btnComplete");
        await(() -> resultCode(activity) == 0);

        assertTrue(platform.server.platform.uid("13800000002") > 0);
    }

    @Test
    public void nativePasswordChangeReachesTheServer() throws Exception {
        Activity activity = openPasswordChange("erin01", "secret03");

        text(activity, "edtOldPwd", "secret03");
        text(activity, "edtNewPwd", "secret04");
        click(activity, "btnOk");
        await(() -> view(activity, "btnComplete") != null && view(activity, "btnComplete").isShown());
    }

    @Test
    public void passwordChangeRefusesTheSamePasswordAndShowsTheServersRefusal() throws Exception {
        Activity activity = openPasswordChange("erin02", "secret03");

        // the same password twice: refused on the screen (the server would take it)
        text(activity, "edtOldPwd", "secret03");
        text(activity, "edtNewPwd", "secret03");
        click(activity, "btnOk");
        assertEquals("The new password is the same as the old one", ShadowToast.getTextOfLatestToast());
        // a wrong old password: the server's refusal reaches the screen, which stays
        text(activity, "edtOldPwd", "not-it");
        text(activity, "edtNewPwd", "secret04");
        click(activity, "btnOk");
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(view(activity, "btnComplete") == null || !view(activity, "btnComplete").isShown());
        assertTrue(view(activity, "btnOk").isShown());
    }

    @Test
    public void bindPhoneRefusesAnEmptyNumberAndAWrongCode() throws Exception {
        loginWithBduss("dave02");
        int uid = platform.server.platform.uid("dave02");
        Intent intent = new Intent(platform.context, BindPhoneActivity.class)
                .putExtra(BindPhoneActivity.EXTRA_USER, PlatformSdk.getCurrentSessionInfo(platform.context));
        Activity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();

        // no number: asked for one, and no code is sent
        click(activity, "btnGetVerifycode");
        assertEquals("Enter the phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(null, platform.server.platform.sentCode(uid));
        // a code other than the one sent: the server's refusal is shown, nothing is bound
        text(activity, "edtPhoneNo", "13800000003");
        click(activity, "btnGetVerifycode");
        await(() -> view(activity, "txtSentTip").isShown());
        text(activity, "edtVerifycode", "0" + platform.server.platform.sentCode(uid));
        click(activity, "btnSubmit");
        await(() -> "wrong verify code".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(-4001, resultCode(activity));
        assertTrue(view(activity, "btnSubmit").isShown());
    }

    @Test
    public void passportPageChangesThePasswordAndLogsOut() throws Exception {
        LoginPasswordTest.register("frank01", "secret05");
        signInToPassport("frank01", "secret05");
        loginWithBduss("frank01", SapiAccountManager.getInstance().getSession("bduss"));
        Intent intent = new Intent(platform.context, SapiWebActivity.class).putExtra(SapiWebActivity.EXTRA_ACTION_KEY, 0);
        Activity activity = Robolectric.buildActivity(SapiWebActivity.class, intent).setup().get();
        WebView page = awaitValue(() -> findWebView(activity.getWindow().getDecorView()));
        // the passport's change-password page is loaded with the account's bduss
        await(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);

        // the page's change button (its script calls the "sapi" interface)
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("sapi");
        Method change = bridge.getClass().getMethod("changePassword", String.class, String.class);
        change.setAccessible(true);
        change.invoke(bridge, "secret05", "secret06");
        await(() -> activity.isFinishing());

        assertTrue(ShadowToast.showedToast("The password has been changed, please log in again"));
    }

    @Test
    public void realNameCheckOpensTheServersFormWhenNotVerified() throws Exception {
        loginWithBduss("gina01");
        Activity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                new Intent(platform.context, AuthenticateActivity.class)).setup().get();

        await(() -> view(activity, "webView") != null
                && Shadows.shadowOf((WebView) view(activity, "webView")).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf((WebView) view(activity, "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(platform.server.baseUrl() + "/realname?"));
        assertTrue(url, url.contains("&enter="));
    }

    @Test
    public void realNameFormFollowsALinkToASecurePage() throws Exception {
        loginWithBduss("gina02");
        Activity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                new Intent(platform.context, AuthenticateActivity.class)).setup().get();
        await(() -> view(activity, "webView") != null
                && Shadows.shadowOf((WebView) view(activity, "webView")).getLastLoadedUrl() != null);
        WebView page = (WebView) view(activity, "webView");

        // the form's link to the next step on the secure site opens in the same view
        String next = "https://127.0.0.1/realname/next";
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        assertEquals(next, Shadows.shadowOf(page).getLastLoadedUrl());
    }

    private void loginWithBduss(String name) throws Exception {
        loginWithBduss(name, platform.server.platform.issueBduss(name));
    }

    /** The platform login with a bduss, as the login page makes it after the passport sign-in. */
    private void loginWithBduss(String name, String bduss) throws Exception {
        final int[] code = {Integer.MIN_VALUE};
        PlatformSdk.startAccountTask(platform.context, name, bduss, new ResultCallback4<Object>() {
            @Override
            public void onResult(int resultCode, String desc, Object data) {
                code[0] = resultCode;
            }
        });
        await(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
    }

    /** The native password screen of a guest that took a name and password (the bind screen's own call). */
    private Activity openPasswordChange(String name, String password) throws Exception {
        loginAsGuest();
        final boolean[] bound = {false};
        PlatformSdk.submitGuestRecord(platform.context, name, "0", password, new ResultCallback4<Object>() {
            @Override
            public void onResult(int code, String desc, Object data) {
                bound[0] = code == 0;
            }
        });
        await(() -> bound[0]);
        Intent intent = new Intent(platform.context, ModifyPasswordActivity.class)
                .putExtra(ModifyPasswordActivity.userKey, PlatformSdk.getCurrentUser(platform.context));
        return Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
    }

    private void loginAsGuest() throws Exception {
        final UserAccount[] guest = new UserAccount[1];
        PlatformSdk.startTask(platform.context, new ResultTask<Object>(platform.context, AutoLoginRequest.create(platform.context),
                new ResultCallback4<Object>() {
                    @Override
                    public void onResult(int code, String desc, Object data) {
                        guest[0] = (UserAccount) data;
                    }
                }));
        await(() -> guest[0] != null);
        assertTrue(LoginManager.getInstance().getAccount().isGuest());
    }

    private static void signInToPassport(String name, String password) throws Exception {
        final boolean[] done = {false};
        LoginDTO dto = new LoginDTO();
        dto.account = name;
        dto.password = password;
        dto.loginType = LoginDTO.LoginType.MERGE;
        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            @Override public void onStart() { }
            @Override public void onFinish() { done[0] = true; }
            @Override public void onSuccess(LoginResult r) { }
            @Override public void onFailure(LoginResult r) { }
            @Override public void onCaptchaRequired(LoginResult r) { }
            @Override public void onProxyActionRequired(LoginResult r) { }
            @Override public void onLoginTypeConflict(LoginResult r) { }
        }, dto);
        await(() -> done[0]);
    }

    private static <T> T awaitValue(java.util.concurrent.Callable<T> lookup) throws Exception {
        final Object[] found = new Object[1];
        LoginPasswordTest.await(() -> (found[0] = lookup.call()) != null);
        @SuppressWarnings("unchecked")
        T result = (T) found[0];
        return result;
    }

    private static int resultCode(Activity activity) {
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        return result == null ? Integer.MIN_VALUE
                : result.getIntExtra("intent_key_callback_result_code", Integer.MIN_VALUE);
    }
}
