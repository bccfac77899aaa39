/*
 * A pay-center dialog that shows a title and a balance tip and closes when either the close icon
 * or the close button is tapped. Texts can be supplied before or after inflation: setTexts stores
 * both strings and updates any views already bound, while createContentView inflates the layout,
 * binds the views and then applies whatever strings are stored through initWindow.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class BalanceCanPayDialog extends PayCenterBaseDialog {

    // 关闭按钮
    private Button closeButton;
    private ImageView closeIcon;
    // 标题
    private TextView titleView;
    // 余额可以支付的提示
    private TextView balanceTipView;

    // 标题
    private String titleText;
    // 余额可以支付的提示
    private String balanceTipText;

    public BalanceCanPayDialog(Context context) {
        super(context);
    }

    private void bindViews(View rootView) {

        closeIcon = (ImageView) rootView.findViewById(ResIdUtils.getViewId(context, "bdp_paycenter_dialog_iv_close"));
        closeButton = (Button) rootView.findViewById(ResIdUtils.getViewId(context, "bdp_paycenter_btn_dialog_close"));
        balanceTipView = (TextView) rootView.findViewById(ResIdUtils.getViewId(context, "bdp_paycenter_layout_balance_tips"));
        titleView = (TextView) rootView.findViewById(ResIdUtils.getViewId(context, "bdp_paycenter_tv_dialog_tip_title"));

        // Runs only after all four lookups, so the listeners and texts below are applied to views
        // that are already bound.
        initWindow();
    }

    // 初始化
    private void initWindow() {
        closeButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // A null string leaves the layout's own text in place, for example when setTexts has not
        // yet been called.
        if (balanceTipText != null) {
            balanceTipView.setText(balanceTipText);
        }
        if (titleText != null) {
            titleView.setText(titleText);
        }

    }

    public void setTexts(String title, String tip) {

        balanceTipText = tip;
        titleText = title;

        // The views stay null until createContentView runs; in that case the strings are only
        // stored, and initWindow applies them later.
        if (titleView != null) {
            titleView.setText(titleText);
        }

        if (balanceTipView != null) {
            balanceTipView.setText(balanceTipText);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View rootView = inflater.inflate(ResIdUtils.getLayoutId(context, "bdp_paycenter_layout_dialog_balance_can_pay"), null);
        bindViews(rootView);
        return rootView;
    }
}
