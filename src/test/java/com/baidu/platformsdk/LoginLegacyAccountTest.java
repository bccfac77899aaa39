package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPlatform.text;
import static com.baidu.platformsdk.LoginPlatform.view;
import static com.baidu.platformsdk.LoginPasswordTest.await;
import static com.baidu.platformsdk.LoginPasswordTest.openLoginPage;
import static com.baidu.platformsdk.LoginPasswordTest.resultCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.LoginTypeChecker;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.SdkSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * Logins with a 91 or DK account on their tabs of the login page, the prompt to bind such an
 * account to a platform account that follows, and the upgrade of such an account to a platform
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginLegacyAccountTest {

    private static final int APP_ID = 6205;
    private static final String APP_KEY = "app-key-6205";

    @Rule
    public final LoginPlatform platform = new LoginPlatform(APP_ID, APP_KEY, "0");
    private boolean guideBefore;

    @Before
    public void setUp() {
        guideBefore = SdkSettings.getInstance().getEnableUpdate();
    }

    @After
    public void tearDown() {
        SdkSettings.getInstance().setEnableUpdate(guideBefore);
    }

    @Test
    public void ninetyOneAccountLogsInOnThe91Tab() throws Exception {
        int uid = platform.server.platform.addUser(2, "nine01", "secret11");
        LoginActivity activity = openTabs(2);

        loginOn(legacyTab(activity), "nine01", "secret11");
        await(() -> activity.isFinishing());

        // the guide to bind a platform account is off: the login applies at once
        assertEquals(0, resultCode(activity));
        assertEquals(String.valueOf(uid), LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void dkAccountLogsInOnTheDkTabAfterAWrongPasswordIsRefused() throws Exception {
        int uid = platform.server.platform.addUser(1, "dk01", "secret12");
        LoginActivity activity = openTabs(1);

        loginOn(legacyTab(activity), "dk01", "not-it");
        await(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals(-1002, resultCode(activity));

        loginOn(legacyTab(activity), "dk01", "secret12");
        await(() -> activity.isFinishing());
        assertEquals(0, resultCode(activity));
        assertEquals(String.valueOf(uid), LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void withTheGuideOnTheAccountIsBoundToAPlatformAccountAndLogsInAgain() throws Exception {
        platform.server.platform.setGuideUserToBaidu(true);
        int uid = platform.server.platform.addUser(2, "nine02", "secret13");
        LoginActivity activity = openTabs(2);
        loginOn(legacyTab(activity), "nine02", "secret13");

        // the bind screen: a code to the phone, then the phone takes a password
        await(() -> view(activity, "btnComplete") != null);
        text(activity, "edtAccount", "13800000011");
        view(activity, "txtGetVerifycode").performClick();
        await(() -> view(activity, "txtSentTip").isShown());
        text(activity, "edtPassword", "secret14");
        text(activity, "edtVerifycode", platform.server.platform.sentCode(uid));
        view(activity, "btnComplete").performClick();
        // done: "Log in again" leads to the platform tab
        await(() -> view(activity, "txtOk") != null);
        view(activity, "txtOk").performClick();
        await(() -> view(activity, "vpView") != null);
        assertEquals(-1002, resultCode(activity));

        // the passport has the account the server bound (the sign-in stand-in is apart from it)
        LoginPasswordTest.register("13800000011", "secret14");
        loginOn(platformTab(activity), "13800000011", "secret14");
        await(() -> activity.isFinishing());
        assertEquals(0, resultCode(activity));
        assertEquals(String.valueOf(uid), LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void ninetyOneAccountToUpgradeLogsInToAPlatformAccountOnTheUpgradeScreen() throws Exception {
        platform.server.platform.addUser(2, "nine03", "secret15");
        platform.server.platform.requireUpgrade("nine03", true);
        LoginPasswordTest.register("plat03", "secret16");
        LoginActivity activity = openTabs(2);

        // the 91 login's 32101 opens the upgrade screen, which upgrades by the bduss (45)
        loginOn(legacyTab(activity), "nine03", "secret15");
        upgrade(activity, "plat03", "secret16");

        assertEquals(0, resultCode(activity));
        assertEquals(String.valueOf(platform.server.platform.uid("plat03")),
                LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void dkAccountToUpgradeLogsInToAPlatformAccountOnTheUpgradeScreen() throws Exception {
        platform.server.platform.addUser(1, "dk03", "secret17");
        platform.server.platform.requireUpgrade("dk03", true);
        LoginPasswordTest.register("plat04", "secret18");
        LoginActivity activity = openTabs(1);

        // the DK login's 34101 opens the same screen, which upgrades by the e-mail request (50)
        loginOn(legacyTab(activity), "dk03", "secret17");
        upgrade(activity, "plat04", "secret18");

        assertEquals(0, resultCode(activity));
        assertEquals(String.valueOf(platform.server.platform.uid("plat04")),
                LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void ninetyOneAccountMovedGetsTheServersTipAndThenThePlatformTab() throws Exception {
        platform.server.platform.addUser(2, "nine05", "secret19");
        platform.server.platform.requireUpgrade("nine05", false);
        LoginActivity activity = openTabs(2);

        loginOn(legacyTab(activity), "nine05", "secret19");
        await(() -> view(activity, "txtOk") != null);
        assertEquals("Upgrade your account", ((TextView) view(activity, "txtTitle")).getText().toString());
        assertEquals("Log in with a platform account",
                ((TextView) view(activity, "txtContent")).getText().toString());

        view(activity, "txtOk").performClick();
        await(() -> view(activity, "vpView") != null);
        assertEquals(0, ((ViewPager) view(activity, "vpView")).getCurrentItem());
        // on the game's landscape screen the tabs' pages end inside the window; the platform tab,
        // whose page is built without the 91 / DK entries, shows no row of them
        View pager = view(activity, "vpView");
        Rect shown = new Rect();
        assertTrue(pager.getGlobalVisibleRect(shown) && shown.height() == pager.getHeight());
        assertFalse(platformTab(activity).findViewById(ResourceHelper.getViewId(activity, "linOtherLogin")).isShown());
    }

    /** The upgrade screen: logging in to a platform account there, then the done page. */
    private static void upgrade(Activity activity, String name, String password) throws Exception {
        await(() -> view(activity, "btnSubmit") != null);
        text(activity, "edtAccount", name);
        text(activity, "edtPass", password);
        view(activity, "btnSubmit").performClick();
        await(() -> view(activity, "txtOk") != null);
        assertEquals("From now on, log in with " + name,
                ((TextView) view(activity, "txtContent")).getText().toString());
        view(activity, "txtOk").performClick();
        await(() -> activity.isFinishing());
    }

    /** The login page of a game with the platform tab and the 91 (type 2) or DK (type 1) tab. */
    private LoginActivity openTabs(int platformType) throws Exception {
        Shadows.shadowOf(platform.context.getPackageManager()).getInternalMutablePackageInfo(platform.context.getPackageName())
                .applicationInfo.metaData.putInt("BDPlatformType", platformType);
        // the handshake's entrance switches, as an earlier one left them
        LoginTypeChecker.set91DkLoginEntranceOpen(platform.context, true);
        LoginTypeChecker.setDkLoginEntranceOpen(platform.context, true);
        return openLoginPage();
    }

    /** The 91 or DK tab: the page of the tabs without the platform's create-account text. */
    private static View legacyTab(Activity activity) {
        return tab(activity, false);
    }

    private static View platformTab(Activity activity) {
        return tab(activity, true);
    }

    private static View tab(Activity activity, boolean platform) {
        ViewGroup pager = (ViewGroup) view(activity, "vpView");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((page.findViewById(ResourceHelper.getViewId(activity, "txtCreateAccount")) != null) == platform) {
                return page;
            }
        }
        throw new AssertionError("no such tab");
    }

    private static void loginOn(View page, String name, String password) {
        Context context = page.getContext();
        ((EditText) page.findViewById(ResourceHelper.getViewId(context, "edtAccount"))).setText(name);
        ((EditText) page.findViewById(ResourceHelper.getViewId(context, "edtPass"))).setText(password);
        page.findViewById(ResourceHelper.getViewId(context, "btnLogin")).performClick();
    }
}
