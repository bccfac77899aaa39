package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.TestGame.handBack;
import static standin.TestGame.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.ResultCode;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.PayOrderInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The cashier for the game's order: the account's balance and the channel list come from the
 * stand-in server, and its result goes back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCashierTest {

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void cashierShowsTheBalanceAndTheChannelsOfTheServer() throws Exception {
        int uid = fixture.login("alice");
        fixture.server.platform.topUp(uid, 500);

        final CashierDeskActivity cashier = openCashier(order("cp-1", 1000, uid));

        PayFixture.waitUntil(() -> PayFixture.texts(cashier).contains("Web pay"));
        TextView balance = PayFixture.view(cashier, "bdp_paycenter_tv_kubi_balance");
        assertEquals(String.format(ResourceUtils2.getStringByName(cashier,
                "bdp_paycenter_baidubean_balance"), "5"), balance.getText().toString());
        assertTrue(PayFixture.texts(cashier).contains("Recharge card"));
        // the device has no IMEI: the server's quick pay and cash card are not offered
        assertNull(PayChannelTest.item(cashier.getWindow().getDecorView(), "Credit card"));
        assertNull(PayChannelTest.item(cashier.getWindow().getDecorView(), "Cash card"));
    }

    @Test
    public void channelListTheServerRefusesShowsTheCodesErrorAndNoChannel() throws Exception {
        // down from the login on, whose handshake would otherwise have the list fetched and kept
        fixture.server.platform.setChannelsDown(true);
        try {
            int uid = fixture.login("lena");
            final CashierDeskActivity cashier = openCashier(order("cp-no-list", 1000, uid));
            String error = ResourceUtils2.getStringByName(cashier, "bdp_paycenter_tips_paychannel_get_fail");
            PayFixture.waitUntil(() -> ShadowToast.showedToast(error));
            assertNull(PayChannelTest.item(cashier.getWindow().getDecorView(), "Web pay"));
        } finally {
            fixture.server.platform.setChannelsDown(false);
        }
    }

    @Test
    public void closingTheCashierBeforeItsChannelListComesInLeavesTheGameRunning() throws Exception {
        int uid = fixture.login("cora");
        final CashierDeskActivity cashier;
        synchronized (fixture.server.platform) { // the server answers the balance after this block
            cashier = openCashier(order("cp-closed", 1000, uid));
            PayFixture.waitUntil(() -> running("HttpClient.perform("));
        }
        for (int i = 0; i < 3000 && running("HttpClient.perform("); i++) {
            Thread.sleep(10); // the main thread does not run: the balance's answer waits there
        }
        // the user gives up the cashier that answer shows before the channel list it asks for comes in
        new Handler(Looper.getMainLooper()).post(() -> {
            PayFixture.view(cashier, "bdp_paycenter_iv_close").performClick();
            ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(cashier, "bdp_paycenter_btn_dialog_ensure"))
                    .performClick();
        });
        PayFixture.waitUntil(() -> cashier.isFinishing() && !running("ChannelLoadTask.run("));
    }

    /** Whether a thread is in the given method, named as a stack frame shows it. */
    private static boolean running(String method) {
        return Thread.getAllStackTraces().values().stream().anyMatch(frames -> Arrays.stream(frames)
                .anyMatch(frame -> frame.toString().contains(method)));
    }

    @Test
    public void balanceShortOfThePriceAsksForTheRestAndAfterATopUpPays() throws Exception {
        int uid = fixture.login("bob");
        fixture.server.platform.topUp(uid, 500);
        final CashierDeskActivity shortCashier = openCashier(order("cp-2", 1000, uid));
        PayFixture.waitUntil(() -> PayFixture.texts(shortCashier).contains("Web pay"));
        // the bean pay alone is not offered; the code says what is still to pay by a channel
        assertTrue(PayFixture.texts(shortCashier).contains(String.format(ResourceUtils2
                .getStringByName(shortCashier, "bdp_paycenter_add_amount_pay"), "5")));
        assertEquals(View.GONE, PayFixture.view(shortCashier, "bdp_non_merge_pay_layout").getVisibility());
        shortCashier.finish();

        fixture.server.platform.topUp(uid, 500);
        final CashierDeskActivity cashier = openCashier(order("cp-2", 1000, uid));
        PayFixture.waitUntil(() -> PayFixture.view(cashier, "bdp_non_merge_pay") != null
                && PayFixture.view(cashier, "bdp_non_merge_pay").isShown());
        // a second past any earlier click, so the pay view's double-click guard lets this through
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PayFixture.view(cashier, "bdp_non_merge_pay").performClick();

        PayFixture.waitUntil(() -> resultCode(cashier) == 0);
        assertEquals(0, fixture.server.platform.balance(uid));
    }

    @Test
    public void theGamesPayFromTheBalanceReportsTheCodesSuccessAndTheOrderToTheGame() throws Exception {
        final Object[] answer = new Object[2];
        Activity[] screens = payFromTheGame("gail", answer);
        CashierDeskActivity cashier = (CashierDeskActivity) screens[3];
        // one Pay button, the one pressed here
        assertEquals(1, Collections.frequency(PayFixture.texts(cashier),
                ResourceUtils2.getStringByName(cashier, "bdp_paycenter_label_pay")));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        PayFixture.view(cashier, "bdp_non_merge_pay").performClick();
        PayFixture.waitUntil(() -> resultCode(cashier) == 0);

        handBackToTheGame(screens);
        assertEquals(0, answer[0]);
        assertEquals("cp-game", ((PayOrderInfo) answer[1]).getCooperatorOrderSerial());
    }

    @Test
    public void closingTheCashierUnpaidReportsTheCodesCancelToTheGame() throws Exception {
        final Object[] answer = new Object[2];
        Activity[] screens = payFromTheGame("gus", answer);
        CashierDeskActivity cashier = (CashierDeskActivity) screens[3];
        // back asks whether to give up the pay; the user does
        cashier.onBackPressed();
        for (String asks : new String[] {"bdp_paycenter_tv_dialog_tip_tip", "bdp_paycenter_tv_dialog_is_give_up_pay"}) {
            assertNotEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                    ResourceUtils.getId(cashier, asks))).getText().toString());
        }
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(cashier, "bdp_paycenter_btn_dialog_ensure"))
                .performClick();
        assertTrue(cashier.isFinishing());

        handBackToTheGame(screens);
        assertEquals(-30, answer[0]);
    }

    @Test
    public void ordersTheChecksRefuseReachTheGameAsFailedWithoutAScreen() throws Exception {
        PayBalanceTest.initGame(fixture);
        int uid = fixture.login("gwen");
        PayOrderInfo noName = order("cp-no-name", 1000, uid);
        noName.setProductName("");
        PayOrderInfo overTheCap = order("cp-dear", 10000001, uid);
        PayOrderInfo forAnotherUser = order("cp-other", 1000, uid + 1);
        for (PayOrderInfo order : new PayOrderInfo[] {noName, overTheCap, forAnotherUser}) {
            // apart from the last pay call: calls within a second are dropped
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            final Integer[] code = {null};
            BDGameSDK.pay(order, null, (c, desc, data) -> code[0] = c);
            assertEquals(order.getCooperatorOrderSerial(), ResultCode.PAY_FAIL, (int) code[0]);
        }
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The game (started, its user logged in with 10 beans) pays a 10-bean order through BDGameSDK;
     * the screens it goes through to the cashier: the pay's helper screen, the pay screen (past its
     * real-name check), the cashier's helper screen and the cashier, once it offers the bean pay.
     * The game's answer lands in answer.
     */
    private Activity[] payFromTheGame(String user, Object[] answer) throws Exception {
        PayBalanceTest.initGame(fixture);
        int uid = fixture.login(user);
        fixture.server.platform.topUp(uid, 1000);
        BDGameSDK.pay(order("cp-game", 1000, uid), null, (code, desc, data) -> {
            answer[0] = code;
            answer[1] = data;
        });
        Activity payAssist = next();
        Activity pay = next();
        Activity checkAssist = next();
        Activity check = next();
        PayFixture.waitUntil(() -> check.isFinishing());
        handBack(checkAssist, check);
        Activity cashierAssist = next();
        CashierDeskActivity cashier = (CashierDeskActivity) next();
        PayFixture.waitUntil(() -> PayFixture.view(cashier, "bdp_non_merge_pay") != null
                && PayFixture.view(cashier, "bdp_non_merge_pay").isShown());
        return new Activity[] {payAssist, pay, cashierAssist, cashier};
    }

    /** The cashier's result goes back through the pay screen to the game's callback. */
    private static void handBackToTheGame(Activity[] screens) {
        handBack(screens[2], screens[3]);
        assertTrue(screens[1].isFinishing());
        handBack(screens[0], screens[1]);
    }

    static int resultCode(CashierDeskActivity cashier) {
        Intent result = Shadows.shadowOf(cashier).getResultIntent();
        return result == null ? Integer.MIN_VALUE
                : result.getIntExtra("intent_key_callback_result_code", Integer.MIN_VALUE);
    }

    static PayOrderInfo order(String serial, long priceCent, int uid) {
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial(serial);
        order.setProductName("Gold");
        order.setRatio(10);
        order.setTotalPriceCent(priceCent);
        order.setCpUid(String.valueOf(uid));
        order.setExtInfo("ext");
        return order;
    }

    static CashierDeskActivity openCashier(PayOrderInfo order) {
        Intent intent = new Intent(PayFixture.appContext(), CashierDeskActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("callback_extra", "cb");
        return Robolectric.buildActivity(CashierDeskActivity.class, intent).setup().get();
    }
}
