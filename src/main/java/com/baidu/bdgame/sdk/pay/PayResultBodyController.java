/*
 * Fills the pay result page for one screen orientation from the PayResultPageController it is
 * given, which supplies the result type, order, account name, tip and activity text. fillContent
 * shows the account line with the name highlighted and hides the close and back buttons. fillList
 * looks up every result view, then picks one of four private methods by result type to show or
 * hide the success, failure and submitted sections. The return button and the back key both finish
 * the activity.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * [概述]:支付结果页面Controller
 */
public class PayResultBodyController extends PayCenterContentController {

    /**
     * Page controller that is also passed to the superclass; every value shown here is read from
     * its getters at fill time, so setter calls made after filling do not change views already
     * filled.
     */
    private PayResultPageController payResult;

    private TextView accountView;
    private TextView typeView;
    private LinearLayout successLayout;
    private TextView buyItemView;
    private TextView successDesView;

    private LinearLayout failLayout;

    private LinearLayout serialLayout;

    private TextView serialView;

    private LinearLayout failReasonLayout;
    private TextView failReasonView;

    private TextView cancelTipView;

    private LinearLayout submitLayout;

    private Button returnButton;

    public PayResultBodyController(ViewControllerManager viewControllerManager, PayResultPageController payResult) {
        super(viewControllerManager, payResult);

        this.payResult = payResult;

        // Picks the list and content area layouts by resource name, resolved against the activity
        // at construction time.
        setListLayoutId(ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_result_notify_account"));
        setContentLayoutId(ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_result_notify_tip"));
    }

    /**
     * 获取横屏布局的ID
     *
     * @return 横屏布局的ID
     */
    @Override
    protected int getLandscapeLayoutId() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    /**
     * 获取竖屏布局的ID
     *
     * @return 竖屏布局的ID
     */
    @Override
    protected int getPortraitLayoutId() {
        return ResourceHelper.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    /**
     * 填充数据前预处理
     */
    @Override
    protected void prepareContent() {

    }

    /**
     * 填充内容区域
     *
     * @param root 内容区域ContentView
     */
    @Override
    protected void fillContent(ViewGroup root) {

        accountView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_account"));

        // The account name comes from the session read in PayResultPageController.onResume; with
        // no session it is null and the line is hidden with INVISIBLE, which keeps its space in
        // the layout, unlike GONE.
        if (!TextUtils.isEmpty(payResult.getAccountName())) {

            String msg = activity.getString(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_result_notify_account"), payResult.getAccountName());
            // The name was inserted into the formatted string, so indexOf finds where it landed;
            // e.g. a 6-character name found at index 8 is coloured over characters 8 to 14,
            // exclusive at both ends. Only the first occurrence is coloured.
            int pos = msg.indexOf(payResult.getAccountName());
            Spannable span = new SpannableString(msg);
            span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ResourceHelper.getColorId(
                    activity, "bdp_blue"))), pos, pos + payResult.getAccountName().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            accountView.setText(span);

        } else {
            accountView.setVisibility(View.INVISIBLE);
        }

        // With both header buttons hidden, the return button and the back key are the only ways
        // off this page, and both finish the activity.
        closeButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 填充列表区域
     *
     * @param root 列表区域
     */
    @Override
    protected void fillList(ViewGroup root) {

        // Every field assigned here is used by the show methods called from the switch below, so
        // all lookups must come before the switch.
        typeView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_type"));

        successLayout = (LinearLayout) root.findViewById(ResourceHelper.getViewId(activity, "lin_success"));
        buyItemView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_buy_item"));
        successDesView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_success_des"));

        failLayout = (LinearLayout) root.findViewById(ResourceHelper.getViewId(activity, "lin_fail"));

        serialLayout = (LinearLayout) root.findViewById(ResourceHelper.getViewId(activity, "lin_serial"));
        serialView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_serial"));

        cancelTipView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_cancel_tip"));

        submitLayout = (LinearLayout) root.findViewById(ResourceHelper.getViewId(activity, "lin_submit"));

        failReasonLayout = (LinearLayout) root.findViewById(ResourceHelper.getViewId(activity, "lin_fail_reason"));
        failReasonView = (TextView) root.findViewById(ResourceHelper.getViewId(activity, "txt_fail_reason"));

        returnButton = (Button) root.findViewById(ResourceHelper.getViewId(activity, "btn_return"));

        // The switch below needs a non-null type, because switching on a null enum throws
        // NullPointerException.
        PayResultType payResultType = payResult.initHandler();
        PayOrder3 payOrder = payResult.getPayResult();
        // NotSupport has no branch here, so the layout defaults show for that type.
        switch (payResultType) {
            case success:
                showSuccess(payOrder);
                break;
            case fail:
                buildContent();
                break;
            case submit:
                bindViews();
                break;
            // A cancelled payment reuses the failure section and also reveals the cancel tip.
            case cancel:
                updateTitle();
                break;
        }
    }

    @Override
    public void fillFooter(ViewGroup root) {

    }

    /**
     * 填充内容
     */
    @Override
    protected void onContentBuilt() {

        // returnButton is assigned in fillList, so this listener can be attached only after the
        // list area has been filled.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });
    }

    /**
     * 返回键处理
     *
     * @return true代表已消化处理，false代表没有消化并需要系统继续处理
     */
    @Override
    public boolean onBackPressed() {
        // Always consumes the key by returning true after finishing, so the system's default back
        // handling never runs here.
        finishActivityFromController();

        return true;
    }

    private void showSuccess(PayOrder3 payOrder) {

        // With no order nothing is changed, so the page shows whatever the layout declares by
        // default.
        if (payOrder == null) {
            return;
        }
        // title
        typeView.setText(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_result_notify_success"));
        // On success the icon goes in the top slot, above the title, whereas buildContent and
        // bindViews put it in the left slot.
        typeView.setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getDrawableId(activity, "bdp_icon_pay_result_success"), 0, 0);

        successLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);

        buyItemView.setText(payOrder.getProductName());

        // An empty tip hides the description; otherwise the tip becomes its text, and its
        // visibility stays as the layout sets it.
        if (TextUtils.isEmpty(payResult.getTip())) {
            successDesView.setVisibility(View.GONE);
        } else {
            successDesView.setText(payResult.getTip());
        }
    }

    /**
     * Failure page: shows the fail section, hiding the reason row when there is no tip and the
     * serial row when there is no activity text.
     */
    private void buildContent() {

        // title
        typeView.setText(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_result_notify_fail"));
        typeView.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawableId(activity,
                "bdp_icon_pay_result_fail"), 0, 0, 0);

        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(payResult.getTip())) {
            failReasonLayout.setVisibility(View.GONE);
        } else {
            failReasonView.setText(payResult.getTip());
        }

        // The serial row is filled with the activity text; both strings stay null unless
        // PayResultPageController's setters were called.
        if (TextUtils.isEmpty(payResult.getActivityText())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialView.setText(payResult.getActivityText());
        }
    }

    /**
     * Submitted page: shows only the submit section, with the success icon to the left of the
     * submitted title; tip and activity text are not used.
     */
    private void bindViews() {
        typeView.setText(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_result_notify_submit"));
        typeView.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawableId(activity,
                "bdp_icon_pay_result_success"), 0, 0, 0);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel page: the same as buildContent, except that the fail icon sits above the title and
     * the cancel tip is made visible at the end.
     */
    private void updateTitle() {
        // title
        typeView.setText(ResourceHelper.getStringId(activity, "bdp_paycenter_pay_result_notify_fail"));
        typeView.setCompoundDrawablesWithIntrinsicBounds(0, ResourceHelper.getDrawableId(activity,
                "bdp_icon_pay_result_fail"), 0, 0);

        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        submitLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(payResult.getTip())) {
            failReasonLayout.setVisibility(View.GONE);
        } else {
            failReasonView.setText(payResult.getTip());
        }

        if (TextUtils.isEmpty(payResult.getActivityText())) {
            serialLayout.setVisibility(View.GONE);
        } else {
            serialView.setText(payResult.getActivityText());
        }

        cancelTipView.setVisibility(View.VISIBLE);
    }
}
