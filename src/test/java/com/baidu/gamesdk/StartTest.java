package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.TestGame.handBack;
import static standin.TestGame.next;

import android.app.Activity;
import android.os.Looper;

import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.bridetra.platform.ui.util.DKDialogUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.TestGame;
import standin.TestServer;
import standin.server.StandInServer;

/**
 * The start path from the game's calls on BDGameSDK to the stand-in server: init, login's SDK
 * version check, the logged-in user's state, logout and destroy, the session-invalid listener,
 * onTag and the real-name state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static final int APP_ID = 7301;
    static final String APP_KEY = "game-key-7301";

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.platform.addApp(APP_ID, APP_KEY);
        server.dk.addApp(String.valueOf(APP_ID), APP_KEY);
        game = TestGame.open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int init(String appKey) throws InterruptedException {
        return TestGame.init(game, APP_ID, appKey);
    }

    /** The login task the login screens run, with the passport's sign-in of userName. */
    private Object[] login(String userName) throws InterruptedException {
        final Object[] result = {null, null};
        PlatformSdk.startAccountTask(game, userName, server.platform.issueBduss(userName),
                (code, desc, data) -> {
                    result[1] = desc;
                    result[0] = code;
                });
        waitUntil(() -> result[0] != null);
        return result;
    }

    private Object[] authenticateState() throws InterruptedException {
        final Object[] result = {null, null};
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(game, (code, desc, state) -> {
            result[1] = state;
            result[0] = code;
        }));
        waitUntil(() -> result[0] != null);
        return result;
    }

    @Test
    public void initAnswersZeroWithTheServerRunning() throws Exception {
        assertEquals(ResultCode.INIT_SUCCESS, init(APP_KEY));
    }

    @Test
    public void wrongAppKeyIsRefusedAtTheFirstRequestThatCarriesIt() throws Exception {
        init("not-the-key");
        Object[] result = login("alice");
        assertEquals(standin.server.PlatformApi.REFUSED, result[0]);
        assertEquals("wrong app key", result[1]);
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void loginScreenClosedWithoutLoginReachesTheGameAsCancel() throws Exception {
        init(APP_KEY);
        // apart from any earlier login call: calls within a second are dropped
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        final Integer[] code = {null};
        BDGameSDK.login((c, desc, v) -> code[0] = c);
        Activity assist = next();
        Activity concert = next();
        Activity loginAssist = next();
        Activity login = next();
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        login.finish();
        handBack(loginAssist, login);
        handBack(assist, concert);
        waitUntil(() -> code[0] != null);
        assertEquals(ResultCode.LOGIN_CANCEL, (int) code[0]);
    }

    @Test
    public void loginIsRefusedWhenTheGamesManifestDoesNotDeclareTheSdkVersion() throws Exception {
        init(APP_KEY);
        Shadows.shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("BDGameVersion");
        final Integer[] code = {null};
        BDGameSDK.login((c, desc, v) -> code[0] = c);
        assertEquals(ResultCode.LOGIN_FAIL, (int) code[0]);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginIsRefusedWhenTheGamesManifestHasNoMetaDataAtAll() throws Exception {
        init(APP_KEY);
        Shadows.shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData = null;
        final Integer[] code = {null};
        BDGameSDK.login((c, desc, v) -> code[0] = c);
        assertEquals(ResultCode.LOGIN_FAIL, (int) code[0]);
    }

    @Test
    public void loggedInUserIsAnsweredFromTheAccount() throws Exception {
        init(APP_KEY);
        assertFalse(BDGameSDK.isLogined());
        assertEquals(0, login("alice")[0]);
        assertTrue(BDGameSDK.isLogined());
        assertEquals(String.valueOf(server.platform.uid("alice")), BDGameSDK.getLoginUid());
        assertNotNull(BDGameSDK.getLoginAccessToken());
    }

    @Test
    public void logoutAndDestroyClearTheUser() throws Exception {
        init(APP_KEY);
        login("alice");
        BDGameSDK.logout();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUid());
        assertNull(BDGameSDK.getLoginAccessToken());

        login("bob");
        assertTrue(BDGameSDK.isLogined());
        BDGameSDK.destroy();
        assertFalse(BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUid());
        assertNull(BDGameSDK.getLoginAccessToken());
    }

    @Test
    public void sessionInvalidListenerFiresWhenTheServerNoLongerKnowsTheSession() throws Exception {
        init(APP_KEY);
        login("alice");
        final String[] message = {null};
        BDGameSDK.setSessionInvalidListener((code, desc, v) -> message[0] = code + " " + desc);
        // the server restarts and has forgotten every session
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        server = StandInServer.start(port);
        BDGameSDK.queryLoginUserAuthenticateState(game, (code, desc, state) -> { });
        waitUntil(() -> message[0] != null);
        assertTrue(message[0], message[0].startsWith(ResultCode.SESSION_INVALID + " "));
        assertTrue(message[0], message[0].endsWith(":91"));
    }

    @Test
    public void sessionInvalidListenerFiresWhenTheDkPagesReportADeadSession() throws Exception {
        init(APP_KEY);
        login("alice");
        final String[] message = {null};
        BDGameSDK.setSessionInvalidListener((code, desc, v) -> message[0] = code + " " + desc);
        // what the float window's page calls when the DK server says the session is dead
        DKDialogUtil.getInstance().reportSessionFailed();
        waitUntil(() -> message[0] != null);
        assertTrue(message[0], message[0].endsWith(":BrideTra"));
        // the platform side is reset too
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void onTagReachesTheServer() throws Exception {
        init(APP_KEY);
        login("alice");
        // events are sent together at most every 25 seconds
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        BDGameSDK.onTag("level_up", Collections.singletonMap("level", "7"));
        waitUntil(() -> server.platform.tags().toString().contains("\"ID\":\"72\""));
        JSONObject tag = server.platform.tags().get(server.platform.tags().size() - 1);
        JSONObject event = new JSONObject(new String(Base64.getDecoder().decode(
                tag.getString("ExtendJson")), StandardCharsets.UTF_8));
        assertEquals("level_up", event.getString("event"));
        assertEquals("7", event.getJSONObject("properties").getString("level"));
    }

    @Test
    public void onTagAfterALogoutWhileAnEventIsStillOnItsWayLeavesTheGameRunning() throws Exception {
        init(APP_KEY);
        login("alice");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // the server answers slowly: nothing until the end of this block
        synchronized (server.platform) {
            BDGameSDK.onTag("level_up", Collections.singletonMap("level", "7"));
            waitUntil(() -> Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames)
                    .anyMatch(frame -> frame.getMethodName().equals("uploadBatch"))));
            BDGameSDK.logout();
            BDGameSDK.onTag("level_up", Collections.singletonMap("level", "8"));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil(() -> server.platform.tags().toString().contains("\"ID\":\"72\""));
    }

    @Test
    public void authenticationStateComesFromTheServer() throws Exception {
        init(APP_KEY);
        login("alice");
        Object[] state = authenticateState();
        assertEquals(0, state[0]);
        assertEquals(0, state[1]);

        final Integer[] done = {null};
        PlatformSdk.submitRealNameInfo(game, BDGameSDK.getLoginAccessToken(), "Zhang San",
                "110101199001011234", (code, desc, info) -> done[0] = code);
        waitUntil(() -> done[0] != null);
        state = authenticateState();
        assertEquals(0, state[0]);
        assertEquals(1, state[1]);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        standin.TestServer.waitUntil(condition);
    }
}
