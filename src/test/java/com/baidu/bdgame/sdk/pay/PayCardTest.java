package com.baidu.bdgame.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.CashierDeskActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/**
 * The card channels: bank cards confirmed by an SMS code, and prepaid cards sent with their number
 * and password. The stand-in pays only from a card the test registered on it. Pages are those of a
 * small portrait phone (480x800), where each field and button must scroll into the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-port")
public class PayCardTest {

    @Rule
    public final PayFixture fixture = new PayFixture();

    @Before
    public void setUp() throws Exception {
        // quick pay and the cash card are offered only on a device with an IMEI
        Shadows.shadowOf((TelephonyManager) fixture.context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");
    }

    @Test
    public void creditCardPaysAfterTheSmsCodeAndItsUnbindingLeavesTheList() throws Exception {
        fixture.server.platform.addCard("6225000011112222", null, 5000);
        int uid = fixture.login("carol");
        CashierDeskActivity cashier = pick(PayCashierTest.order("cp-credit", 1000, uid), "Credit card");
        // no card bound yet: the flow opens a new card's entry
        enterCreditCard(cashier, "6225000011112222");
        confirmSmsCode(cashier, () -> fixture.server.platform.sentCode(uid));
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
        cashier.finish();

        // the paid card is bound: the next order lists it, and removing it there leaves no card
        final CashierDeskActivity next = pick(PayCashierTest.order("cp-credit-2", 1000, uid), "Credit card");
        PayFixture.waitUntil(() -> selectedCard(next) != null);
        assertEquals("2222", selectedCard(next).getCardLast());
        click(next, "btn_content_card_manage");
        Dialog manage = dialog(BankCardManageDialog.class);
        click(manage, "bdp_paycenter_bank_card_remove_bind");
        click(manage, "bdp_paycenter_btn_dialog_ensure");
        PayFixture.waitUntil(() -> fixture.server.platform.boundCards(uid).isEmpty() && selectedCard(next) == null);
    }

    /** An order of no fixed price: its amount page's choices and Pay scroll into a small portrait window. */
    @Test
    public void creditCardPaysTheAmountPickedBelowItsFields() throws Exception {
        fixture.server.platform.addCard("6225000055556666", null, 3000);
        int uid = fixture.login("carl");
        CashierDeskActivity cashier = pick(PayCashierTest.order("cp-credit-free", 0, uid), "Credit card");
        pickThirtyYuan(cashier);
        enterCreditCard(cashier, "6225000055556666");
        confirmSmsCode(cashier, () -> fixture.server.platform.sentCode(uid));

        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
    }

    /** In landscape, where the page is built on the landscape body that its footer fills. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void cashCardPaysTheAmountPickedAfterTheSmsCode() throws Exception {
        fixture.server.platform.addCard("6222000033334444", null, 3000);
        int uid = fixture.login("cathy");
        // an order of no fixed price: the amount is picked on the channel's own page
        CashierDeskActivity cashier = pick(PayCashierTest.order("cp-cash", 0, uid), "Cash card");
        pickThirtyYuan(cashier);
        text(cashier, "edt_card_number", "6222000033334444");
        text(cashier, "edt_card_phone", "13900000000");
        text(cashier, "edt_id_card", "110101199001011234");
        text(cashier, "edt_realname", "Cathy");
        click(cashier, "btn_pay");
        confirmSmsCode(cashier, () -> fixture.server.platform.sentCode(uid));

        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
    }

    @Test
    public void bankCardAsksForTheSmsCodeAgainWhenWrongAndTheBankRefusesACardItDoesNotKnow()
            throws Exception {
        int uid = fixture.login("dora");
        CashierDeskActivity cashier = pick(PayCashierTest.order("cp-credit-3", 1000, uid), "Credit card");
        enterCreditCard(cashier, "6225000099990000");

        confirmSmsCode(cashier, () -> "wrong");
        PayFixture.waitUntil(() -> dialog(VerifyPhoneDialog.class) != null);
        assertTrue(ShadowToast.showedToast(ResourceUtils2.getStringByName(cashier, "bdp_paycenter_tips_verify_code_fail")));
        assertEquals(-3001, PayCashierTest.resultCode(cashier));

        confirmSmsCode(cashier, () -> fixture.server.platform.sentCode(uid));
        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3002);
        assertEquals("card refused by the bank", resultDesc(cashier));
        assertTrue(fixture.server.platform.boundCards(uid).isEmpty());
    }

    @Test
    public void rechargeCardTheIssuerKnowsPaysAndItsRestGoesToTheBalance() throws Exception {
        fixture.server.platform.addCard("12345678901234567", "8765432109876543", 1000);
        int uid = fixture.login("ralph");
        // the 10-yuan card is the smallest that covers the 3-yuan order
        CashierDeskActivity cashier = payByPrepaidCard(uid, 300, "Recharge card", "12345678901234567", "8765432109876543");

        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == 0);
        assertEquals(700, fixture.server.platform.balance(uid));
    }

    @Test
    public void gameCardTheIssuerDoesNotKnowIsRefusedWithItsMessage() throws Exception {
        int uid = fixture.login("gail");
        CashierDeskActivity cashier = pick(PayCashierTest.order("cp-" + uid, 1000, uid), "Game card");
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_et_card_number"));
        // the keyboard shrinks the pay frame by more than a quarter: the chosen card's name stands
        // for the card list until the frame grows again
        View frame = PayFixture.view(cashier, "bdp_paycenter_et_card_number");
        while (!(frame instanceof ScreenSizeObRelativeLayout)) {
            frame = (View) frame.getParent();
        }
        String card = ((TextView) PayFixture.<ViewGroup>view(cashier, "bdp_paycenter_layout_game_card_list")
                .getChildAt(0)).getText().toString();
        resize(frame, frame.getHeight() / 2);
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_tv_curr_item_name"));
        assertFalse(shown(cashier, "bdp_paycenter_layout_list_parent_sc"));
        assertEquals(card, PayFixture.<TextView>view(cashier, "bdp_paycenter_tv_curr_item_name").getText().toString());
        resize(frame, ViewGroup.LayoutParams.MATCH_PARENT);
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_layout_game_card_list"));
        assertFalse(shown(cashier, "bdp_paycenter_tv_curr_item_name"));
        payByPrepaidCard(cashier, "5555666677778888", "1234");

        PayFixture.waitUntil(() -> PayCashierTest.resultCode(cashier) == -3002);
        assertEquals("card not valid or not enough value", resultDesc(cashier));
    }

    /** Opens the cashier for the order and picks the channel. */
    private CashierDeskActivity pick(PayOrderInfo order, String channel) throws Exception {
        final CashierDeskActivity cashier = PayCashierTest.openCashier(order);
        PayFixture.waitUntil(() -> PayChannelTest.item(cashier.getWindow().getDecorView(), channel) != null);
        PayChannelTest.item(cashier.getWindow().getDecorView(), channel).performClick();
        return cashier;
    }

    /**
     * Picks 30 yuan on the channel's amount page and pays, which opens the card page; it names the
     * amount picked (its list layout is the amount page's too).
     */
    private static void pickThirtyYuan(CashierDeskActivity cashier) throws Exception {
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_layout_line_feed_panel"));
        BDPFlowLayout amounts = PayFixture.view(cashier, "bdp_paycenter_layout_line_feed_panel");
        click(amounts.getChildAt(1));
        click(cashier, "bdp_paycenter_btn_pay");
        PayFixture.waitUntil(() -> PayFixture.texts(cashier).contains(String.format(
                ResourceUtils2.getStringByName(cashier, "bdp_paycenter_credit_pay_money"), "30")));
    }

    /** Fills the new credit card's entry and pays, which asks for the SMS code. */
    private static void enterCreditCard(CashierDeskActivity cashier, String number) throws Exception {
        PayFixture.waitUntil(() -> shown(cashier, "edt_credit_number"));
        text(cashier, "edt_credit_number", number);
        text(cashier, "edt_credit_phone", "13800000000");
        text(cashier, "edt_credit_valid", "1230");
        text(cashier, "edt_credit_code", "123");
        click(cashier, "btn_pay");
    }

    /** Types the code (read once the server asked for it) into the SMS dialog and pays. */
    private static void confirmSmsCode(CashierDeskActivity cashier, Supplier<String> code) throws Exception {
        PayFixture.waitUntil(() -> dialog(VerifyPhoneDialog.class) != null);
        Dialog dialog = dialog(VerifyPhoneDialog.class);
        EditText field = dialog.findViewById(ResourceUtils.getId(cashier, "edt_verify_code"));
        assertFalse("the code field says what goes in it", TextUtils.isEmpty(field.getHint()));
        field.setText(code.get());
        click(dialog, "bdp_paycenter_btn_dialog_pay");
    }

    /** Picks the prepaid card channel, sends the card's number and password and confirms the order. */
    private CashierDeskActivity payByPrepaidCard(int uid, long cents, String channel, String number,
            String password) throws Exception {
        final CashierDeskActivity cashier = pick(PayCashierTest.order("cp-" + uid, cents, uid), channel);
        PayFixture.waitUntil(() -> shown(cashier, "bdp_paycenter_et_card_number"));
        payByPrepaidCard(cashier, number, password);
        return cashier;
    }

    private static void payByPrepaidCard(CashierDeskActivity cashier, String number, String password)
            throws Exception {
        text(cashier, "bdp_paycenter_et_card_number", number);
        text(cashier, "bdp_paycenter_et_card_password", password);
        click(cashier, "bdp_paycenter_btn_game_card_pay");
        PayFixture.waitUntil(() -> dialog(PayCenterOrderDialog.class) != null);
        click(dialog(PayCenterOrderDialog.class), "bdp_paycenter_btn_dialog_ensure");
    }

    /** Lays the pay frame out at that height, as the window does when the keyboard comes or goes. */
    private static void resize(View frame, int height) {
        frame.getLayoutParams().height = height;
        frame.requestLayout();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card selected in the shown card list, or null. */
    private static BankCardInfo selectedCard(CashierDeskActivity cashier) {
        BankCardChooseLayout cards = PayFixture.view(cashier, "cccl_choose");
        return cards == null || !cards.isShown() ? null : cards.getSelectedCard();
    }

    /** The shown dialog of that class, or null. */
    private static Dialog dialog(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static String resultDesc(CashierDeskActivity cashier) {
        return Shadows.shadowOf(cashier).getResultIntent().getStringExtra("intent_key_callback_result_desc");
    }

    private static boolean shown(CashierDeskActivity activity, String id) {
        View view = PayFixture.view(activity, id);
        return view != null && view.isShown();
    }

    /** Types into the field, which says what goes in it. */
    private static void text(CashierDeskActivity activity, String id, String value) {
        EditText field = PayFixture.view(activity, id);
        reach(field);
        assertFalse(id + " says what goes in it", TextUtils.isEmpty(field.getHint()));
        field.setText(value);
    }

    /** Clicks the view as a user can: only when it is shown. */
    private static void click(CashierDeskActivity activity, String id) {
        click(PayFixture.view(activity, id));
    }

    private static void click(Dialog dialog, String id) {
        click(dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id)));
    }

    private static void click(View view) {
        reach(view);
        view.performClick();
    }

    /** Scrolls the shown view into its window as a user would; it must then lie whole in the window. */
    private static void reach(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown", view.isShown());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("squeezed or below the window",
                view.getHeight() > 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
    }
}
