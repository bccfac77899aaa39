package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPasswordTest.await;
import static com.baidu.platformsdk.LoginPasswordTest.login;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.ResultCode;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Collections;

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
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.platform.addApp(APP_ID, APP_KEY);
        server.platform.setSdkSwitch("sdk_RealNameAuth", "Open", "0");
        server.dk.addApp(String.valueOf(APP_ID), APP_KEY);
        SapiAccountManager.setBdussIssuer(server.platform::issueBduss);
        BDGameSDK.initApplication(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        Shadows.shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        LoginActivity.resetLaunchGuard();
        // no platform app to sign in with: binding their SSO services fails, as on such a device
        for (String action : new String[] {"com.baidu.searchbox.action.HandleSSOService",
                "com.baidu.appsearch.action.HandleSSOService", "com.baidu.tieba.sso.HandleSSOService"}) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(action);
        }

        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(APP_ID);
        setting.setAppKey(APP_KEY);
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        final Integer[] code = {null};
        BDGameSDK.init(game, setting, (c, desc, v) -> code[0] = c);
        await(() -> code[0] != null);
        assertEquals(ResultCode.INIT_SUCCESS, (int) code[0]);
    }

    @After
    public void tearDown() {
        SapiAccountManager.setBdussIssuer(null);
        SapiAccountManager.getInstance().logout();
        server.stop();
    }

    @Test
    public void gameGetsSuccessAndTheUserIdAfterAPasswordLogin() throws Exception {
        LoginPasswordTest.register("hank01", "secret07");
        // well after any earlier login call (one kept from an earlier test too): calls within a
        // second of the last are dropped
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        final Integer[] code = {null};
        BDGameSDK.login((c, desc, v) -> code[0] = c);
        Activity assist = next();
        Activity concert = next();
        Activity loginAssist = next();
        LoginActivity page = (LoginActivity) next();
        // no saved account and no platform app: the login page replaces the waiting screen
        await(() -> page.findViewById(ResourceHelper.getViewId(page, "btnLogin")) != null);

        login(page, "hank01", "secret07");
        await(() -> page.isFinishing());
        handBack(loginAssist, page);
        // then the real-name check, off here
        Activity checkAssist = next();
        Activity check = next();
        await(() -> check.isFinishing());
        handBack(checkAssist, check);
        await(() -> concert.isFinishing());
        handBack(assist, concert);
        await(() -> code[0] != null);

        assertEquals(ResultCode.LOGIN_SUCCESS, (int) code[0]);
        assertEquals(String.valueOf(server.platform.uid("hank01")), BDGameSDK.getLoginUid());
    }

    /** Opens the screen last started, as the system would. */
    private static Activity next() throws Exception {
        final Intent[] intent = {null};
        await(() -> (intent[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName())
                .asSubclass(Activity.class), intent[0]).setup().get();
    }

    /** Hands the result of a finished screen to the screen that started it. */
    private static void handBack(Activity starter, Activity finished) {
        Shadows.shadowOf(starter).receiveResult(finished.getIntent(),
                Shadows.shadowOf(finished).getResultCode(), Shadows.shadowOf(finished).getResultIntent());
    }
}
