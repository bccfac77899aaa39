package com.baidu.bdgame.sdk.pay;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A channel paid through an outside SDK gets its order from the server and hands it to the SDK;
 * the SDK coming back unpaid reaches the game as not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkChannelTest {

    private PayFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new PayFixture();
    }

    @After
    public void tearDown() throws Exception {
        fixture.stop();
    }

    @Test
    public void alipayHandsTheOrderToTheSdkAndItsCancelComesBackUnpaid() throws Exception {
        int uid = fixture.login("alice");
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-ali", 1000, uid));
        PayFixture.waitUntil(() -> item(cashier.getWindow().getDecorView(), "Alipay") != null);

        item(cashier.getWindow().getDecorView(), "Alipay").performClick();
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3002);
    }

    private static View item(View view, String label) {
        if (view instanceof PayChannelItem && PayFixture.texts(view).contains(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = item(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
