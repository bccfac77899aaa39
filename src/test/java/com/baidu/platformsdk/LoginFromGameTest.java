package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPasswordTest.await;
import static com.baidu.platformsdk.LoginPasswordTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.TestGame.handBack;
import static standin.TestGame.next;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.baidu.bdgame.sdk.pay.BrideTraPlatform;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.ResultCode;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.TestGame;
import standin.TestServer;
import standin.server.StandInServer;

/**
 * The game's login call: BDGameSDK.login opens the login page (no saved account, no platform app
 * to sign in with), the user logs in with name and password, and the game's callback gets the
 * success code with the user's id.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFromGameTest {

    private static final int APP_ID = 6204;
    private static final String APP_KEY = "app-key-6204";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        startGame(server, APP_ID, APP_KEY);
    }

    /**
     * The game's start on a device without platform apps: the stand-in knows the game, the game's
     * screen is in front, BDGameSDK.init answered success; gives the game's screen.
     */
    static Activity startGame(StandInServer server, int appId, String appKey) throws Exception {
        server.platform.addApp(appId, appKey);
        server.platform.setSdkSwitch("sdk_RealNameAuth", "Open", "0");
        server.dk.addApp(String.valueOf(appId), appKey);
        SapiAccountManager.setBdussIssuer(server.platform::issueBduss);
        Activity game = TestGame.open();
        LoginActivity.resetLaunchGuard();
        // no platform app to sign in with: binding their SSO services fails, as on such a device
        for (String action : new String[] {"com.baidu.searchbox.action.HandleSSOService",
                "com.baidu.appsearch.action.HandleSSOService", "com.baidu.tieba.sso.HandleSSOService"}) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(action);
        }

        assertEquals(ResultCode.INIT_SUCCESS, TestGame.init(game, appId, appKey));
        return game;
    }

    @After
    public void tearDown() throws Exception {
        stopGame(server);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void gameGetsSuccessAndTheUserIdAfterAPasswordLogin() throws Exception {
        LoginPasswordTest.register("hank01", "secret07");
        final Integer[] code = {null};
        Activity[] screens = startLogin(code);
        LoginActivity page = (LoginActivity) screens[3];
        // no saved account and no platform app: the login page replaces the waiting screen
        await(() -> page.findViewById(ResourceHelper.getViewId(page, "btnLogin")) != null);
        // on the game's landscape screen the page scrolls to its controls below the window's edge
        View below = page.findViewById(ResourceHelper.getViewId(page, "txtCreateAccount"));
        below.requestRectangleOnScreen(new Rect(0, 0, below.getWidth(), below.getHeight()), true);
        assertTrue(below.getGlobalVisibleRect(new Rect()));

        login(page, "hank01", "secret07");
        finishLogin(screens, code);

        assertEquals(ResultCode.LOGIN_SUCCESS, (int) code[0]);
        assertEquals(String.valueOf(server.platform.uid("hank01")), BDGameSDK.getLoginUid());
    }

    /**
     * BDGameSDK.login up to the login screen; gives the screens it opened, the login screen last.
     */
    static Activity[] startLogin(Integer[] code) throws Exception {
        // well after any earlier login call: calls within a second of the last are dropped
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        BDGameSDK.login((c, desc, v) -> code[0] = c);
        return new Activity[] {next(), next(), next(), next()};
    }

    /**
     * The game's end: besides LoginPlatform.stop, the SDK's times of the last calls and the float
     * window's change-account listener go back to those of a fresh start.
     */
    static void stopGame(StandInServer server) throws Exception {
        TestGame.forgetLastCalls();
        BrideTraPlatform.setSuspendWindowCallback(null);
        LoginPlatform.stop(server);
    }

    /**
     * Once the login screen finishes: its result goes back along the screens of startLogin, through
     * the real-name check (off here), until the game's callback has the code.
     */
    static void finishLogin(Activity[] screens, Integer[] code) throws Exception {
        await(() -> screens[3].isFinishing());
        handBack(screens[2], screens[3]);
        // the system pauses the finished screen, which lets the next login screen open
        LoginActivity.resetLaunchGuard();
        Activity checkAssist = next();
        Activity check = next();
        await(() -> check.isFinishing());
        handBack(checkAssist, check);
        await(() -> screens[1].isFinishing());
        handBack(screens[0], screens[1]);
        await(() -> code[0] != null);
    }
}
