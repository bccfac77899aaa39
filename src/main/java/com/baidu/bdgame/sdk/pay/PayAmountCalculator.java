/*
 * Tracks the order total, the amount already paid, and the largest or selected voucher and kudian
 * amounts, and turns an externally set state into a payment step. Callers fill it with init,
 * choose items with setSelectedVoucher and setSelectedKudian, and move it forward with setState.
 * resolveStep maps the state, together with the remaining and diff amounts, to a STEP_ constant,
 * and getPayableAmount and the controller's amount logic switch on that step. currentStep is
 * static, so all instances share it and it holds the result of whichever resolveStep call ran
 * last.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.List;

public class PayAmountCalculator {
    
    /**
     * The STATE_ values are the inputs of resolveStep; init can also set STATE_DONE.
     */
    public static final int STATE_NONE = 0;
    
    public static final int STATE_VOUCHER = 1;
   /**
    * 使用代金卷 
    */
    public static final int STATE_VOUCHER_PAID = 2;
    
    public static final int STATE_KUDIAN = 3;
    
    /**
     * 使用库点
     */
    public static final int STATE_KUDIAN_PAID = 4;
    
    public static final int STATE_FINAL = 5;
    
    public static final int STATE_DONE = 100;
    
    
    /**
     * paidAmount and totalAmount come straight from init and are compared as given.
     */
    private long paidAmount;
    
    private long totalAmount;
    
    /**
     * voucherAmount and kudianAmount keep the converted amount of the last non-null selection;
     * passing null to the setters does not reset them.
     */
    private long voucherAmount;
    
    private long kudianAmount;
    
    private List<VoucherInfo> vouchers;
    
    private List<PayInfo> kudians;
    
    private VoucherInfo selectedVoucher;
    
    private PayInfo selectedKudian;
    
    /**
     * loaded being true or enabled being false turns off canUseVoucher, hasVouchers and
     * hasKudians.
     */
    private boolean loaded;
    
    private boolean enabled;
    
    private boolean used;
    
    /**
     * Public and settable; a value outside the STATE_ constants leaves resolveStep returning
     * whatever step the last call produced.
     */
    public int state = 0;

    private String message;

    public static final int STEP_INIT = 0;
    
    public static final int STEP_VOUCHER = 1;
    
    public static final int STEP_VOUCHER_REMAINING = 2;
    public static final int STEP_VOUCHER_DONE = 3;
    public static final int STEP_VOUCHER_PARTIAL = 4;
    
    public static final int STEP_KUDIAN = 5;
    
    public static final int STEP_KUDIAN_DONE = 6;
    public static final int STEP_KUDIAN_PARTIAL = 7;
    
    public static final int STEP_FINAL = 8;
    public static final int STEP_COMPLETE = 100;
    /**
     * Static, so every resolveStep call of any instance writes it and isStepFinal reads it.
     */
    public static int currentStep = 0;
    class EmptyState {
        
    }
    
    /**
     * Does not reset the state, the selections or their amounts. It only jumps to STATE_DONE when
     * the calculator is disabled with a positive paid amount, the same condition
     * hasPaidWithoutEnabled checks.
     */
    public void init(long paidAmount, long totalAmount, List<VoucherInfo> vouchers,  boolean loaded, boolean enabled, List<PayInfo> kudians) {
        this.paidAmount = paidAmount;
        this.totalAmount = totalAmount;
        this.vouchers = vouchers;
        this.kudians = kudians;
        this.loaded = loaded;
        this.enabled = enabled;
        if (!enabled && paidAmount > 0) {
            setState(STATE_DONE);
        }
    }
    
    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public long getTotalAmount() {
        return totalAmount;
    }
    
    public boolean isPaidEnough() {
        return paidAmount >= totalAmount;
    }
    
    private boolean hasPaidAmount() {
        return paidAmount > 0;
    }
    
    /**
     * Returns zero when either the paid amount or the total is zero, without resolving the step;
     * otherwise the step picks the figure. Example: STATE_KUDIAN with a total of 1000 and a
     * voucherAmount of 300 gives 700, and STATE_FINAL with a kudianAmount of 400 gives 600.
     * Calling this also updates the static currentStep.
     */
    public long getPayableAmount() {
        if (paidAmount == 0 || totalAmount == 0) {
            return 0;
        }
        switch (resolveStep()) {
            case STEP_INIT:
                return 0;
            case STEP_VOUCHER:
                return totalAmount;
            case STEP_VOUCHER_REMAINING:
                return paidAmount;
            case STEP_VOUCHER_DONE:
                return 0;
            case STEP_VOUCHER_PARTIAL:
                return 0;
            case STEP_KUDIAN:
                return totalAmount - voucherAmount;
            case STEP_KUDIAN_DONE:
                return 0;
            case STEP_KUDIAN_PARTIAL:
                return 0;
            case STEP_FINAL:
                return totalAmount - kudianAmount;
            default:
                return 0;
        }
    }
    
    public String getPayableText() {
        return AmountUtils.formatCentDisplay(getPayableAmount());
    }

    /**
     * Clamped at zero: a total of 1000 with 600 paid gives 400, and with 1200 paid gives 0.
     * getShortfall and getShortfallAmount compute the same value.
     */
    public long getRemainingAmount() {
        if (totalAmount > paidAmount) {
            return totalAmount - paidAmount;
        }
        return 0;
    }

    public String getRemainingText() {
        return AmountUtils.formatCentDisplay(getRemainingAmount());
    }

    public boolean isCoveredBy(double amount) {
        return AmountUtils.yuanToCent(amount) >= totalAmount;
    }
    
    /**
     * Compares the largest voucher, not the selected one; with no vouchers the balance is 0, so
     * the result is false unless the total is 0 or less.
     */
    public boolean isCoveredByVoucher() {
        return getVoucherBalance() >= totalAmount;
    }

    public boolean isCoveredByKudian() {
        return getKudianBalance() >= totalAmount;
    }

    private long getVoucherBalance() {
        VoucherInfo voucher = findLargestVoucher();
        if (voucher == null) {
            return 0;
        }
        return AmountUtils.yuanToCent(voucher.getAmount());
    }
    
    private long getKudianBalance() {
        PayInfo kudian = findLargestKudian();
        if (kudian == null) {
            return 0;
        }
        return AmountUtils.yuanToCent(kudian.getAmount());
    }
    
    /**
     * The strict > keeps the first of several equal largest vouchers; a null or empty list gives
     * null.
     */
    private VoucherInfo findLargestVoucher() {
        if (vouchers == null || vouchers.isEmpty()) {
            return null;
        }
        VoucherInfo selected = vouchers.get(0);
        for (VoucherInfo info : vouchers) {
            if (AmountUtils.yuanToCent(info.getAmount()) > AmountUtils.yuanToCent(selected.getAmount())) {
                selected = info;
            }
        }
        return selected;
    }
    
    private PayInfo findLargestKudian() {
        if (kudians == null || kudians.isEmpty()) {
            return null;
        }
        PayInfo selected = kudians.get(0);
        for (PayInfo info : kudians) {
            if (AmountUtils.yuanToCent(info.getAmount()) > AmountUtils.yuanToCent(selected.getAmount())) {
                selected = info;
            }
        }
        return selected;
    }

    /**
     * voucherAmount changes only for a non-null voucher, so clearing the selection keeps the
     * previous amount in the diff and payable calculations.
     */
    public void setSelectedVoucher(VoucherInfo voucher) {
        selectedVoucher = voucher;
        if (voucher != null) {
            voucherAmount = AmountUtils.yuanToCent(voucher.getAmount());
        }
    }
    
    public void setSelectedKudian(PayInfo kudian) {    
        selectedKudian = kudian;
        if (kudian != null) {
            kudianAmount = AmountUtils.yuanToCent(kudian.getAmount());
        }
    }

    public VoucherInfo getSelectedVoucher() {
        return selectedVoucher;
    }
    
    public PayInfo getSelectedKudian() {
        return selectedKudian;
    }

    public String getVoucherDiffText() {
        return AmountUtils.formatCentDisplay(getVoucherDiff());
    }

    public String getKudianDiffText() {
        return AmountUtils.formatCentDisplay(getKudianDiff());
    }

    /**
     * The amount the selected voucher leaves to pay, or 0 when it covers the total or nothing has
     * been selected. Example: a total of 1000 with a voucher of 300 gives 700, and with a voucher
     * of 1200 gives 0.
     */
    public long getVoucherDiff() {
        if (voucherAmount == 0 || totalAmount == 0) {
            return 0;
        }
        if (totalAmount > voucherAmount) {
            return totalAmount - voucherAmount;
        }
        return 0;
    }
    
    public long getKudianDiff() {
        if (kudianAmount == 0 || totalAmount == 0) {
            return 0;
        }
        if (totalAmount > kudianAmount) {
            return totalAmount - kudianAmount;
        }
        return 0;
    }

    /**
     * True only when the calculator is enabled, something is already paid, and loaded is false.
     */
    public boolean canUseVoucher() {
        return enabled && hasPaidAmount() && !loaded;
    }

    public boolean hasVouchers() {
        if (!enabled) {
            return false;
        }
        if (loaded) {
            return false;
        }
        return vouchers != null && !vouchers.isEmpty();
    }
    
    public boolean hasKudians() {
        if (!enabled) {
            return false;
        }
        if (loaded) {
            return false;
        }
        return kudians != null && !kudians.isEmpty();
    }

    /**
     * True when no voucher's converted amount exceeds paidAmount; an empty list gives true.
     */
    public boolean allVouchersCovered() {
        boolean b = false;
        for (VoucherInfo info : vouchers) {
            if (AmountUtils.yuanToCent(info.getAmount()) > paidAmount) {
                b = true;
            }
        }
        return !b;
    }
    
    public boolean allKudiansCovered() {
        boolean b = false;
        for (PayInfo info : kudians) {
            if (AmountUtils.yuanToCent(info.getAmount()) > paidAmount) {
                b = true;
            }
        }
        return !b;
    }
    /**
     * Compares the largest voucher balance with the largest kudian balance, each passed through
     * yuanToCent; equal balances give false.
     */
    public boolean isVoucherBetter() {
        return AmountUtils.yuanToCent(getVoucherBalance()) > AmountUtils.yuanToCent(getKudianBalance());
    }
    
    private boolean canUseAny() {
        return canUseVoucher() || hasVouchers() || hasKudians();
    }

    public int getState() {
        return state;
    }
    
    public void setState(int state) {
        this.state = state;
    }

    public List<VoucherInfo> getVoucherList() {
        return vouchers;
    }

    public List<PayInfo> getKudianList() {
        return kudians;
    }

    
    /**
     * STATE_VOUCHER splits on whether anything remains after paidAmount, and the two _PAID states
     * split on whether the selected item leaves a diff. Example: STATE_VOUCHER_PAID with a total
     * of 1000 and a voucherAmount of 300 gives STEP_VOUCHER_PARTIAL, and with a voucherAmount of
     * 1000 it gives STEP_VOUCHER_DONE. The result is stored in the static currentStep before it is
     * returned.
     */
    public int resolveStep() {
        if (state == STATE_NONE) {
            currentStep = STEP_INIT;
        } else if (state == STATE_VOUCHER) {
            if (getRemainingAmount() > 0) {
                currentStep = STEP_VOUCHER_REMAINING;
            } else {
                currentStep = STEP_VOUCHER;
            }
        } else if (state == STATE_VOUCHER_PAID) {
            if (getVoucherDiff() > 0) {
                currentStep = STEP_VOUCHER_PARTIAL;
            } else {
                currentStep = STEP_VOUCHER_DONE;
            }
        } else if (state == STATE_KUDIAN) {
            currentStep = STEP_KUDIAN;
        } else if (state == STATE_KUDIAN_PAID) {
            if (getKudianDiff() > 0) {
                currentStep = STEP_KUDIAN_PARTIAL;
            } else {
                currentStep = STEP_KUDIAN_DONE;
            }
        } else if (state == STATE_FINAL) {
            currentStep = STEP_FINAL;
        } else if (state == STATE_DONE) {
            currentStep = STEP_COMPLETE;
        } 
        
        return currentStep;
    }
    
    /**
     * True only when the last resolveStep call of any instance produced STEP_KUDIAN_PARTIAL.
     */
    public static boolean isStepFinal() {
        return currentStep == STEP_KUDIAN_PARTIAL;
    }
    
    public boolean canPayWithVoucherOrKudian() {
        return enabled && canUseAny();
    }
    
    /**
     * Requires positive paid and voucher amounts, with the voucher alone short of the total.
     * Example: 400 paid and a voucher of 700 against a total of 1000 give true, while a voucher of
     * 1000 gives false.
     */
    public boolean isVoucherAlmostCovering() {
        if (paidAmount <= 0 || voucherAmount <= 0 || voucherAmount >= totalAmount) {
            return false;
        }
        return (voucherAmount + paidAmount) >= totalAmount;
    }
    
    public boolean isKudianAlmostCovering() {
        if (paidAmount <= 0 || kudianAmount <= 0 || kudianAmount >= totalAmount) {
            return false;
        }
        return (kudianAmount + paidAmount) >= totalAmount;
    }
    
    /**
     * Uses the largest voucher rather than the selection, and only when neither the paid amount
     * nor that balance covers the total on its own. Example: 400 paid plus a balance of 700
     * against a total of 1000 gives true.
     */
    public boolean isVoucherCombinable() {
        if (!canUseVoucher() || !hasVouchers()) {
            return false;
        }
        long vaucherBalance = getVoucherBalance();
        if (paidAmount < totalAmount && vaucherBalance < totalAmount) {
            return paidAmount + vaucherBalance >= totalAmount;
        }
        return false;
    }
    
    /**
     * Gated by the same canUseVoucher check as vouchers, then applies the same arithmetic to the
     * largest kudian.
     */
    public boolean isKudianCombinable() {
        if (!canUseVoucher() || !hasKudians()) {
            return false;
        }
        long kudianBalance = getKudianBalance();
        if (paidAmount < totalAmount && kudianBalance < totalAmount) {
            return paidAmount + kudianBalance >= totalAmount;
        }
        return false;
    }
    
    public long getShortfall() {
        if (paidAmount >= totalAmount) {
            return 0;
        }
        return totalAmount - paidAmount;
    }
    
    public long getShortfallAmount() {
        if (paidAmount >= totalAmount) {
            return 0;
        }
        return totalAmount - paidAmount;
    }
    
    /**
     * The same condition that makes init set STATE_DONE.
     */
    public boolean hasPaidWithoutEnabled() {
        return hasPaidAmount() && !enabled;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
