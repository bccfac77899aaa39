package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPlatform.click;
import static com.baidu.platformsdk.LoginPlatform.findWebView;
import static com.baidu.platformsdk.LoginPlatform.text;
import static com.baidu.platformsdk.LoginPlatform.view;
import static com.baidu.platformsdk.LoginPasswordTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.baidu.bdgame.sdk.pay.FastRegSuccessController;
import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.LoginTypeChecker;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiAccountService;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;


/**
 * More login screens, each from its start to the stand-in server's answer: third-party (OAuth)
 * login, SMS-code login and phone registration, and finding the password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMoreScreensTest {

    private static final int APP_ID = 6204;
    private static final String APP_KEY = "app-key-6204";

    @Rule
    public final LoginPlatform platform = new LoginPlatform(APP_ID, APP_KEY, null);

    @Test
    public void thirdPartyLoginFollowsTheCallbackAndLogsIn() throws Exception {
        // the page with the 91 tab and its third-party icons
        Shadows.shadowOf(platform.context.getPackageManager()).getInternalMutablePackageInfo(platform.context.getPackageName())
                .applicationInfo.metaData.putInt("BDPlatformType", 2);
        LoginTypeChecker.set91DkLoginEntranceOpen(platform.context, true);
        LoginActivity loginPage = LoginPasswordTest.openLoginPage();
        // the icon asks for the third party's pages (cmd 7) and opens them
        click(loginPage, "imgQqLogin");
        await(() -> Shadows.shadowOf(loginPage).peekNextStartedActivityForResult() != null);
        Intent intent = Shadows.shadowOf(loginPage).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
        WebView page = findWebView(activity.getWindow().getDecorView());

        // the user signs in on the third party's page, which redirects to the callback (cmd 47)
        HttpURLConnection authorize = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()
                .replace("/oauth/login?", "/oauth/authorize?user=hank01&")).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String callback = platform.server.baseUrl() + authorize.getHeaderField("Location");
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        await(() -> activity.isFinishing());
        loginPage.onActivityResult(999, Activity.RESULT_OK, Shadows.shadowOf(activity).getResultIntent());
        await(() -> loginPage.isFinishing());

        assertEquals(0, LoginPasswordTest.resultCode(loginPage));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void phoneRegistrationLogsTheNewUserIn() throws Exception {
        LoginActivity activity = showPhoneReg();
        text(activity, "edtPhone", "13900000001");
        click(activity, "btnGetVerifycode");
        await(() -> sapiCode("13900000001") != null);
        text(activity, "edtVerifycode", sapiCode("13900000001"));
        click(activity, "btnReg");
        await(() -> activity.isFinishing());

        assertEquals(0, LoginPasswordTest.resultCode(activity));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void phoneRegistrationOfAForbiddenAccountShowsTheNoticeAndStaysOnThePage() throws Exception {
        platform.server.platform.forbid("13900000003");
        LoginActivity activity = showPhoneReg();
        text(activity, "edtPhone", "13900000003");
        click(activity, "btnGetVerifycode");
        await(() -> sapiCode("13900000003") != null);
        text(activity, "edtVerifycode", sapiCode("13900000003"));
        click(activity, "btnReg");
        // the server's notice of the locked account; its button closes it
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(ResourceHelper.getViewId(activity, "btnA")) != null);
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId(activity, "btnA")).performClick();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRegisteredPhoneLogsInWithAnSmsCode() throws Exception {
        registerPhone("13900000002");
        // the number has an account: the registration screen gives way to the SMS-code login
        LoginActivity activity = showPhoneReg();
        text(activity, "edtPhone", "13900000002");
        click(activity, "btnGetVerifycode");
        await(() -> view(activity, "btnLogin") != null && view(activity, "btnLogin").isShown());
        click(activity, "btnGetVerifycode");
        await(() -> sapiCode("13900000002") != null);
        text(activity, "edtVerifycode", sapiCode("13900000002"));
        click(activity, "btnLogin");
        await(() -> activity.isFinishing());

        assertEquals(0, LoginPasswordTest.resultCode(activity));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void findPasswordResetsItAndTheNewOneLogsIn() throws Exception {
        LoginPasswordTest.register("ivan01", "secret07");
        LoginActivity loginPage = LoginPasswordTest.openLoginPage();
        click(loginPage, "txtFindPass");
        Intent intent = Shadows.shadowOf(loginPage).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(SapiWebActivity.class, intent).setup().get();
        await(() -> findWebView(activity.getWindow().getDecorView()) != null && Shadows.shadowOf(
                findWebView(activity.getWindow().getDecorView())).getLastLoadDataWithBaseURL() != null);

        // the page's reset button (its script calls the "sapi" interface)
        Object bridge = Shadows.shadowOf(findWebView(activity.getWindow().getDecorView()))
                .getJavascriptInterface("sapi");
        Method reset = bridge.getClass().getMethod("resetPassword", String.class, String.class);
        reset.setAccessible(true);
        assertEquals(null, reset.invoke(bridge, "ivan01", "secret08"));
        await(() -> activity.isFinishing());

        LoginPasswordTest.login(loginPage, "ivan01", "secret08");
        await(() -> loginPage.isFinishing());
        assertEquals(0, LoginPasswordTest.resultCode(loginPage));
    }

    /** The screen a failed one-key registration leads to, on the login page. */
    private static LoginActivity showPhoneReg() throws Exception {
        LoginActivity activity = LoginPasswordTest.openLoginPage();
        Field manager = LoginActivity.class.getDeclaredField("controllerManager");
        manager.setAccessible(true);
        new FastRegSuccessController((ViewControllerManager) manager.get(activity)).showPhoneReg();
        await(() -> view(activity, "btnReg") != null && view(activity, "btnReg").isShown());
        return activity;
    }

    /** The sign-in library's own phone registration, then signed out again. */
    private static void registerPhone(String phone) throws Exception {
        SapiAccountService sapi = SapiAccountManager.getInstance().getAccountService();
        final boolean[] done = {false};
        sapi.getRegCode(new GetRegCodeCallback() {
            @Override public void onStart() { }
            @Override public void onFinish() { done[0] = true; }
            @Override public void onSuccess(GetRegCodeResult r) { }
            @Override public void onFailure(GetRegCodeResult r) { }
            @Override public void onPhoneNumberExist(GetRegCodeResult r) { }
        }, phone);
        await(() -> done[0]);
        PhoneRegDTO dto = new PhoneRegDTO();
        dto.noPwd = true;
        dto.phoneNumber = phone;
        dto.regCode = sapiCode(phone);
        done[0] = false;
        sapi.phoneReg(new SapiCallback<PhoneRegResult>() {
            @Override public void onStart() { }
            @Override public void onFinish() { done[0] = true; }
            @Override public void onSuccess(PhoneRegResult r) { }
            @Override public void onFailure(PhoneRegResult r) { }
        }, dto);
        await(() -> done[0]);
        SapiAccountManager.getInstance().logout();
    }

    private static String sapiCode(String phone) {
        return SapiAccountManager.getInstance().getAccountService().lastSmsCode(phone);
    }
}
