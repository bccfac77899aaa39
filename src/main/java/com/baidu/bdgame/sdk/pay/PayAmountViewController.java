/*
 * Screen that lets the player pick a preset top-up amount or type another one, then hands the
 * chosen amount to its PayCenterController, which holds all amount data and limits. prepareContent
 * copies the preset labels from the model, fillList builds one clickable item per label and ties
 * the free-amount field to the selection, and onContentBuilt wires the pay button. Typed text and
 * the selected preset stay in step: typing a preset's value selects it, and clicking a preset
 * rewrites non-empty typed text. On an orientation change the selection and text are saved into
 * the shared model and restored by the new controller.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;

/**
 * 显示游戏币列表和充值金额列表
 */
public class PayAmountViewController extends PayCenterContentController {

    private Button payButton; // 充值按钮
    private TextView payModeNameView; // 充值方式描述
    private EditText amountInput; // 其它金额
    private BDPFlowLayout amountFlowLayout; // 流式布局，用来显示充值列表
    /**
     * Filled from the model; the same flow-layout index is used both into this array and into the
     * model's amount options.
     */
    private String[] presetAmounts; // 可选面额预设值
    private TextView landscapeOutMoneyTip;
    private TextView portraitOutMoneyTip;
    /**
     * Same object passed to super, kept here typed as PayCenterController for the amount methods.
     */
    private PayCenterController model;

    public PayAmountViewController(ViewControllerManager manager, PayCenterController model) {
        super(manager, model);
        this.model = model;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillContent(ViewGroup contentView) {
        payModeNameView = (TextView) contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_paymode_name"));
        payModeNameView.setText(model.getPayModeName());
    }

    @Override
    protected void fillList(ViewGroup listContainer) {
        // presetAmounts is only assigned in prepareContent, so that must run before this method
        // reads it below.
        amountInput = (EditText) listContainer.findViewById(ResourceUtils.getId(context, "bdp_paycenter_et_othermoney"));
        amountFlowLayout = (BDPFlowLayout) listContainer.findViewById(ResourceUtils.getId(context,
                "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) listContainer.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_pay"));

        // 兑换比例
        TextView ratioView = (TextView) listContainer.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_tip_select_content"));
        ratioView.setText(model.getExchangeRatioText());

        amountInput.addTextChangedListener(new TextWatcher() {// 初始化其他输入框变化的监听

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field falls back to the first preset.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountFlowLayout.setSelectedIndex(0);
                } else if (s.toString().startsWith("0")) {
                    amountInput.setText(s.toString().subSequence(1, s.toString().length()));
                } else {
                    try {
                        // A typed value equal to a preset option selects that preset; any other
                        // number gets index -1 from indexOfAmount, so no preset is selected.
                        float number = Float.parseFloat(s.toString());
                        amountFlowLayout.setSelectedIndex(model.indexOfAmount(number));
                    } catch (Exception e) {
                        amountInput.setText("");
                        ToastUtils.showOnlyNumberTip(context);
                    }
                }
            }
        });

