package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static standin.TestGame.handBack;
import static standin.TestGame.next;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.TestGame;

/**
 * The cashier's own-money channels: the pay password and its find-password page, vouchers, kudian,
 * the Kubi and 91 bean balances, and a guest's pay; and the cashier's notice marquee.
 */
@RunWith(RobolectricTestRunner.class)
public class PayBalanceTest {

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void askedForAPayPasswordTheUserSetsItAndTheBeanPayRefusesAWrongOne() throws Exception {
        int uid = fixture.login("pia");
        fixture.server.platform.topUp(uid, 1000);
        fixture.server.platform.askPayPassword(uid);
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-pwd", 1000, uid));
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_et_pwd_input")
                && PayFixture.view(cashier, "bdp_paycenter_btn_next").hasOnClickListeners());
        ((EditText) PayFixture.view(cashier, "bdp_paycenter_et_pwd_input")).setText("pay-secret");
        PayFixture.view(cashier, "bdp_paycenter_btn_next").performClick();
        // set (306), the cashier goes on to the balance and the channels
        PayFixture.waitUntil(() -> shown(cashier, "bdp_non_merge_pay"));
        cashier.finish();

        // the password is set now: the bean pay asks for it first (307)
        final CashierDeskActivity next = PayCashierTest.openCashier(PayCashierTest.order("cp-pwd", 1000, uid));
        PayFixture.waitUntil(() -> shown(next, "bdp_baidu_bean_layout"));
        PayFixture.view(next, "bdp_baidu_bean_layout").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtils.getId(next, "bdp_paycenter_input"))).setText("not-the-one");
        // a second after the click before, so the double-click guard lets this one through
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(ResourceUtils.getId(next, "bdp_paycenter_btn_dialog_pay")).performClick();
        String error = ResourceUtils2.getStringByName(next, "bdp_paycenter_tips_pwd_error");
        PayFixture.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aVoucherTheServerListsPaysTheOrder() throws Exception {
        int uid = fixture.login("vera");
        fixture.server.platform.addVoucher(uid, 1000);
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-voucher", 1000, uid));
        // no balance: the voucher alone is offered, and it covers the price
        PayFixture.waitUntil(() -> shown(cashier, "bdp_voucher_layout") && shown(cashier, "bdp_non_merge_pay"));
        PayFixture.view(cashier, "bdp_non_merge_pay").performClick();

        // paid once the order (369) carried the voucher: the result poll finds it paid
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void onADeviceThatWritesDecimalCommasATenYuanVoucherStaysTenYuanAndLeavesTheRestToPay() throws Exception {
        int uid = fixture.login("dieter");
        fixture.server.platform.addVoucher(uid, 1000);
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-voucher-de", 5000, uid));
        PayFixture.waitUntil(() -> shown(cashier, "bdp_voucher_layout"));
        // the server writes "10.00"; read as German, its point was taken for a grouping mark
        assertEquals("10.0 yuan voucher (expires 2099-12-31)",
                ((TextView) PayFixture.view(cashier, "bdp_voucher_name")).getText().toString());
        PayFixture.waitUntil(() -> shown(cashier, "bdp_add_amount"));
    }

    @Test
    public void aVoucherBehindThePayPasswordPaysTheOrderOnceThePasswordIsRight() throws Exception {
        int uid = fixture.login("vito");
        fixture.server.platform.addVoucher(uid, 1000);
        fixture.server.platform.setPayPassword(uid, "pay-secret");
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-voucher-pwd", 1000, uid));
        PayFixture.waitUntil(() -> shown(cashier, "bdp_voucher_layout"));
        PayFixture.view(cashier, "bdp_voucher_layout").performClick();
        // the voucher asks for the password first (307); once it is right the voucher stays chosen
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceUtils.getId(cashier, "bdp_paycenter_input"))).setText("pay-secret");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        dialog.findViewById(ResourceUtils.getId(cashier, "bdp_paycenter_btn_dialog_pay")).performClick();
        PayFixture.waitUntil(() -> !dialog.isShowing() && shown(cashier, "bdp_non_merge_pay"));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PayFixture.view(cashier, "bdp_non_merge_pay").performClick();

        // paid once the order (369) carried the voucher
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
    }

    @Test
    public void kudianTheServerListsPaysTheOrder() throws Exception {
        int uid = fixture.login("kuno");
        fixture.server.platform.addKudian(uid, 1000);
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-kudian", 1000, uid));
        // no balance: the kudian alone is offered (its own row, list and pay step), and it covers the price
        PayFixture.waitUntil(() -> shown(cashier, "bdp_kudian_layout") && shown(cashier, "bdp_non_merge_pay"));
        PayFixture.view(cashier, "bdp_non_merge_pay").performClick();

        // paid once the order (369) carried the kudian: the result poll finds it paid
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
    }

    @Test
    public void aNoticeOfTheServerRunsInTheMarqueeAndATapOpensItsPage() throws Exception {
        // notices are fetched when the server names an interval; put back after, for the other cashiers
        fixture.server.platform.setConfig("AnnounceTimeInterval", "30");
        fixture.server.platform.addAnnouncement("Double beans today", "http://notice.example/beans",
                "2000-01-01 00:00:00", "2099-12-31 23:59:59");
        try {
            int uid = fixture.login("nora");
            final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-notice", 1000, uid));
            PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_layout_notice_content")
                    && PayFixture.<ViewGroup>view(cashier, "bdp_paycenter_layout_notice_content").getChildCount() == 1);
            View marquee = PayFixture.<ViewGroup>view(cashier, "bdp_paycenter_layout_notice_content").getChildAt(0);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
            Canvas canvas = new Canvas(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888));
            marquee.draw(canvas);
            assertEquals("Double beans today", Shadows.shadowOf(canvas).getDrawnTextEvent(0).text);

            marquee.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertPageOpened(ResourceUtils2.getStringByName(cashier, "bdp_paycenter_payment_notice"),
                    "http://notice.example/beans");
        } finally {
            fixture.server.platform.setConfig("AnnounceTimeInterval", "");
        }
    }

    @Test
    public void theBeanPasswordDialogOpensTheFindPasswordPageTheServerNames() throws Exception {
        fixture.server.platform.setConfig("GetPassword_PayBaidu", "http://passport.example/find-pay-pwd");
        int uid = fixture.login("finn");
        fixture.server.platform.topUp(uid, 1000);
        fixture.server.platform.setPayPassword(uid, "pay-secret");
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-find", 1000, uid));
        PayFixture.waitUntil(() -> shown(cashier, "bdp_baidu_bean_layout"));
        PayFixture.view(cashier, "bdp_baidu_bean_layout").performClick();
        // the link shows once the server's config named its page
        final View forgot = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(cashier, "bdp_paycenter_find_pwd"));
        PayFixture.waitUntil(() -> forgot.getVisibility() == View.VISIBLE);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
        forgot.performClick();
        assertPageOpened(ResourceUtils2.getStringByName(cashier, "bdp_account_login_find_pass"),
                "http://passport.example/find-pay-pwd");
    }

    @Test
    public void kubiOfADkAccountPaysOnlyOnceItCoversTheOrder() throws Exception {
        int uid = loginLegacy(1, "dkpay01");
        payWithCoins(uid, "Kubi", "91 bean", "bdp_paycenter_ku_coin");
    }

    @Test
    public void ninetyOneBeansOfA91AccountPayOnlyOnceTheyCoverTheOrder() throws Exception {
        int uid = loginLegacy(2, "ninepay01");
        payWithCoins(uid, "91 bean", "Kubi", "bdp_paycenter_91_bean");
    }

    /**
     * The account's coin channel shows (the other kind's does not); with 5 of 10 the code says the
     * coins cannot pay, with 10 the order is paid.
     */
    private void payWithCoins(int uid, String channel, String otherChannel, String coinName) throws Exception {
        fixture.server.platform.topUpCoins(uid, 500);
        final CashierDeskActivity cashier = PayCashierTest.openCashier(PayCashierTest.order("cp-" + channel, 1000, uid));
        final View screen = cashier.getWindow().getDecorView();
        PayFixture.waitUntil(() -> PayChannelTest.item(screen, channel) != null);
        assertNull(PayChannelTest.item(screen, otherChannel));

        PayChannelTest.item(screen, channel).performClick();
        String coins = ResourceUtils2.getStringByName(cashier, coinName);
        String cannotPay = String.format(ResourceUtils2.getStringByName(cashier,
                "bdp_paycenter_tip_balance_can_not_pay"), coins, "5");
        PayFixture.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && PayFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(cannotPay));
        ShadowDialog.getLatestDialog().dismiss();

        fixture.server.platform.topUpCoins(uid, 500);
        PayChannelTest.item(screen, channel).performClick();
        // the pay page is built once shown: its button answers once it has its listener
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_btn_pay")
                && PayFixture.view(cashier, "bdp_paycenter_btn_pay").hasOnClickListeners());
        PayFixture.view(cashier, "bdp_paycenter_btn_pay").performClick();
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
    }

    @Test
    public void aGuestBindsAnAccountFirstAndThenThePayGoesOnToTheCashier() throws Exception {
        initGame(fixture);
        final UserAccount[] guest = {null};
        PlatformSdk.startTask(fixture.context, new ResultTask<Object>(fixture.context,
                AutoLoginRequest.create(fixture.context), (code, desc, data) -> guest[0] = (UserAccount) data));
        PayFixture.waitUntil(() -> guest[0] != null);
        PayOrderInfo order = PayCashierTest.order("cp-guest", 1000, Integer.parseInt(guest[0].getAccountId()));
        BDGameSDK.pay(order, null, (code, desc, data) -> { });

        // sent to bind an account first
        Activity bindAssist = next();
        VisitorBindActivity bind = (VisitorBindActivity) next();
        ((EditText) PayFixture.view(bind, "actvAccount")).setText("13800000071");
        PayFixture.view(bind, "btnGetVerifycode").performClick();
        PayFixture.waitUntil(() -> PayFixture.view(bind, "txtSentTip").isShown());
        ((EditText) PayFixture.view(bind, "edtPassword")).setText("secret71");
        ((EditText) PayFixture.view(bind, "edtVerifycode")).setText("123456");
        PayFixture.view(bind, "btnComplete").performClick();
        // bound: the done page, whose button closes the screen
        PayFixture.waitUntil(() -> PayFixture.view(bind, "txtAccount") != null);
        PayFixture.view(bind, "btnComplete").performClick();
        PayFixture.waitUntil(() -> bind.isFinishing());
        handBack(bindAssist, bind);

        // then the pay goes on: its screen checks the account, then opens the cashier with the order
        next(); // the helper screen of the pay
        next(); // the pay screen
        Activity checkAssist = next();
        Activity check = next();
        PayFixture.waitUntil(() -> check.isFinishing());
        handBack(checkAssist, check);
        next(); // the helper screen of the cashier
        CashierDeskActivity cashier = (CashierDeskActivity) next();
        PayOrderInfo shown = cashier.getIntent().getParcelableExtra("order");
        assertEquals("cp-guest", shown.getCooperatorOrderSerial());
    }

    /** The game's SDK init, as before any pay: the game in front, its storage there. */
    static void initGame(PayFixture fixture) throws Exception {
        fixture.server.dk.addApp(String.valueOf(PayFixture.APP_ID), PayFixture.APP_KEY);
        TestGame.init(TestGame.open(), PayFixture.APP_ID, PayFixture.APP_KEY);
    }

    /** The screen started last is the web page screen, showing the title and loading the url. */
    private static void assertPageOpened(String title, String url) throws Exception {
        WebActivity page = (WebActivity) next();
        assertEquals(title, ((TextView) PayFixture.view(page, "bdp_paycenter_tv_title")).getText().toString());
        WebView web = (WebView) ((ViewGroup) PayFixture.view(page, "bdp_paycenter_content_frame")).getChildAt(0);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** Logs a DK (type 1) or 91 (type 2) account in as its login tab does; returns its uid. */
    private int loginLegacy(int type, String name) throws Exception {
        int uid = fixture.server.platform.addUser(type, name, "secret-21");
        final UserAccount[] account = {null};
        ResultCallback4<Object> done = (code, desc, data) -> account[0] = (UserAccount) data;
        if (type == 2) {
            PlatformSdk.startSessionTask(fixture.context, name, "secret-21", done);
        } else {
            PlatformSdk.startBindTask(fixture.context, name, "secret-21", done);
        }
        PayFixture.waitUntil(() -> account[0] != null);
        RequestContext.getInstance().applyAccount(fixture.context, account[0]);
        return uid;
    }

    private static boolean shown(CashierDeskActivity cashier, String id) {
        View view = PayFixture.view(cashier, id);
        return view != null && view.isShown();
    }
}
