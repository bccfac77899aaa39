/*
 * Builds the main cashier page on top of PayCenterContentController, with PayCenterPresenter as
 * the shared session. fillContent captures the account, balance, goods and amount text views and
 * hides the pay button; fillList adds three panels into their list containers: a NoticeView, a
 * PayMethodContainer and a PayChannelView. onContentBuilt fills the texts from the session and,
 * when balance payment is possible, attaches the pay-mode callback. That callback runs the
 * password check for some modes, marks a pending pay and shows or hides the channel list.
 * Operation codes from the base class are routed to the panels, and back presses open the
 * session's back dialog.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 收银台界面
 */
public class PayCenterHomePage extends PayCenterContentController {

    /**
     * The panel fields are assigned in fillList and stay null before it; the orientation hooks
     * check for that.
     */
    private PayMethodContainer balancePayPanel;
    private PayCenterPresenter payData;
    private PayChannelView channelPayPanel;
    private NoticeView activityPanel;
    private LinearLayout balanceLayout;
    private LinearLayout channelLayout;
    private LinearLayout contentLayout2;
    private TextView accountNameView;
    private TextView balanceView;
    private TextView goodsNameView;
    private TextView payMoneyView;

    /**
     * Set at the start of fillList; onPartOperation ignores every operation while it is null,
     * because the panels do not exist yet.
     */
    private ViewGroup rootGroup;

    public PayCenterHomePage(ViewControllerManager manager,
            PayCenterPresenter session) {
        super(manager, session);
        // The same presenter given to the base class is kept here for reading pay data.
        this.payData = session;
    }

    @Override
    protected void fillContent(ViewGroup contentRoot) {
        // Each id is resolved by resource name through ResourceUtils, using the context from the
        // base class.
        accountNameView = (TextView) contentRoot.findViewById(ResourceUtils
                .getId(context, "bdp_paycenter_tv_current_account"));
        balanceView = (TextView) contentRoot.findViewById(ResourceUtils.getId(
                context, "bdp_paycenter_tv_kubi_balance"));
        goodsNameView = (TextView) contentRoot.findViewById(ResourceUtils
                .getId(context, "bdp_paycenter_tv_goods_namenumber"));
        payMoneyView = (TextView) contentRoot.findViewById(ResourceUtils
                .getId(context, "bdp_paycenter_tv_pay_money"));
        // The account info layout is also PayPage's list: its pay button pays there, not here.
        contentRoot.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_pay")).setVisibility(View.GONE);
    }

    @Override
    protected void fillList(ViewGroup listRoot) {
        this.rootGroup = listRoot;
        // Each init method looks up its own container in listRoot and adds one panel to it.
        initActivityArea(listRoot);
        initBalancePay(listRoot);
        initChannelPay(listRoot);
    }