        // 预设金额
        if (presetAmounts.length > 0) {
            for (int i = 0; i < presetAmounts.length; i++) {
                TextView textView = (TextView) inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_item_game_amount"), null);
                textView.setText(String.format(ResourceStrings.getStringByName(context, "bdp_paycenter_pay_money_unit"),
                        presetAmounts[i]));

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The item is selected first so that buildContent reads the index of the
                        // item just clicked.
                        amountFlowLayout.setSelectedView(view);

                        buildContent();
                    }
                });
                amountFlowLayout.addView(textView);
            }

            amountFlowLayout.setSelectedIndex(0);
        } else {
            // With no presets the list is hidden and only typed amounts can be paid.
            amountFlowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentBuilt() {

        // 支付按钮
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                preventClick(v);

                String amountInputString = amountInput.getText().toString().trim();

                // An empty field pays the selected preset's amount straight from the model's
                // option list. Typed text must pass checkAmountLimit and is then converted by the
                // model through setAmount; nothing is notified when a check fails.
                if (TextUtils.isEmpty(amountInputString)) {
                    model.notifyAmount(model.getAmountOption(amountFlowLayout.getSelectedIndex()));
                } else {
                    try {
                        float inputAmount = Float.parseFloat(amountInputString);
                        if (checkAmountLimit(inputAmount)) {
                            model.setAmount(inputAmount);
                        }
                    } catch (Exception e) {
                        amountInput.setText("");
                        ToastUtils.showOnlyNumberTip(context);
                    }
                }
            }
        });

        // 大额充值金额提示
        showOutMoneyTip(String.format(ResourceStrings.getStringByName(context, "bdp_paycenter_pay_big_tips"), model.getMaxAmountText()));
    }

    /**
     * Only overwrites the field when it already holds text, replacing it with the clicked preset's
     * label; that setText re-runs the text watcher, which looks the amount up again.
     */
    private void buildContent() {

        if (!TextUtils.isEmpty(amountInput.getText().toString())) {
            amountInput.setText(presetAmounts[amountFlowLayout.getSelectedIndex()] + "");
        }
    }

    /**
     * Checks run in this order: absolute limit, then the model's maximum, then its minimum. The
     * first one that fails shows its toast and returns false, so at most one message appears.
     */
    private boolean checkAmountLimit(float inputAmount) {

        if (AmountUtils.exceedsLimit(inputAmount)) {
            ToastUtils.showTip(context, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        } else if (model.isAboveMax(inputAmount)) {// 金额不能大于最大额
            String maxMoney = model.getMaxAmountText();
            ToastUtils.showToast(context, String.format(ResourceStrings.getStringByName(context, "bdp_paycenter_pay_upper_limit_tips1"),
                    maxMoney));
            return false;
        } else if (model.isBelowMin(inputAmount)) { // 金额不能小于最小额
            String minMoney = model.getMinAmountText();
            ToastUtils.showToast(context, String.format(ResourceStrings.getStringByName(context, "bdp_paycenter_pay_lower_limit_tips1"),
                    minMoney));
            return false;
        }

        return true;
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // 保存记录
        int selectedAmountIndex = amountFlowLayout.getSelectedIndex();
        String selectedAmountText = amountInput.getText().toString();
        model.setSelectedAmount(selectedAmountIndex, selectedAmountText);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // 恢复记录
        String selectedAmountText = model.getSelectedAmountText();
        // Text is restored before the index because setText fires the text watcher, which changes
        // the selection (to 0 for empty text, or to a matching preset); setting the saved index
        // afterwards wins.
        amountInput.setText(selectedAmountText);

        int index = model.initHandler();
        amountFlowLayout.setSelectedIndex(index);
    }

    @Override
    protected void prepareContent() {
        presetAmounts = model.getPresetAmounts();
    }

    @Override
    protected void fillFooter(ViewGroup listFooterView) {
        // Each orientation's footer has its own tip view. Only the one for the current orientation
        // is stored, and showOutMoneyTip writes to that same one, so this must run before
        // onContentBuilt.
        if (this.isLandscape()) {
            landscapeOutMoneyTip = (TextView) listFooterView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_paymode_tv_out_money_tip"));

            TextView view = (TextView) listFooterView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_out_money_tip"));
            view.setVisibility(View.GONE);
        } else {
            portraitOutMoneyTip = (TextView) listFooterView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_out_money_tip"));
            portraitOutMoneyTip.setVisibility(View.GONE);
        }
    }

    protected void showOutMoneyTip(String tip) {
        if (this.isLandscape()) {
            landscapeOutMoneyTip.setText(tip);
            landscapeOutMoneyTip.setVisibility(View.GONE);
        } else {
            portraitOutMoneyTip.setText(tip);
        }
    }
}
