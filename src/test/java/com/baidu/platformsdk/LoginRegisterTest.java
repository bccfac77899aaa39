package com.baidu.platformsdk;

import static com.baidu.platformsdk.LoginPasswordTest.await;
import static com.baidu.platformsdk.LoginPasswordTest.openLoginPage;
import static com.baidu.platformsdk.LoginPasswordTest.resultCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.baidu.bdgame.sdk.pay.AutoLoginRequest;
import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.PlatformSdk;
import com.baidu.bdgame.sdk.pay.ResourceHelper;
import com.baidu.bdgame.sdk.pay.ResultCallback4;
import com.baidu.bdgame.sdk.pay.ResultTask;
import com.baidu.bdgame.sdk.pay.UserAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * New accounts from the login page: registering a user name, one-key registration, and logging in
 * again as the guest saved on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private static final int APP_ID = 6202;
    private static final String APP_KEY = "app-key-6202";

    @Rule
    public final LoginPlatform platform = new LoginPlatform(APP_ID, APP_KEY, "0");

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
        assertEquals(String.valueOf(platform.server.platform.uid("carol01")),
                LoginManager.getInstance().getAccount().getAccountId());
    }

    @Test
    public void aTakenUserNameIsRefusedAndAPickedSuggestionFillsTheName() throws Exception {
        LoginPasswordTest.register("lena01", "secret01");
        LoginActivity activity = openLoginPage();
        activity.findViewById(ResourceHelper.getViewId(activity, "txtCreateAccount")).performClick();
        EditText name = (EditText) activity.findViewById(ResourceHelper.getViewId(activity, "edtAccount"));
        name.setText("lena01");
        ((EditText) activity.findViewById(ResourceHelper.getViewId(activity, "edtPass"))).setText("secret02");
        activity.findViewById(ResourceHelper.getViewId(activity, "btnRegister")).performClick();
        // the sign-in library's free names, offered in a dialog
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .findViewById(ResourceHelper.getViewId(activity, "btnName1")) != null);
        Button first = ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId(activity, "btnName1"));
        assertEquals("lena011", first.getText().toString());
        first.performClick();

        assertEquals("lena011", name.getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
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
        PlatformSdk.startTask(platform.context, new ResultTask<Object>(platform.context, AutoLoginRequest.create(platform.context),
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
