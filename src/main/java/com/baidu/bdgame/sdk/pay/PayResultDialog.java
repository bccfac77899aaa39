/*
 * Non-cancelable dialog that shows one payment result: an icon, a title, and either a tip or a
 * scrollable activity text, plus a single button handled by the listener the caller passes in.
 * createContentView inflates the layout, binds content by result type, then attaches the listener;
 * adjustWindowSize sizes the window from the screen size and orientation. The back key is ignored,
 * so the button is the user's only way out.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 支付结果Dialog
 *
 */
public class PayResultDialog extends BaseDialog {
    private PayResultType type;
    /**
     * Message shown in success and failure dialogs; the submit case ignores it and uses fixed
     * strings instead.
     */
    private Spannable tip;
    private View.OnClickListener backListener;
    /**
     * Optional activity text; when non-empty, success and submit dialogs show it in the scroll
     * view instead of the tip.
     */
    private String activityText;

    private TextView typeView;
    private ImageView icon;
    private TextView tipView;
    private ScrollView activityScroll;
    private TextView activityView;
    private Button backButton;

    public PayResultDialog(Context context, PayResultType type, Spannable tip, String activityText, View.OnClickListener backListener) {
        super(context, ResourceHelper.getStyleId(context, "bdp_pay_result_dialog_style"));
        this.type = type;
        this.tip = tip;
        this.activityText = activityText;
        this.backListener = backListener;
        // Blocks dismissal by the back key or by outside touches, in line with the empty
        // onBackPressed below.
        setCancelable(false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {

        View root = inflater.inflate(ResourceHelper.getLayoutId(context, "bdp_dialog_pay_result_notify"), null);

        icon = (ImageView) root.findViewById(ResourceHelper.getViewId(context, "img_icon"));
        typeView = (TextView) root.findViewById(ResourceHelper.getViewId(context, "txt_type"));
        tipView = (TextView) root.findViewById(ResourceHelper.getViewId(context, "txt_tip"));
        activityScroll = (ScrollView) root.findViewById(ResourceHelper.getViewId(context, "sv_activity"));
        activityView = (TextView) root.findViewById(ResourceHelper.getViewId(context, "txt_activity"));
        backButton = (Button) root.findViewById(ResourceHelper.getViewId(context, "btn_back"));

        // Binding and the listener both need the views looked up just above, so both must come
        // after the findViewById calls.
        bindResultContent();

        backButton.setOnClickListener(backListener);

        return root;
    }

    @Override
    public void adjustWindowSize() {
        // Orientation 1 takes the width from the screen height: height 1280 and padding 22 px give
        // (1280 - 44) * 1.15 = 1421 px. Orientation 0 uses the screen width minus both paddings,
        // e.g. 720 - 44 = 676 px. Any other value leaves the width at 0. The height always wraps
        // content.
        int orientation = DeviceInfo.getOrientation(context);
        int padding = DeviceInfo.dpToPx(context, 11.0f);
        int width = 0;
        if (orientation == 1) {
            width = (int) ((DeviceInfo.getScreenHeight(context) - 2 * padding) * 1.15f);
        } else if (orientation == 0) {
            width = DeviceInfo.getScreenWidth(context) - padding * 2;
        }

        getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Overrides the default, so the back key does nothing while the dialog is shown.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * A null type would throw NullPointerException at this switch.
     */
    private void bindResultContent() {
        switch (type) {
            case success:
                typeView.setTextColor(Color.parseColor("#ffff5555"));
                icon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_icon_pay_result_success"));
                typeView.setText(ResourceHelper.getStringId(context, "bdp_paycenter_pay_result_notify_success"));

                // When activity text is present, it replaces the tip, and a log tag is reported
                // each time the content is built.
                if (TextUtils.isEmpty(activityText)) {
                    //显示默认提示文字
                    tipView.setVisibility(View.VISIBLE);
                    activityScroll.setVisibility(View.GONE);
                    tipView.setText(tip);
                } else {
                    StatReporter.report(getContext(), LogTag.newTag(42));

                    tipView.setVisibility(View.GONE);
                    activityScroll.setVisibility(View.VISIBLE);
                    activityView.setText(activityText);
                }

                break;
            case fail:
            case cancel:
            case notSupport:
                // Failure types set only the tip text and leave the tip and scroll visibility as
                // the layout declares.
                typeView.setTextColor(Color.parseColor("#ff333333"));
                icon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_icon_pay_result_fail"));
                typeView.setText(ResourceHelper.getStringId(context, "bdp_paycenter_pay_result_notify_fail"));

                tipView.setText(tip);
                break;
            case submit:
                typeView.setTextColor(Color.parseColor("#ffff5555"));
                icon.setImageResource(ResourceHelper.getDrawableId(context, "bdp_icon_pay_result_success"));

                // Submitted ignores the tip field: both branches use fixed resource strings, and
                // the title changes when activity text is present.
                if (TextUtils.isEmpty(activityText)) {
                    typeView.setText(ResourceHelper.getStringId(context, "bdp_paycenter_pay_result_notify_submit"));

                    //显示默认提示文字
                    tipView.setVisibility(View.VISIBLE);
                    activityScroll.setVisibility(View.GONE);

                    tipView.setText(ResourceHelper.getStringId(context, "bdp_paycenter_pay_result_notify_submit_tip"));
                } else {
                    StatReporter.report(getContext(), LogTag.newTag(42));

                    typeView.setText(ResourceHelper.getStringId(context, "bdp_paycenter_pay_result_notify_submit_activity"));

                    tipView.setVisibility(View.GONE);
                    activityScroll.setVisibility(View.VISIBLE);
                    activityView.setText(activityText);
                }
                break;
            default:
                break;
        }
    }
}
