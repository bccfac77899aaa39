/*
 * Shows the custom-amount pay page: preset amount buttons in a flow layout, a free text field and
 * a pay button, backed by an OtherAmountPayScreen. prepareContent fetches the preset strings, and
 * fillList builds one button per preset and keeps the text field and the preset selection in step.
 * onContentBuilt wires the pay and support buttons. Paying sends either the selected preset's
 * stored value or the typed amount, once it passes the limit checks, to the screen's amount
 * callback. The typed text and preset index are saved on the screen when leaving an orientation
 * and restored on entering the other.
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

public class OtherAmountViewController extends PayCenterContentController {

    // 页面
    private OtherAmountPayScreen payScreen;

    // 其他金额 输入框
    private EditText otherAmountInput;
    // 包含各种固定金额的布局
    private BDPFlowLayout amountLayout;
    // 支付按钮
    private Button payButton;
    // 支持银行卡信息按钮
    private Button supportBankButton;

    // 固定金额集合
    private String[] amountOptions;

    private TextView outMoneyTip;

    private TextView outMoneyTipLand;

    private LinearLayout outMoneyLayout;

    /**
     * Set by the screen, 1 in landscape and 0 in portrait, and passed to the support dialog.
     */
    private int requestCode;

    public OtherAmountViewController(ViewControllerManager controllerManager, OtherAmountPayScreen screen) {
        super(controllerManager, screen);
        payScreen = screen;
    }

    @Override
    protected void fillContent(ViewGroup pageView) {
        supportBankButton = (Button) pageView.findViewById(ResourceUtils.a(activity, "btn_support_bank"));
    }

    @Override
    protected void fillList(ViewGroup pageView) {
        otherAmountInput = (EditText) pageView.findViewById(ResourceUtils.a(activity, "bdp_paycenter_et_othermoney"));
        amountLayout = (BDPFlowLayout) pageView.findViewById(ResourceUtils.a(activity, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) pageView.findViewById(ResourceUtils.a(activity, "bdp_paycenter_btn_pay"));
        TextView exchangeTipView = (TextView) pageView.findViewById(ResourceUtils.a(activity, "bdp_paycenter_tv_tip_select_content"));
        // Requires the screen's exchange rate to be set already.
        exchangeTipView.setText(payScreen.getExchangeRateText());

        otherAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A cleared or whitespace-only field falls back to the first preset.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountLayout.setSelectedIndex(0);
                } else if (s.toString().startsWith("0")) {
                    otherAmountInput.setText(s.toString().subSequence(1, s.toString().length()));
                } else {
                    try {
                        float amount = Float.parseFloat(s.toString());
                        // A typed value equal to a preset selects that preset; otherwise
                        // indexOfAmount gives -1, and that is passed straight to the layout.
                        int index = payScreen.indexOfAmount(amount);
                        amountLayout.setSelectedIndex(index);
                    } catch (Exception e) {
                        // Text that does not parse is cleared, which re-enters the watcher through
                        // the empty branch and reselects the first preset.
                        otherAmountInput.setText("");
                        ToastUtils.showOnlyNumberTip(activity);
                    }
                }
            }

        });

        // amountOptions is read here, so prepareContent must already have filled it; with no
        // presets the flow layout is hidden.
        if(amountOptions.length > 0){
            for (int i = 0; i < amountOptions.length; i++) {
                TextView amountButton2th = (TextView) inflater.inflate(ResourceUtils.e(activity, "bdp_paycenter_item_game_amount"), null);
                amountButton2th.setText(String.format(
                        ResourceUtils2.getStringByName(activity, "bdp_paycenter_pay_money_unit"), amountOptions[i]));

                amountButton2th.setOnClickListener(new View.OnClickListener() {
                    // 固定金额 按钮点击时的 处理逻辑
                    @Override
                    public void onClick(View v) {
                        amountLayout.setSelectedView(v);
                        // If the user has typed something, the field is overwritten with the
                        // preset's text, which the watcher then parses and matches back to a
                        // preset. An empty field stays empty, so the pay button uses the preset's
                        // stored value directly.
                        if (!TextUtils.isEmpty(otherAmountInput.getText().toString())) {
                            otherAmountInput.setText(amountOptions[amountLayout.getSelectedIndex()]);
                        }
                    }
                });
                amountLayout.addView(amountButton2th);
            }
            // 默认选中
            amountLayout.setSelectedIndex(0);

        }else{
            amountLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onContentBuilt() {

        supportBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                payScreen.showCardDialog(requestCode);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                disableClickBriefly(arg0);
                String amountStr = otherAmountInput.getText().toString().trim();
                // Empty text with presets pays the selected preset's value without any limit
                // check. Empty text with no presets falls to the else branch, where
                // Float.parseFloat("") throws, so the field is cleared and a tip is shown.
                if (TextUtils.isEmpty(amountStr) && amountOptions.length > 0) {
                    payScreen.notifyAmount(payScreen.getAmountAt(amountLayout.getSelectedIndex()));
                } else {
                    try {
                        // 获取 金额的值
                        float amount = Float.parseFloat(amountStr);
                        // Only a valid amount is passed on; otherwise isAmountValid has already
                        // shown the reason and nothing is sent.
                        if (isAmountValid(amount)) {
                            payScreen.setAmount(amount);
                        }
                    } catch (Exception e) {
                        otherAmountInput.setText("");
                        ToastUtils.showOnlyNumberTip(activity);
                    }
                }
            }

        });
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    // 判断金额的值 是否 符合要求
    private boolean isAmountValid(float amount) {
        // Checks run in order and stop at the first failure: the global limit from AmountUtils,
        // then the screen's upper limit, then its lower limit, each with its own toast.
        if (AmountUtils.exceedsLimit(amount)) {
            ToastUtils.showTip(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }

        if (payScreen.isAboveUpperLimit(amount)) {
            String upperLimit = payScreen.getUpperLimitText();
            Toast.makeText(activity,
                    String.format(ResourceUtils2.getStringByName(activity, "bdp_paycenter_pay_upper_limit_tips1"), upperLimit),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (payScreen.isBelowLowerLimit(amount)) {
            String lowerLimit = payScreen.getLowerLimitText();
            Toast.makeText(activity,
                    String.format(ResourceUtils2.getStringByName(activity, "bdp_paycenter_pay_lower_limit_tips1"), lowerLimit),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Caches the screen's preset strings for fillList, the preset click handlers and the pay
     * button.
     */
    @Override
    protected void prepareContent() {
        // 获取 固定支付 的金额
        amountOptions = payScreen.getAmountOptions();
    }

    /**
     * The screen's upper limit, formatted, fills the tip text in fillFooter.
     */
    protected String buildContent() {
        return payScreen.getUpperLimitText();
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // If the watcher is already attached, setting the text fires it and may pick a preset;
        // applying the saved index afterwards keeps the saved preset.
        otherAmountInput.setText(payScreen.getInputText());
        amountLayout.setSelectedIndex(payScreen.initHandler());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Saved on the shared screen because each orientation has its own controller instance.
        payScreen.setSelection(amountLayout.getSelectedIndex(), otherAmountInput.getText().toString());
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.e(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.e(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillFooter(ViewGroup pageView) {

        // Both branches fill the tip text and then hide it; landscape also hides the out-money
        // block and the landscape card-manage button.
        if (isLandscape()) {
            outMoneyTipLand = (TextView) pageView.findViewById(ResourceUtils.a(activity,
                    "txt_layout_land_out_money_tip"));
            outMoneyLayout  = (LinearLayout) pageView.findViewById(ResourceUtils.a(activity,
                    "bdp_paycenter_layout_out_money"));
            outMoneyTipLand.setText(activity.getString(ResourceUtils.b(activity, "bdp_paycenter_pay_big_tips"),
                    buildContent()));
            outMoneyTipLand.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);
            pageView.findViewById(ResourceUtils.a(activity, "btn_layout_land_card_manage")).setVisibility(View.GONE);
		} else {
			outMoneyTip = (TextView) pageView.findViewById(ResourceUtils.a(activity, "bdp_paycenter_tv_out_money_tip"));
			outMoneyTip.setText(activity.getString(ResourceUtils.b(activity, "bdp_paycenter_pay_big_tips"),
					buildContent()));
			outMoneyTip.setVisibility(View.GONE);
		}
    }


}