    private void initBalancePay(ViewGroup listRoot) {
        balanceLayout = (LinearLayout) findView(listRoot, "bdp_paycenter_layout_balance_pay");
        // The container is built around the presenter's pay helper and fills the width of its
        // layout while wrapping its height.
        balancePayPanel = new PayMethodContainer(context, payData.getPayHelper());
        balanceLayout.addView(balancePayPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initChannelPay(ViewGroup listRoot) {
        channelLayout = (LinearLayout) findView(listRoot, "bdp_paycenter_layout_channel_pay");
        channelPayPanel = new PayChannelView(context);
        // payType is read only here, so setPayType has an effect only when it is called before
        // fillList.
        channelPayPanel.bindPresenter(payData.getPaySession(), payType);
        channelLayout.addView(channelPayPanel,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initActivityArea(ViewGroup listRoot) {
        contentLayout2 = (LinearLayout) listRoot.findViewById(ResourceUtils.
                getId(context, "bdp_paycenter_layout_content_activity_area"));
        // The notice panel receives the presenter's timer.
        activityPanel = new NoticeView(context, payData.getPayTimer());
        contentLayout2.addView(activityPanel,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onPartOperation(int operation) {
        super.onPartOperation(operation);
        if (rootGroup == null) {
            return;
        }
        // Codes 9998 and 9999 are handled the same way: the notice panel is refreshed and the code
        // is passed on to the balance panel. Code 10001 marks the session's selected channel in
        // the channel panel.
        if (operation == 9998) {
            activityPanel.refresh();
            balancePayPanel.onModeChanged(operation);
        } else if (operation == 9999) {
            activityPanel.refresh();
            balancePayPanel.onModeChanged(operation);
        } else if (operation == 10001) {
            channelPayPanel.markChannel(payData.getPaySession().getSelected());
        }
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int operation) {
        super.onPartOperationUnCurrShowViewCtrl(operation);
        // Runs the base handling and then the same routing, so the panels also update when this
        // page is not the one on screen.
        onPartOperation(operation);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
    }

    @Override
    protected void onResume(boolean toCreate, Bundle preState) {
        super.onResume(toCreate, preState);
    }

    @Override
    protected void prepareContent() {
    }

    private View findView(View parent, String name) {
        return parent.findViewById(ResourceUtils.getId(context, name));
    }

    @Override
    protected void onContentBuilt() {
        // Order matters here: updateTitle uses balanceLayout, channelLayout and the panels, which
        // fillList has to create first.
        buildContent();
        bindViews();
        updateTitle();
    }

    private void buildContent() {
        // The formatted account text is colored from character 5 to its end, so its first five
        // characters keep the default color.
        String accountName = String.format(
                ResourceUtils2.getStringByName(context, "bdp_paycenter_current_account"), payData.getUserName());
        ToastUtils.setColorSpan(accountNameView, accountName, ResourceUtils2.getColorByName(context, "bdp_color_account_name"), 5,
                accountName.length());

        // Colored from character 3 to its end, so the first three characters of the formatted
        // balance keep the default color.
        String balanceValue = payData.getWalletText();
        String tvBalance = String.format(ResourceUtils2.getStringByName(context, "bdp_paycenter_baidubean_balance"), balanceValue);
        ToastUtils.setColorSpan(balanceView, tvBalance, ResourceUtils2.getColorByName(context, "bdp_color_account_balance"), 3,
                tvBalance.length());
    }

    private void bindViews() {
        // Goods name and amount are filled only for a fixed account; otherwise these views keep
        // their layout text.
        if (payData.isAccountFixed()) {
            goodsNameView.setText(String.format(
                    ResourceUtils2.getStringByName(context,
                            "bdp_paycenter_pay_goods_name"), payData.getAccountName()));
            String payMoneyTxt = String.format(
                    ResourceUtils2.getStringByName(context,
                            "bdp_paycenter_pay_money_number"), payData.getAmountText());
            // As above, the span starts at character 5 and runs to the end of the amount text.
            ToastUtils.setColorSpan(payMoneyView, payMoneyTxt,
                    ResourceUtils2.getColorByName(context, "bdp_color_ff3300"), 5,
                    payMoneyTxt.length());
        }
    }

    private void updateTitle() {
        // When the helper cannot pay, the whole balance area is hidden and no pay-mode callback is
        // attached.
        if (!payData.getPayHelper().canPay()) { // 不需要进行百度支付
            balanceLayout.setVisibility(View.GONE);
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
            // A fixed account gets the full pay-mode callback; otherwise the balance view is
            // attached only when the wallet is ready.
            if (payData.isAccountFixed()) {
                balancePayPanel.attachPayView(new PayMethodView.PayModeCallback() {

                    @Override
                    public boolean isPayEnabled() {
                        // Payment is enabled exactly when the presenter reports special mode.
                        return payData.isSpecialMode();
                    }

                    @Override
                    public boolean canPayWithMode(int mode) {
                        // Modes 1, 2 and 4 need the password check first
                        if (mode == 1
                                || mode == 2
                                || mode == 4) {
                            // For these three modes the answer comes from ensurePwdVerified, and
                            // the listener below reacts to the check later; every other mode
                            // returns true immediately.
                            return payData
                                    .ensurePwdVerified(new StateListener() {

                                        @Override
                                        public void onStateChanged(
                                                boolean stateToChange) {
                                            // On success the calculator's current state, not the
                                            // requested mode, decides the selection: states 1, 2,
                                            // 3, 5 and 4 each select their own option, and any
                                            // other state selects nothing.
                                            if (stateToChange) {
                                                int mode = payData.getPayHelper().getCalculator().getState();
                                                if (mode == 1) {
                                                    balancePayPanel
                                                            .selectBeanOnly();
                                                } else if (mode == 2) {
                                                    balancePayPanel
                                                            .selectVoucherOnly();
                                                } else if (mode == 3) {
                                                    balancePayPanel
                                                            .selectBeanAndKudian();
                                                } else if (mode == 5) {
                                                    balancePayPanel
                                                            .selectBeanAndVoucher();
                                                } else if (mode == 4) {
                                                    balancePayPanel
                                                            .selectKudianOnly();
                                                }
                                            } else {
                                                // On failure the selection is cleared only in
                                                // special mode; otherwise the panel keeps its
                                                // current choice.
                                                if (payData.isSpecialMode()) {
                                                    balancePayPanel
                                                            .selectNone();
                                                }
                                            }
                                        }

                                    });
                        }
                        return true;
                    }

                    @Override
                    public void onPayModeChanged(int mode) {
                        // Modes 1 to 8 all set a pending pay; the channel list stays visible only
                        // for modes 2, 4 and 7, while any unlisted mode clears the pending flag
                        // and shows the list.
                        switch (mode) {
                        case 1:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.GONE);
                            break;

                        case 2:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.GONE);
                            break;
                        case 4:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.GONE);
                            break;
                        case 6:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.GONE);
                            break;
                        case 7:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.VISIBLE);
                            break;
                        case 8:
                            payData.setPendingPay(true);
                            channelLayout.setVisibility(View.GONE);
                            break;

                        default:
                            payData.setPendingPay(false);
                            channelLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                        // Runs after every mode change so that the channel panel reflects the new
                        // pending state and visibility.
                        channelPayPanel.refreshChannels();
                    }
                });
            } else {
                if (payData.isWalletReady()) {
                    balancePayPanel.attachBalanceView(payData);
                }
            }
        }
    }

    @Override
    protected boolean shouldConfirmBack() {
        // Returning true here makes onBackPressed show the back dialog on every back press.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (shouldConfirmBack()) {
            // Returning true consumes the back press, so the base class does not handle it
            // further.
            payData.showBackDialog();
            return true;
        }
        return false;
    }



    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Null until fillList has run, so the panel call is skipped if the orientation changes
        // before the list is built.
        if (balancePayPanel != null) {
            balancePayPanel.showPayPage();
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Pairs with showPayPage in onEnterNewScreenOrientation and uses the same null guard.
        if (balancePayPanel != null) {
            balancePayPanel.submitPayment();
        }
    }

    /**
     * Defaults to 2 and is passed to the channel panel in initChannelPay.
     */
    private int payType = 2;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    protected int getLandscapeLayoutId() {
        // The landscape and portrait layouts are looked up by name; both provide the container ids
        // that fillContent and fillList search for.
        return ResourceUtils.getLayoutId(context,
                "bdp_paycenter_pay_body_home_land");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(context, "bdp_paycenter_pay_body_home");
    }

    @Override
    protected void fillFooter(ViewGroup footer) {
    }

}
