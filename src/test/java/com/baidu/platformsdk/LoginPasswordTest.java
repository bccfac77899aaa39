package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.UserAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.QuickUserRegResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;


/**
 * The login page and a platform-account login with user name and password: the sign-in library
 * checks the password, and the platform server takes the bduss it hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest {

    private static final int APP_ID = 6201;
    private static final String APP_KEY = "app-key-6201";

    @Rule
    public final LoginPlatform platform = new LoginPlatform(APP_ID, APP_KEY, "0");

    @Test
    public void registeredUserLogsInWithNameAndPassword() throws Exception {
        register("alice01", "secret01");
        LoginActivity activity = openLoginPage();

        login(activity, "alice01", "secret01");
        await(() -> activity.isFinishing());

        assertEquals(0, resultCode(activity));
        UserAccount account = LoginManager.getInstance().getAccount();
        assertEquals(String.valueOf(platform.server.platform.uid("alice01")), account.getAccountId());
    }

    @Test
    public void wrongPasswordShowsTheSignInErrorAndDoesNotLogIn() throws Exception {
        register("bob01", "secret01");
        LoginActivity activity = openLoginPage();

        login(activity, "bob01", "not-it");
        await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // still the preset "login cancelled"
        assertEquals(-1002, resultCode(activity));
    }

    /** The sign-in library's own registration, then signed out again. */
    public static void register(String name, String password) throws Exception {
        final boolean[] done = {false};
        QuickUserRegDTO dto = new QuickUserRegDTO();
        dto.username = name;
        dto.password = password;
        SapiAccountManager.getInstance().getAccountService().quickUserReg(new QuickUserRegCallback() {
            @Override public void onStart() { }
            @Override public void onFinish() { done[0] = true; }
            @Override public void onSuccess(QuickUserRegResult r) { }
            @Override public void onFailure(QuickUserRegResult r) { }
            @Override public void onCaptchaRequired(QuickUserRegResult r) { }
            @Override public void onUsernameExist(QuickUserRegResult r) { }
        }, dto);
        await(() -> done[0]);
        SapiAccountManager.getInstance().logout();
    }

    static LoginActivity openLoginPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.autoLoginExtraKey, false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // the look-up of a saved guest came back: the create-account text got its action
        await(() -> activity.findViewById(ResourceHelper.getViewId(activity, "txtCreateAccount"))
                .hasOnClickListeners());
        // the platform panel of the default page, with its login button
        assertTrue(activity.findViewById(ResourceHelper.getViewId(activity, "btnLogin")).isShown());
        return activity;
    }

    static void login(LoginActivity activity, String name, String password) {
        ((EditText) activity.findViewById(ResourceHelper.getViewId(activity, "edtAccount"))).setText(name);
        ((EditText) activity.findViewById(ResourceHelper.getViewId(activity, "edtPass"))).setText(password);
        activity.findViewById(ResourceHelper.getViewId(activity, "btnLogin")).performClick();
    }

    static int resultCode(LoginActivity activity) {
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        return result.getIntExtra("intent_key_callback_result_code", Integer.MIN_VALUE);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // runs what is due, letting the screens' short delays and countdowns go by
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
