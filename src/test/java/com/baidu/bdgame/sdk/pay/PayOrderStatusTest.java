package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.OrderStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game asks for the state of one of its orders; the answer is the stand-in's record of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderStatusTest {

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void paidOrderIsReportedPaidWithItsPrice() throws Exception {
        int uid = fixture.login("carol");
        fixture.server.platform.topUp(uid, 1500);
        beanPay("cp-paid", 1200, uid);

        Answer answer = query("cp-paid");
        assertEquals(0, answer.code);
        assertEquals(OrderStatus.Status.Success, answer.status.getOrderStatus());
        assertEquals(1200, answer.status.getOrderPriceCent());
        assertEquals("cp-paid", answer.status.getCpOrderSerial());
    }

    @Test
    public void paidOrderOfOneYuanAndFiveCentsIsReportedWithItsExactPrice() throws Exception {
        int uid = fixture.login("cora");
        fixture.server.platform.topUp(uid, 1500);
        beanPay("cp-cents", 105, uid);

        assertEquals(105, query("cp-cents").status.getOrderPriceCent());
    }

    @Test
    public void orderRefusedForTooLittleBalanceIsReportedFailed() throws Exception {
        int uid = fixture.login("dave");
        beanPay("cp-short", 1200, uid);

        Answer answer = query("cp-short");
        assertEquals(0, answer.code);
        assertEquals(OrderStatus.Status.Fail, answer.status.getOrderStatus());
    }

    /** The balance pay request of the cashier, for an order of the game. */
    private void beanPay(String serial, long priceCent, int uid) throws InterruptedException {
        PayProduct<Object> bean = new PayProduct<Object>();
        bean.setName("BaiduBean");
        final int[] code = {Integer.MIN_VALUE};
        SdkApi.submitRecordA(fixture.context, bean,
                CashierOrder.fromPayOrderInfo(PayCashierTest.order(serial, priceCent, uid)), null, null,
                new ResultCallback<CashPayResult>() {
                    @Override
                    public void onResult(int resultCode, String desc, CashPayResult result) {
                        code[0] = resultCode;
                    }
                });
        PayFixture.waitUntil(() -> code[0] != Integer.MIN_VALUE);
    }

    private Answer query(String serial) throws InterruptedException {
        final Answer answer = new Answer();
        BDGameSDK.queryPayOrderStatus(serial, new IResponse<OrderStatus>() {
            @Override
            public void onResponse(int code, String desc, OrderStatus status) {
                answer.code = code;
                answer.status = status;
                answer.done = true;
            }
        });
        PayFixture.waitUntil(() -> answer.done);
        return answer;
    }

    private static class Answer {
        volatile boolean done;
        int code;
        OrderStatus status;
    }
}
