package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.PlatformApi;

/**
 * The channels paid on a web page or in the Alipay app, the amount page of an order without a
 * fixed price, and the result page that asks the server until the order is settled.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWebChannelTest {

    private static final String ALIPAY_APP = "com.eg.android.AlipayGphone";

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Test
    public void alipayFastPathStartsTheAlipayAppAndItsCancelBroadcastComesBackUnpaid() throws Exception {
        CashierDeskActivity cashier = pick(user("alba", 1000), "Alipay", true);
        Uri toApp = signAgreementInTheAlipayApp(cashier);
        assertEquals("alipays", toApp.getScheme());

        cashier.sendBroadcast(new Intent("com.baidu.bdgame.sdk.ali.action")
                .putExtra("RESULT_STATUS", PayResultType.cancel));
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3002);
    }

    @Test
    public void alipayAgreementDeclinedPaysThroughTheSdkAndIsNotOfferedAgainForAWhile() throws Exception {
        CashierDeskActivity cashier = pick(user("dora", 1000), "Alipay", true);
        PayFixture.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(cashier, "btnB")).performClick();
        // the Alipay SDK's stand-in answers cancel
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3002);
        cashier.finish();

        CashierDeskActivity next = pick(PayCashierTest.order("cp-dora-2", 1000,
                fixture.server.platform.uid("dora")), "Alipay", true);
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(next) == -3002);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
    }

    @Test
    public void webPagesResultLinkOfAnUnpaidOrderComesBackSubmitted() throws Exception {
        for (String[] channel : new String[][] {{"Web pay", "tess"}, {"Mo9 credit", "moira"}}) {
            CashierDeskActivity cashier = pick(user(channel[1], 1000), channel[0], false);
            String serial = followResultLink(cashier);

            PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3003);
            // the page's own message, so the result came from its link and not from leaving it
            assertEquals("submitted", Shadows.shadowOf(cashier).getResultIntent()
                    .getStringExtra("intent_key_callback_result_desc"));
            assertEquals(PlatformApi.ORDER_SUBMITTED, fixture.server.platform.orderStatus(serial));
        }
    }

    @Test
    public void orderWithoutAPriceTakesTheAmountChosenOnTheAmountPage() throws Exception {
        final CashierDeskActivity cashier = pick(user("amy", 0), "Web pay", false);
        PayFixture.waitUntil(() -> PayFixture.view(cashier, "bdp_paycenter_btn_pay") != null
                && PayFixture.view(cashier, "bdp_paycenter_btn_pay").isShown());
        BDPFlowLayout amounts = PayFixture.view(cashier, "bdp_paycenter_layout_line_feed_panel");
        assertEquals(4, amounts.getChildCount());
        amounts.getChildAt(1).performClick();
        PayFixture.view(cashier, "bdp_paycenter_btn_pay").performClick();

        PayFixture.waitUntil(() -> loadedUrl(cashier) != null);
        assertTrue(page(loadedUrl(cashier)), page(loadedUrl(cashier)).contains(": 30.00 ("));
    }

    @Test
    public void amountPageRefusesATypedAmountOutsideTheChannelsLimits() throws Exception {
        final CashierDeskActivity cashier = pick(user("max", 0), "Web pay", false);
        PayFixture.waitUntil(() -> PayFixture.view(cashier, "bdp_paycenter_btn_pay") != null
                && PayFixture.view(cashier, "bdp_paycenter_btn_pay").isShown());
        // the channel takes 1 to 5000 yuan
        String[][] cases = {{"6000", "bdp_paycenter_pay_upper_limit_tips1", "5000"},
                {"0.5", "bdp_paycenter_pay_lower_limit_tips1", "1"}};
        for (String[] typed : cases) {
            ShadowToast.reset();
            ((TextView) PayFixture.view(cashier, "bdp_paycenter_et_othermoney")).setText(typed[0]);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-click guard
            PayFixture.view(cashier, "bdp_paycenter_btn_pay").performClick();
            PayFixture.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals(String.format(ResourceUtils2.getStringByName(cashier, typed[1]), typed[2]),
                    ShadowToast.getTextOfLatestToast());
            assertNull(loadedUrl(cashier));
        }
    }

    @Test
    public void resultPageAsksForTheSubmittedOrderUntilItIsPaid() throws Exception {
        // a mixed order: 4 of its 10 yuan from the balance, the rest in the Alipay app
        com.baidu.platformsdk.PayOrderInfo order = user("paula", 1000);
        int uid = fixture.server.platform.uid("paula");
        fixture.server.platform.topUp(uid, 400);
        CashierDeskActivity cashier = pick(order, "Alipay", true);
        String serial = Uri.parse(signAgreementInTheAlipayApp(cashier).getQueryParameter("url"))
                .getQueryParameter("CashOrderSerial");
        cashier.sendBroadcast(new Intent("com.baidu.bdgame.sdk.ali.action")
                .putExtra("RESULT_STATUS", PayResultType.submit));
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3003);

        assertTrue(fixture.server.platform.payOrder(serial, true));
        PayFixture.waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return PayCashierTest.resultCode(cashier) == 0;
        });
        assertEquals(0, fixture.server.platform.balance(uid));
    }

    @Test
    public void resultPollEndsFailedWithTheServersMessageOrSubmittedPastItsTime() throws Exception {
        // the server fails the submitted order: the poll ends as failed, with the server's text
        CashierDeskActivity failed = pick(user("fay", 1000), "Alipay", true);
        String failedSerial = submitInTheAlipayApp(failed);
        assertTrue(fixture.server.platform.payOrder(failedSerial, false));
        PayFixture.waitUntil(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return PayCashierTest.resultCode(failed) == -3002;
        });
        assertEquals("failed", Shadows.shadowOf(failed).getResultIntent()
                .getStringExtra("intent_key_callback_result_desc"));
        failed.finish();

        // the order stays pending past the channel's 60 s: the poll ends as submitted and asks no more
        CashierDeskActivity pending = pick(user("pete", 1000), "Alipay", true);
        String pendingSerial = submitInTheAlipayApp(pending);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        PayFixture.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayResultDialog);
        assertTrue(fixture.server.platform.payOrder(pendingSerial, true));
        for (int i = 0; i < 30; i++) { // 300 s more, with time for a query's answer to land
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(20);
        }
        assertEquals(-3003, PayCashierTest.resultCode(pending));
    }

    /** The Alipay app takes the order and reports it submitted; returns the order's serial. */
    private static String submitInTheAlipayApp(CashierDeskActivity cashier) throws Exception {
        String serial = Uri.parse(signAgreementInTheAlipayApp(cashier).getQueryParameter("url"))
                .getQueryParameter("CashOrderSerial");
        cashier.sendBroadcast(new Intent("com.baidu.bdgame.sdk.ali.action")
                .putExtra("RESULT_STATUS", PayResultType.submit));
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3003);
        return serial;
    }

    /** Logs the user in; returns the order for priceCent (0: the user chooses the amount). */
    private com.baidu.platformsdk.PayOrderInfo user(String name, long priceCent) throws Exception {
        int uid = fixture.login(name);
        return PayCashierTest.order("cp-" + name, priceCent, uid);
    }

    /** Opens the cashier for the order, with or without the Alipay app, and picks the channel. */
    private CashierDeskActivity pick(com.baidu.platformsdk.PayOrderInfo order, String channel,
            boolean alipayInstalled) throws Exception {
        if (alipayInstalled) {
            PackageInfo app = new PackageInfo();
            app.packageName = ALIPAY_APP;
            Shadows.shadowOf(PayFixture.appContext().getPackageManager()).installPackage(app);
        }
        final CashierDeskActivity cashier = PayCashierTest.openCashier(order);
        PayFixture.waitUntil(() -> PayChannelTest.item(cashier.getWindow().getDecorView(), channel) != null);
        PayChannelTest.item(cashier.getWindow().getDecorView(), channel).performClick();
        return cashier;
    }

    /**
     * The server offers the fast path's agreement; the user accepts, and the code hands the order
     * to the Alipay app. Returns the app's alipays:// link.
     */
    private static Uri signAgreementInTheAlipayApp(CashierDeskActivity cashier) throws Exception {
        PayFixture.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(ResourceUtils.getId(cashier, "btnA")).performClick();

        PayFixture.waitUntil(() -> Shadows.shadowOf(cashier).peekNextStartedActivity() != null
                && ALIPAY_APP.equals(Shadows.shadowOf(cashier).peekNextStartedActivity().getPackage()));
        return Shadows.shadowOf(cashier).getNextStartedActivity().getData();
    }

    /**
     * Opens the server's page in the web view's place and follows its result link as the web
     * view does; returns the order's serial.
     */
    private static String followResultLink(CashierDeskActivity cashier) throws Exception {
        PayFixture.waitUntil(() -> loadedUrl(cashier) != null);
        String url = loadedUrl(cashier);
        assertTrue(url, url.contains(PlatformApi.JUMP_PAY_PATH));
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page(url));
        assertTrue(link.find());
        String resultUrl = new URL(new URL(url), link.group(1)).toString();
        WebView web = PayChannelTest.webView(cashier.getWindow().getDecorView());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, resultUrl);
        return Uri.parse(url).getQueryParameter("CashOrderSerial");
    }

    private static String loadedUrl(CashierDeskActivity cashier) {
        WebView web = PayChannelTest.webView(cashier.getWindow().getDecorView());
        return web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
    }

    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
