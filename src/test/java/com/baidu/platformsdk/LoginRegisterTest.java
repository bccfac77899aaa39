package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPasswordTest.startPlatform;
import static com.baidu.platformsdk.LoginPasswordTest.stopPlatform;
import static com.baidu.platformsdk.LoginPasswordTest.await;
import static com.baidu.platformsdk.LoginPasswordTest.openLoginPage;
import static com.baidu.platformsdk.LoginPasswordTest.resultCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.baidu.bdgame.sdk.pay.AutoLoginRequest;
import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.RecordManager;
import com.baidu.bdgame.sdk.pay.RequestContext;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ResultCallback4;
import com.baidu.bdgame.sdk.pay.ResultTask;
import com.baidu.bdgame.sdk.pay.SdkConstants;
import com.baidu.bdgame.sdk.pay.UserAccount;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TestServer;
import standin.server.StandInServer;

/**
 * New accounts from the login page: registering a user name, one-key registration, and logging in
 * again as the guest saved on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private static final int APP_ID = 6202;
    private static final String APP_KEY = "app-key-6202";

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        server.platform.addApp(APP_ID, APP_KEY);
        // real-name checks off (the handshake sets the SDK's switch, which outlives a test)
        server.platform.setSdkSwitch("sdk_RealNameAuth", "Open", "0");
        context = RuntimeEnvironment.getApplication();
        startPlatform(server, APP_ID, APP_KEY);
        LoginActivity.resetLaunchGuard();
    }

    @After
    public void tearDown() {
        stopPlatform(server);
    }

    @Test
    public void registeringAUserNameLogsTheNewUserIn() throws Exception {
        LoginActivity activity = openLoginPage();
        // no guest on this device: the text opens the registration
        activity.findViewById(ResourceHelper.getViewId(activity, "txtCreateAccount")).performClick();
        ((EditText) activity.findViewById(ResourceHelper.getViewId(activity, "edtAccount"))).setText("carol01");
        ((EditText) activity.findViewById(ResourceHelper.getViewId(activity, "edtPass"))).setText("secret01");
        activity.findViewById(ResourceHelper.getViewId(activity, "btnRegister")).performClick();
        await(() -> activity.isFinishing());

        assertEquals(0, resultCode(activity));
        assertEquals(String.valueOf(server.platform.uid("carol01")),
                LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void oneKeyRegistrationLogsANewUserIn() throws Exception {
        LoginActivity activity = openLoginPage();
        activity.findViewById(ResourceHelper.getViewId(activity, "btnOneKeyRegister")).performClick();
        await(() -> activity.isFinishing());

        assertEquals(0, resultCode(activity));
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void theSavedGuestLogsInAgainFromTheLoginPage() throws Exception {
        // a guest login saves the guest and its sign on the device
        final UserAccount[] guest = new UserAccount[1];
        PlatformSdk.startTask(context, new ResultTask<Object>(context, AutoLoginRequest.create(context),
                new ResultCallback4<Object>() {
                    @Override
                    public void onResult(int code, String desc, Object data) {
                        guest[0] = (UserAccount) data;
                    }
                }));
        await(() -> guest[0] != null);
        assertTrue(guest[0].isGuest());

        LoginActivity activity = openLoginPage();
        activity.findViewById(ResourceHelper.getViewId(activity, "txtCreateAccount")).performClick();
        await(() -> activity.isFinishing());

        assertEquals(0, resultCode(activity));
        assertEquals(guest[0].getAccountId(), LoginManager.getInstance().getAccount().getAccountId());
    }
}
