package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginFromGameTest.finishLogin;
import static com.baidu.platformsdk.LoginFromGameTest.startGame;
import static com.baidu.platformsdk.LoginFromGameTest.startLogin;
import static com.baidu.platformsdk.LoginFromGameTest.stopGame;
import static com.baidu.platformsdk.LoginPasswordTest.await;
import static com.baidu.platformsdk.LoginPasswordTest.login;
import static com.baidu.platformsdk.LoginPasswordTest.openLoginPage;
import static com.baidu.platformsdk.LoginPasswordTest.resultCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static standin.TestGame.next;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.ResultCode;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.param.ParamEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.TestServer;
import standin.server.StandInServer;

/**
 * Logins with what an earlier login saved on the device: the automatic login at the game's next
 * login call, and the saved-account list of the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSavedAccountTest {

    private static final int APP_ID = 6206;
    private static final String APP_KEY = "app-key-6206";

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        game = startGame(server, APP_ID, APP_KEY);
    }

    @After
    public void tearDown() throws Exception {
        stopGame(server);
    }

    @Test
    public void nextLoginCallLogsTheSavedAccountInWithoutInput() throws Exception {
        loginFromGame("iris01", "secret21");
        // the game starts again: no one logged in, the account saved on the device
        LoginManager.getInstance().clearSession(game);

        final Integer[] code = {null};
        Activity[] screens = startLogin(code);
        // the waiting screen logs the saved account in by itself
        finishLogin(screens, code);

        assertEquals(ResultCode.LOGIN_SUCCESS, (int) code[0]);
        assertEquals(String.valueOf(server.platform.uid("iris01")), BDGameSDK.getLoginUid());
    }

    @Test
    public void savedAccountTheServerNoLongerKnowsLeadsToTheLoginPageAndIsDropped() throws Exception {
        loginFromGame("iris02", "secret22");
        LoginManager.getInstance().clearSession(game);
        server.platform.forget("iris02");

        Activity[] screens = startLogin(new Integer[1]);
        Activity page = screens[3];
        await(() -> view(page, "btnLogin") != null);

        // 36005: the account is taken off the device, so the next call does not try it again
        assertNull(LoginManager.getInstance().getLastRecord(game));
        assertFalse(page.isFinishing());
    }

    @Test
    public void earlierUserPickedFromTheSavedListLogsInWithItsStoredSign() throws Exception {
        loginOnPage("june01", "secret23");
        loginOnPage("june02", "secret24");
        LoginActivity page = openLoginPage();

        // the list under the arrow shows both; picking the earlier one fills in a stand-in password
        await(() -> view(page, "imgArrow").isShown());
        view(page, "imgArrow").performClick();
        ViewGroup list = (ViewGroup) view(page, "linHistory");
        assertEquals(2, list.getChildCount());
        row(list, "june01").performClick();
        view(page, "btnLogin").performClick();
        await(() -> page.isFinishing());

        assertEquals(0, resultCode(page));
        assertEquals(String.valueOf(server.platform.uid("june01")),
                LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void newestSavedAccountIsOfferedFirstAndADeletedOneIsGoneFromTheDevice() throws Exception {
        loginOnPage("lee01", "secret28");
        loginOnPage("lee02", "secret29");
        LoginActivity page = openLoginPage();

        // the last one to log in fills the name field
        await(() -> "lee02".equals(((TextView) view(page, "edtAccount")).getText().toString()));
        await(() -> view(page, "imgArrow").isShown());
        view(page, "imgArrow").performClick();
        ViewGroup list = (ViewGroup) view(page, "linHistory");
        row(list, "lee01").findViewById(ResourceHelper.getViewId(page, "img_del")).performClick();
        assertEquals(1, list.getChildCount());

        // taken off the device's store, not just the list
        await(() -> LoginManager.getInstance().getRecords(page, 0).size() == 1);
        assertEquals("lee02", LoginManager.getInstance().getRecords(page, 0).get(0).getDisplayName());
    }

    @Test
    public void ninetyOneSessionLeftByTheOld91ClientLogsInAtTheGamesLoginCall() throws Exception {
        int uid = server.platform.addUser(2, "nine07", "secret25");
        // a game of the platform and 91; the old 91 client kept its login (no SIM: the shared file)
        Shadows.shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putInt("BDPlatformType", 2);
        game.getSharedPreferences("snsPreferences", Context.MODE_PRIVATE).edit()
                .putString("userName", "nine07").putString("autoLoginSign", server.platform.sign("nine07"))
                .commit();

        final Integer[] code = {null};
        finishLogin(startLogin(code), code);

        assertEquals(ResultCode.LOGIN_SUCCESS, (int) code[0]);
        assertEquals(String.valueOf(uid), BDGameSDK.getLoginUid());
    }

    @Test
    public void changeAccountFromTheFloatWindowLogsTheNewUserInOnTheLoginPage() throws Exception {
        loginFromGame("kate01", "secret26");
        LoginPasswordTest.register("kate02", "secret27");
        final Integer[] code = {null};
        BDGameSDK.setSuspendWindowChangeAccountListener((c, desc, v) -> code[0] = c);

        // the change-account action of the float window's user center page
        DKProCallbackListener.onSuspendWindowChangeUser(
                ParamEncoder.getInstance().buildCallbackResult(2005, null, null, null));
        Activity[] screens = {next(), next(), next(), next()};
        // the login page at once, although a saved account could log in by itself
        await(() -> view(screens[3], "btnLogin") != null);
        login((LoginActivity) screens[3], "kate02", "secret27");
        finishLogin(screens, code);

        assertEquals(ResultCode.LOGIN_SUCCESS, (int) code[0]);
        assertEquals(String.valueOf(server.platform.uid("kate02")), BDGameSDK.getLoginUid());
    }

    /** A password login on the login page; it saves the account on the device. */
    private static void loginOnPage(String name, String password) throws Exception {
        LoginPasswordTest.register(name, password);
        LoginActivity page = openLoginPage();
        login(page, name, password);
        await(() -> page.isFinishing());
        LoginActivity.resetLaunchGuard();
    }

    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(ResourceHelper.getViewId(row.getContext(),
                    "txt_account"))).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row of " + name);
    }

    /** A password login from the game's login call; it saves the account on the device. */
    private void loginFromGame(String name, String password) throws Exception {
        LoginPasswordTest.register(name, password);
        final Integer[] code = {null};
        Activity[] screens = startLogin(code);
        await(() -> view(screens[3], "btnLogin") != null);
        login((LoginActivity) screens[3], name, password);
        finishLogin(screens, code);
        assertEquals(ResultCode.LOGIN_SUCCESS, (int) code[0]);
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getViewId(activity, id));
    }
}
