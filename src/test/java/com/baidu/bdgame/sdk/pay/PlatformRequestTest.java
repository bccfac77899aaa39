package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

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
import java.security.MessageDigest;
import java.util.Base64;

import standin.TestServer;
import standin.server.PlatformApi;
import standin.server.StandInServer;

/**
 * The platform requests against the stand-in server: the session handshake that every request
 * runs first, a login after it, a session the server has dropped, and the reply's checksum.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRequestTest {

    private static final int APP_ID = 6001;
    private static final String APP_KEY = "app-key-6001";

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.platform.addApp(APP_ID, APP_KEY);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void handshakeTakesTheServerKeyThenOpensASession() throws Exception {
        init(APP_KEY);
        Result<JSONObject> result = new Result<JSONObject>();
        PlatformSdk.startTask(context,
                new ResultTask<JSONObject>(context, ErrorDescListRequest.create(context), result));

        await(result);
        assertEquals(0, result.code);
        // the built-in key was refused with 1002 and the server's own key stored
        assertNotNull(LoginTypeChecker.getAccountName(context));
        assertEquals(32, RequestContext.getInstance().getSessionId().length());
    }

    @Test
    public void wrongAppKeyFailsTheHandshakeWithTheServerMessage() throws Exception {
        init("not-the-key");
        Result<JSONObject> result = new Result<JSONObject>();
        PlatformSdk.startTask(context,
                new ResultTask<JSONObject>(context, ErrorDescListRequest.create(context), result));

        await(result);
        assertEquals(PlatformApi.REFUSED, result.code);
        assertEquals("wrong app key", result.desc);
        assertNull(RequestContext.getInstance().getSessionId());
    }

    @Test
    public void unreachableServerGivesTheNetworkError() throws Exception {
        init(APP_KEY);
        server.stop();
        Result<JSONObject> result = new Result<JSONObject>();
        PlatformSdk.startTask(context,
                new ResultTask<JSONObject>(context, ErrorDescListRequest.create(context), result));

        await(result);
        assertEquals(-1, result.code);
        assertEquals(context.getString(ResourceHelper.getStringId(context, "bdp_request_net_error")),
                result.desc);
    }

    @Test
    public void bdussLoginOverTheSessionReturnsTheAccount() throws Exception {
        init(APP_KEY);
        String bduss = server.platform.issueBduss("alice");
        Result<Object> result = new Result<Object>();
        PlatformSdk.startAccountTask(context, "alice", bduss, result);

        await(result);
        assertEquals(0, result.code);
        UserAccount account = (UserAccount) result.data;
        assertEquals(String.valueOf(server.platform.uid("alice")), account.getAccountId());
        assertTrue(account.getUid().length() > 0);
    }

    @Test
    public void sessionTheServerNoLongerKnowsIsDroppedAndTheNextRequestHandshakesAgain()
            throws Exception {
        init(APP_KEY);
        Result<Object> first = new Result<Object>();
        PlatformSdk.startAccountTask(context, "alice", server.platform.issueBduss("alice"), first);
        await(first);
        String firstSession = RequestContext.getInstance().getSessionId();
        // the server restarts and has forgotten every session: header status 2
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        server = StandInServer.start(port);
        server.platform.addApp(APP_ID, APP_KEY);

        Result<Object> refused = new Result<Object>();
        PlatformSdk.startAccountTask(context, "alice", server.platform.issueBduss("alice"), refused);
        await(refused);
        assertEquals(PlatformApi.STATUS_SESSION_INVALID, refused.code);
        assertNull(RequestContext.getInstance().getSessionId());

        Result<Object> again = new Result<Object>();
        PlatformSdk.startAccountTask(context, "alice", server.platform.issueBduss("alice"), again);
        await(again);
        assertEquals(0, again.code);
        assertNotEquals(firstSession, RequestContext.getInstance().getSessionId());
    }

    @Test
    public void replyIsTakenOnlyUnderItsOwnChecksum() throws Exception {
        init(APP_KEY);
        String sessionId = "0123456789abcdef0123456789abcdef";
        byte[] body = new JSONObject().put("ResultCode", "0").put("SessionId", sessionId)
                .put("SdkConfig", new JSONObject().put("sdk_baidu", new JSONObject()
                        .put("appid", "1").put("appkey", "k").put("tpl", "t")))
                .toString().getBytes(StandardCharsets.UTF_8);

        answerWith(body, "zzzz");
        Result<JSONObject> bad = new Result<JSONObject>();
        PlatformSdk.startTask(context,
                new ResultTask<JSONObject>(context, ErrorDescListRequest.create(context), bad));
        await(bad);
        assertEquals(-2, bad.code);
        assertEquals(context.getString(ResourceHelper.getStringId(context, "bdp_request_data_error")),
                bad.desc);
        assertNull(RequestContext.getInstance().getSessionId());

        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            md5.append(String.format("%02x", b));
        }
        answerWith(body, md5.substring(0, 4));
        Result<JSONObject> good = new Result<JSONObject>();
        PlatformSdk.startTask(context,
                new ResultTask<JSONObject>(context, ErrorDescListRequest.create(context), good));
        await(good);
        assertEquals(sessionId, RequestContext.getInstance().getSessionId());
    }

    /** Serves every game API request the reply body under checksum offset 0 and the given text. */
    private void answerWith(byte[] body, String checksum) {
        byte[] reply = new byte[32 + body.length];
        System.arraycopy(checksum.getBytes(StandardCharsets.US_ASCII), 0, reply, 8, 4);
        System.arraycopy(body, 0, reply, 32, body.length);
        byte[] encoded = Base64.getEncoder().encode(reply);
        server.route(PlatformApi.GAME_PATH, exchange -> {
            exchange.sendResponseHeaders(200, encoded.length);
            exchange.getResponseBody().write(encoded);
            exchange.close();
        });
    }

    /** The platform init's steps that the requests rest on. */
    private void init(String appKey) {
        RequestContext.getInstance().init(context, APP_ID, appKey, LoginManager.getInstance());
        SdkConstants.resetUrls();
        RecordManager.init(context);
    }

    private static void await(Result<?> result) throws InterruptedException {
        for (int i = 0; i < 1000 && !result.done; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", result.done);
    }

    private static class Result<T> implements ResultCallback4<T> {
        volatile boolean done;
        int code;
        String desc;
        T data;

        @Override
        public void onResult(int code, String desc, T data) {
            this.code = code;
            this.desc = desc;
            this.data = data;
            done = true;
        }
    }
}
