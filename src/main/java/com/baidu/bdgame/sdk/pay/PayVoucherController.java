/*
 * Turns voucher and kudian choices into payment calls on the PayCenterPresenter it wraps. The
 * lazily built VoucherListener routes a selection straight to apply when the account amount covers
 * it. Apply merges the item's action into the shared pay parameters and starts a direct or order
 * pay for the full account amount. When the item's converted amount exceeds the account amount,
 * the selection goes to a confirm step that may show a TipsDialog first. A PayAmountCalculator,
 * built from presenter data in the constructor, decides through its resolved step the balance
 * diff, parameters and mode that pay passes to startChannelFlow.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class PayVoucherController {

    private PayCenterPresenter payContext;
    
    private ViewControllerManager viewControllerManager;
    
    /**
     * Created on the first confirm and reused afterwards; each confirm replaces its listener, so
     * OK applies the latest item.
     */
    private TipsDialog tipsDialog;
    
    private PayAmountCalculator calculator;
    
    private VoucherListener listener;
    
    public static interface VoucherListener {
        
        void onNoSelection();
        
        void onVoucherSelected(VoucherInfo info);
        
        void onVoucherConfirm(VoucherInfo info, long amount);

        void onKudianSelected(PayInfo info);
        
        void onKudianConfirm(PayInfo info, long amount);
        
        void onStepSelected(int selected);
    }


    /**
     * Built on the first getListener call and kept afterwards.
     */
    private void initListener() {
        listener = new VoucherListener() {
            
            @Override
            public void onNoSelection() {
                PayVoucherController.this.commitBalance();
            }
            
            @Override
            public void onVoucherSelected(final VoucherInfo voucher) {
                // A voucher whose converted amount is above the account amount goes to
                // confirmation with that account amount; otherwise it is applied at once.
                long balanceAmount = payContext.getAccount().getAmount();
                if (AmountUtils.yuanToCent(voucher.getAmount()) > balanceAmount) {
                    confirmVoucher(voucher, balanceAmount);
                } else {
                    applyVoucher(voucher);
                }
                
            }
            
            @Override
            public void onVoucherConfirm(VoucherInfo info, long commitAmount) {

                commitVoucherWithAmount(info, commitAmount);

            }

            @Override
            public void onStepSelected(int position) {
                PayVoucherController.this.onSelectedStep(position);
            }

            @Override
            public void onKudianSelected(PayInfo info) {
                // Kudian entries follow the same routing, through confirmKudian and applyKudian.
                long balanceAmount = payContext.getAccount().getAmount();
                if (AmountUtils.yuanToCent(info.getAmount()) > balanceAmount) {
                    confirmKudian(info, balanceAmount);
                } else {
                    applyKudian(info);
                }
            }

            @Override
            public void onKudianConfirm(PayInfo info, long commitAmount) {
                commitKudianWithAmount(info, commitAmount);
                
            }
        };
    }


    /**
     * The calculator is created here, so it reflects presenter data from construction time until
     * createCalculator runs again.
     */
    public PayVoucherController(PayCenterPresenter payContext, ViewControllerManager viewControllerManager) {
        this.payContext = payContext;
        this.viewControllerManager = viewControllerManager;
        createCalculator();
    }
    
    public VoucherListener getListener() {
        if (listener== null) {
            initListener();
        }
        return listener;
    }
    
    /**
     * The merge must come before the commit, so the item's action is in the params when the pay
     * flow starts.
     */
    private void applyVoucher(VoucherInfo info) {
        getPayParams().merge(info.getActionInfo());
        commitVoucher();
    }

    private void applyKudian(PayInfo info) {
        getPayParams().merge(info.getAction());
        commitKudian();
    }
    /**
     * Pays the full account amount through startDirectPay; commitKudian does the same through
     * startOrderPay.
     */
    private void commitVoucher() {
        payContext.getAccount().setPayAmount(payContext.getAccount().getAmount());
        payContext.getPayFlowCenter().startDirectPay(payContext, payContext.getAccount(), payContext.getPayConfig(), payContext.getPayChannel(), viewControllerManager);
    }
    private void commitKudian() {
        payContext.getAccount().setPayAmount(payContext.getAccount().getAmount());
        payContext.getPayFlowCenter().startOrderPay(payContext, payContext.getAccount(), payContext.getPayConfig(), payContext.getPayChannel(), viewControllerManager);
    }

    /**
     * Chooses the tip text from the voucher type and the wallet state; a zero difference skips the
     * dialog and applies the voucher directly. When called from onVoucherSelected the difference
     * is positive, because that path is taken only when the amount exceeds the balance.
     */
    private void confirmVoucher(final VoucherInfo info, final long balanceAmount) {
        final String tips;
        final Context context = payContext.getActivity();
        long totalAmount = AmountUtils.yuanToCent(info.getAmount());
    
        long diffAmount = totalAmount - balanceAmount;
        // For balance vouchers, an enabled wallet gets a tip with the exact difference; otherwise
        // the amounts are rounded to whole hundreds below.
        if (info.getType() == VoucherInfo.VoucherType.Balance_Voucher) {
            if (payContext.getWallet().isEnabled()) {
                if (diffAmount == 0) {
                    applyVoucher(info);
                    return;
                } else {
                    tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_balance_voucher_pay_tips"), info.getAmount(), AmountUtils.formatCentDisplay(diffAmount));
                }
            } else {
                if (diffAmount == 0) {
                    applyVoucher(info);
                    return;
                } else {
                    // whole-yuan difference, and the balance rounded up to the next whole yuan
                    long tempDiffAmount = (totalAmount - balanceAmount) / 100 * 100;
                    long tempTotalAmount = (balanceAmount % 100 > 0) ? (balanceAmount / 100 * 100 + 100) : balanceAmount;
                    // Example: an amount of 1000 and a balance of 750 give a difference of 200 and
                    // a rounded balance of 800, so the two-value tip is used. A balance of 950
                    // gives a difference of 0 and a rounded balance of 1000, so the one-value tip
                    // is used.
                    if (tempDiffAmount == 0) {
                        tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_balance_voucher_pay_tips_1"), AmountUtils.formatCentDisplay(tempTotalAmount));
                    } else {
                        tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_balance_voucher_pay_tips"), AmountUtils.formatCentDisplay(tempTotalAmount), AmountUtils.formatCentDisplay(tempDiffAmount));
                    }
                }
                
            }
            
            
        } else {
            if (diffAmount == 0) {
                applyVoucher(info);
                return;
            } else {
                // Non-balance vouchers get a tip showing only the voucher's own amount.
                tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_voucher_pay_tips"), info.getAmount());
            }
        }
        
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(context);
            tipsDialog.setTitleText(context.getResources().getString(ResourceHelper.getStringId(context, "bdp_tips")));
        }
        // OK applies the voucher in full; cancel only closes the dialog and starts no payment.
        tipsDialog.setListener(new TipsDialog.TipsListener() {
            @Override
            public void onOkClick() {
                applyVoucher(info);
            }
            
            @Override
            public void onCancelClick() {
                tipsDialog.cancel();
            }
        });
        tipsDialog.setContentText(tips);
        tipsDialog.show();
    }

    /**
     * Mirrors confirmVoucher for kudian entries, except that the exact-difference tip depends on
     * the wallet being selected rather than enabled.
     */
    private void confirmKudian(final PayInfo info, final long balanceAmount) {
        final String tips;
        final Context context = payContext.getActivity();
        long totalAmount = AmountUtils.yuanToCent(info.getAmount());
        
        long diffAmount = totalAmount - balanceAmount;
        if (info.getType() == PayInfo.KudianType.Balance_Kudian) {
            if (payContext.getWallet().isSelected()) {
                if (diffAmount == 0) {
                    applyKudian(info);
                    return;
                } else {

                    tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_balance_kudian_pay_tips"), info.getAmount(), AmountUtils.formatCentDisplay(diffAmount));
                }
            } else {
                if (diffAmount == 0) {
                    applyKudian(info);
                    return;
                } else {
                    // Uses the same rounding as the voucher path: an amount of 1000 and a balance
                    // of 750 give 200 and 800.
                    long tempDiffAmount = (totalAmount - balanceAmount) / 100 * 100;
                    long tempTotalAmount = (balanceAmount % 100 > 0) ? (balanceAmount / 100 * 100 + 100) : balanceAmount;
                    if (tempDiffAmount == 0) {
                        tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_balance_kudian_pay_tips_1"), AmountUtils.formatCentDisplay(tempTotalAmount));
                    } else {
                        tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_balance_kudian_pay_tips"), AmountUtils.formatCentDisplay(tempTotalAmount), AmountUtils.formatCentDisplay(tempDiffAmount));
                    }
                }
            }
            
        } else {
            if (diffAmount == 0) {
                applyKudian(info);
                return;
            } else {
                tips = context.getResources().getString(ResourceHelper.getStringId(context, "bdp_paycenter_kudian_pay_tips"), info.getAmount());
            }
        }
        
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog(context);
            tipsDialog.setTitleText(context.getResources().getString(ResourceHelper.getStringId(context, "bdp_tips")));
        }
        tipsDialog.setListener(new TipsDialog.TipsListener() {
            @Override
            public void onOkClick() {
                applyKudian(info);
            }
            
            @Override
            public void onCancelClick() {
                tipsDialog.cancel();
            }
        });
        tipsDialog.setContentText(tips);
        tipsDialog.show();
    }
    
    public void onResume() {
        
    }
    
    /**
     * Only re-adjusts the width of a tips dialog that is showing; it does not close it.
     */
    public void dismissTips() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.adjustWidth();
        }
    }

    public boolean isPayEnabled() {
        return payContext.isSpecialMode();
    }

    public PayAmountCalculator getCalculator() {
        return calculator;
    }
    
    /**
     * The arguments map onto init as follows: computeId becomes the paid amount, the account
     * amount the total, getItems the vouchers, isCustomMode loaded, isAccountFixed enabled, and
     * getExtras the kudians. Calling this again discards the old calculator's state and
     * selections.
     */
    public void createCalculator() {
         calculator = new PayAmountCalculator();
         calculator.init(payContext.getWallet().computeId(), payContext.getAccount().getAmount(), 
                 payContext.getWallet().getItems(), payContext.isCustomMode(), payContext.isAccountFixed(), payContext.getWallet().getExtras());
    }
    
    
    /**
     * Pays the full account amount through startSdkPay, passing the session's current selection.
     */
    private void commitBalance() {
        payContext.getAccount().setPayAmount(payContext.getAccount().getAmount());
        payContext.getPayFlowCenter().startSdkPay(payContext, payContext.getAccount(), payContext.getPaySession().getSelected(), payContext.getPayConfig(),  payContext.getPayChannel(), viewControllerManager);
    }

    /**
     * Unlike commitVoucher, the pay amount is the given commitAmount rather than the whole account
     * amount, and the flow is startChannelPay.
     */
    private void commitVoucherWithAmount(VoucherInfo info, long commitAmount) {
        getPayParams().merge(info.getActionInfo());
        payContext.getAccount().setPayAmount(commitAmount);
        payContext.getPayFlowCenter().startChannelPay(payContext, payContext.getAccount(), payContext.getPaySession().getSelected(), payContext.getPayConfig(), payContext.getPayChannel(), viewControllerManager);
    }

    private void commitKudianWithAmount(PayInfo info, long commitAmount) {
        getPayParams().merge(info.getAction());
        payContext.getAccount().setPayAmount(commitAmount);
        payContext.getPayFlowCenter().startSelectPay(payContext, payContext.getAccount(), payContext.getPaySession().getSelected(), payContext.getPayConfig(), payContext.getPayChannel(), viewControllerManager);
    }
    
    /**
     * Positions rejected by checkPositive are ignored.
     */
    public void onSelectedStep(int position) {
        if (!AmountUtils.checkPositive(payContext.getContext(), position)) {
            return;
        }
        applyStepAmount(position);
        
    }

    /**
     * Overwrites the account amount with the cents computed for the chosen position, then
     * commitBalance pays that new amount.
     */
    private void applyStepAmount(int position) {
        
        long amount = AmountUtils.calculateCents(PayOrder2.createDirectOrder(position));
        payContext.getAccount().setAmount(amount);
        commitBalance();
    }
    
    /**
     * Picks the amount still due for the current step. STEP_VOUCHER_REMAINING gives what remains
     * after the paid amount, the two partial steps give the voucher or kudian diff, and every
     * other step gives 0. Example: STATE_VOUCHER with a total of 1000 and 600 paid gives 400.
     */
    public long getCurrentAmount() {
        long balanceDiff = 0;
        if (calculator.resolveStep() == PayAmountCalculator.STEP_VOUCHER_REMAINING) {
            balanceDiff = calculator.getRemainingAmount();
        } else if (calculator.resolveStep() == PayAmountCalculator.STEP_VOUCHER_PARTIAL) {
            balanceDiff = calculator.getVoucherDiff();
        }  else if (calculator.resolveStep() == PayAmountCalculator.STEP_KUDIAN_PARTIAL) {
            balanceDiff = calculator.getKudianDiff();
        }
        return balanceDiff;
    }
    
    /**
     * The diff is read before the params are merged. prepareSelection must run before
     * startChannelFlow so that the selected item's action is sent along.
     */
    public void pay(PayChannel payChannel) {
        
        long balanceDiff = getCurrentAmount();
        
        ActionBundle params = getPayParams();
        // Bank info is merged only for a Baidu pay channel, and only when the presenter has some.
        if (PayChannelHelper.isBaiduPay(payContext.getContext(), payChannel) && payContext.getBankInfo() != null) {
            params.merge(payContext.getBankInfo());
        }
        prepareSelection(calculator.resolveStep());
    
        payContext.getPayFlowCenter().startChannelFlow(payContext.getAccount(), payChannel, payContext.getPayConfig(), params, hasSelectedItem(), getPayMode(calculator.resolveStep()), balanceDiff, viewControllerManager);
        
    }
    /**
     * True exactly for the three steps in which getCurrentAmount can return a non-zero diff.
     */
    private boolean hasSelectedItem() {
        return calculator.resolveStep() == PayAmountCalculator.STEP_VOUCHER_REMAINING || calculator.resolveStep() == PayAmountCalculator.STEP_VOUCHER_PARTIAL || calculator.resolveStep() == PayAmountCalculator.STEP_KUDIAN_PARTIAL;
    }

    /**
     * For the partial steps this merges the selected item's action, so a voucher or kudian must
     * already be selected on the calculator, since the selection is used without a null check.
     */
    private void prepareSelection(int step) {
        switch (step) {
            
            case PayAmountCalculator.STEP_VOUCHER_PARTIAL:
                VoucherInfo voucher = calculator.getSelectedVoucher();
                getPayParams().merge(voucher.getActionInfo());
                break;
            case PayAmountCalculator.STEP_KUDIAN_PARTIAL:
                PayInfo kudian = calculator.getSelectedKudian();
                getPayParams().merge(kudian.getAction());
                break;
            default:
                break;
        }
    }

    /**
     * Only STEP_VOUCHER_REMAINING gives DEFAULT_VERSION; every other step gives null.
     */
    private ApiVersion getPayMode(int step) {
        switch (step) {
            case PayAmountCalculator.STEP_VOUCHER_REMAINING:
                return ApiVersion.DEFAULT_VERSION;
            case PayAmountCalculator.STEP_VOUCHER_PARTIAL:

                return null;
            case PayAmountCalculator.STEP_KUDIAN_PARTIAL:

                return null;
            default :
                return null;
        }
        
    }
    
    /**
     * Creates the bundle on the presenter on first use, so every later merge accumulates in that
     * same instance.
     */
    private ActionBundle getPayParams() {
        if (payContext.getPayChannel() == null) {  
            payContext.setPayChannel(new ActionBundle());
        }
        return payContext.getPayChannel();
    }


    /**
     * True when the calculator allows a voucher or kudian payment, or when something has been paid
     * while the calculator is disabled.
     */
    public boolean canPay() {
        return calculator.canPayWithVoucherOrKudian() || calculator.hasPaidWithoutEnabled();
    }
}
