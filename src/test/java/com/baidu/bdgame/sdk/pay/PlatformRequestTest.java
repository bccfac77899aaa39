package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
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

import standin.TestServer;
import standin.server.PlatformApi;
import standin.server.StandInServer;

/**
 * The platform requests against the stand-in server: the session handshake that every request
 * runs first, and a login after it.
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
