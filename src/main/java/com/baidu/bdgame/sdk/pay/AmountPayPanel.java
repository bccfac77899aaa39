/*
 * Lets the player pick a preset pay amount or type a custom one, and hands the result to the
 * CashCardPayPage controller, in cents for a preset or in yuan for typed text. prepareContent
 * loads the preset labels, fillList builds one selectable item per label and links the text box to
 * the flow layout, and onContentBuilt wires the pay and supported-bank buttons. The typed text and
 * the selected preset are kept in step: typing selects the index the controller maps the value to,
 * and clicking a preset while text is present rewrites the text. On orientation change the
 * selection and text are saved to the controller and restored in the new layout.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;

public class AmountPayPanel extends PayCenterContentController {

    private EditText otherAmountEdit;
    private Button bankButton;
    private Button payButton;
    private TextView moneyTipText;
    private LinearLayout outMoneyLayout;
    private TextView outMoneyTipText;
    private BDPFlowLayout amountLayout;
    /**
     * Index handed to showCashCardDialog when the supported-bank button is pressed; it is set from
     * outside through setPayChannelIndex.
     */
    private int payChannelIndex;
    private CashCardPayPage controller;
    /**
     * Preset amount labels, filled by prepareContent; fillList reads their length, so
     * prepareContent has to run before fillList.
     */
    private String[] amountOptions;

    public AmountPayPanel(ViewControllerManager manager, CashCardPayPage controller) {
        super(manager, controller);
        this.controller = controller;
    }

    @Override
    protected void fillContent(ViewGroup contentView) {
        bankButton = (Button) contentView.findViewById(ResUtils.getId(context, "btn_support_bank"));
    }

    @Override
    protected void fillList(ViewGroup listView) {
        otherAmountEdit = (EditText) listView.findViewById(ResUtils.getId(context, "bdp_paycenter_et_othermoney"));
        amountLayout = (BDPFlowLayout) listView.findViewById(ResUtils.getId(context, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) listView.findViewById(ResUtils.getId(context, "bdp_paycenter_btn_pay"));

        TextView exchangeRateText = (TextView) listView.findViewById(ResUtils.getId(context, "bdp_paycenter_tv_tip_select_content"));
        exchangeRateText.setText(controller.getExchangeRateText());

        otherAmountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank text falls back to the first preset.
                String text = s.toString().trim();
                if (TextUtils.isEmpty(text)) {
                    amountLayout.setSelectedIndex(0);
                    return;
                }

                // A leading zero is dropped, and setText fires this watcher again, so "007"
                // becomes "07" and then "7" over two more passes; "0.5" becomes ".5", which still
                // parses as 0.5.
                if (s.toString().startsWith("0")) {
                    otherAmountEdit.setText(s.toString().subSequence(1, s.toString().length()));
                    return;
                }

                try {
                    // Input that fails to parse clears the box and shows the numbers-only tip
                    // instead of changing the selection.
                    float amount = Float.parseFloat(s.toString());
                    int index = controller.indexOfAmount(amount);
                    amountLayout.setSelectedIndex(index);
                } catch (Exception e) {
                    otherAmountEdit.setText("");
                    ToastUtils.showOnlyNumberTip(context);
                }
            }
        });

        if (amountOptions.length > 0) {
            for (int i = 0; i < amountOptions.length; i++) {
                // One inflated item per label, with its text built by formatting the label into
                // the money-unit string.
                TextView item = (TextView) inflater.inflate(ResUtils.getLayoutId(context, "bdp_paycenter_item_game_amount"), null);
                item.setText(String.format(ResStringUtils.getStringByName(context, "bdp_paycenter_pay_money_unit"), amountOptions[i]));
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        amountLayout.setSelectedView(v);
                        // The text is rewritten only when the box already holds something; the new
                        // text re-enters afterTextChanged, which selects again by value.
                        if (!TextUtils.isEmpty(otherAmountEdit.getText().toString())) {
                            otherAmountEdit.setText(amountOptions[amountLayout.getSelectedIndex()]);
                        }
                    }
                });

                amountLayout.addView(item);
            }
            // With presets present the first one starts selected; with none the whole flow layout
            // is hidden.
            amountLayout.setSelectedIndex(0);
        } else {
            amountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentBuilt() {

        bankButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                controller.showCashCardDialog(payChannelIndex);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);

                // An empty box charges the preset at the current index through getAmount and
                // setAmountCent; typed text is parsed and limit-checked, and setAmountYuan runs
                // only if every check passes.
                String amount = otherAmountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    controller.setAmountCent(controller.getAmount(amountLayout.getSelectedIndex()));
                } else {
                    try {
                        float amountValue = Float.parseFloat(amount);
                        if (checkAmountLimit(amountValue)) {
                            controller.setAmountYuan(amountValue);
                        }
                    } catch (Exception e) {
                        otherAmountEdit.setText("");
                        ToastUtils.showOnlyNumberTip(context);
                    }
                }
            }
        });
    }

    public void setPayChannelIndex(int payChannelIndex) {
        this.payChannelIndex = payChannelIndex;
    }

    /**
     * Checks run in a fixed order: the global cap from AmountUtils.exceedsLimit, then the channel
     * maximum, then the channel minimum; the first failure shows its tip and returns false, so at
     * most one tip appears per click.
     */
    private boolean checkAmountLimit(float amount) {
        if (AmountUtils.exceedsLimit(amount)) {
            ToastUtils.showTip(context, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }

        if (controller.isAboveMax(amount)) {
            String tip = controller.getMaxAmountText();
            Toast.makeText(context, String.format(ResStringUtils.getStringByName(context, "bdp_paycenter_pay_upper_limit_tips1"), tip), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (controller.isBelowMin(amount)) {
            String tip = controller.getMinAmountText();
            Toast.makeText(context, String.format(ResStringUtils.getStringByName(context, "bdp_paycenter_pay_lower_limit_tips1"), tip), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void prepareContent() {
        amountOptions = controller.getAmountLabels();
    }

    /**
     * Maximum-amount text that fillFooter inserts into the big-amount tip.
     */
    protected String buildContent() {
        return controller.getMaxAmountText();
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // Restores what onExitOldScreenOrientation saved: the text box from getPayModeName and the
        // preset index from initHandler.
        otherAmountEdit.setText(controller.getPayModeName());
        amountLayout.setSelectedIndex(controller.initHandler());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // Saves the selection index and raw text to the controller before the old layout is
        // dropped, so the new orientation's views can be refilled.
        controller.setPayMode(amountLayout.getSelectedIndex(), otherAmountEdit.getText().toString());
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResUtils.getLayoutId(context, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResUtils.getLayoutId(context, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillFooter(ViewGroup footerView) {
        // Landscape fills the tip text but starts it and the out-money layout hidden, and hides
        // the card-manage button; portrait only fills and hides the out-money tip.
        if (isLandscape()) {
            moneyTipText = (TextView) footerView.findViewById(ResUtils.getId(context, "txt_layout_land_out_money_tip"));
            outMoneyLayout = (LinearLayout) footerView.findViewById(ResUtils.getId(context, "bdp_paycenter_layout_out_money"));
            moneyTipText.setText(context.getString(ResUtils.getStringId(context, "bdp_paycenter_pay_big_tips"), buildContent()));
            moneyTipText.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);

            View layout = footerView.findViewById(ResUtils.getId(context, "btn_layout_land_card_manage"));
            layout.setVisibility(View.GONE);

        } else {
            outMoneyTipText = (TextView) footerView.findViewById(ResUtils.getId(context, "bdp_paycenter_tv_out_money_tip"));
            outMoneyTipText.setText(context.getString(ResUtils.getStringId(context, "bdp_paycenter_pay_big_tips"), buildContent()));
            outMoneyTipText.setVisibility(View.GONE);
        }
    }
}
