package com.baidu.bdgame.sdk.pay;

import static com.baidu.bdgame.sdk.pay.PayChannelTest.item;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.CashierDeskActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * A channel paid through an outside SDK gets its order from the server and hands it to the SDK;
 * the SDK coming back unpaid reaches the game as not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkChannelTest {

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void alipayHandsTheOrderToTheSdkAndItsCancelComesBackUnpaid() throws Exception {
        waitUntilUnpaid(pick("alice", "Alipay"));
    }

    @Test
    public void weixinHandsTheOrderToThePlugInAndItsCancelComesBackUnpaid() throws Exception {
        waitUntilUnpaid(pick("wendy", "WeChat"));
    }

    @Test
    public void qqWalletHandsTheOrderToQqAndItsCancelBroadcastComesBackUnpaid() throws Exception {
        CashierDeskActivity cashier = pick("quinn", "QQ wallet");
        waitUntilUnpaid(cashier);
        // not the "QQ not available" answer: the code's own text for a result without one
        assertEquals(ResourceUtils2.getStringByName(cashier, "bdp_passport_pay_fail"), resultDesc(cashier));
    }

    @Test
    public void walletHandsTheOrderToTheWalletSdkAndItsCancelComesBackUnpaid() throws Exception {
        waitUntilUnpaid(pick("walt", "Wallet"));
    }

    @Test
    public void bankCardHandsTheOrderToUnionPayAndItsCancelComesBackUnpaid() throws Exception {
        final CashierDeskActivity cashier = pick("uma", "Bank card");
        PayFixture.waitUntil(() -> Shadows.shadowOf(cashier).peekNextStartedActivity() != null);
        Activity assist = Robolectric.buildActivity(AssistActivity.class,
                Shadows.shadowOf(cashier).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult toUnionPay = Shadows.shadowOf(assist).getNextStartedActivityForResult();
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, toUnionPay.intent).setup().get();
        Shadows.shadowOf(assist).receiveResult(toUnionPay.intent, Shadows.shadowOf(unionPay).getResultCode(),
                Shadows.shadowOf(unionPay).getResultIntent());

        waitUntilUnpaid(cashier);
        assertEquals(ResourceUtils2.getStringByName(cashier, "bdp_passport_pay_cancel"), resultDesc(cashier));
    }

    /** Opens the cashier for a new order of the user and picks the channel. */
    private CashierDeskActivity pick(String user, String channel) throws Exception {
        int uid = fixture.login(user);
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-" + user, 1000, uid));
        PayFixture.waitUntil(() -> item(cashier.getWindow().getDecorView(), channel) != null);
        item(cashier.getWindow().getDecorView(), channel).performClick();
        return cashier;
    }

    private static void waitUntilUnpaid(CashierDeskActivity cashier) throws Exception {
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3002);
    }

    private static String resultDesc(CashierDeskActivity cashier) {
        return Shadows.shadowOf(cashier).getResultIntent().getStringExtra("intent_key_callback_result_desc");
    }
}
