/*
 * Shows bean, voucher and kudian rows with check boxes and keeps the chosen mix in the shared
 * calculator as a state number: 0 none, 1 bean, 2 voucher, 3 bean and voucher, 4 kudian, 5 bean
 * and kudian. refreshState asks the calculator for a step from 1 to 8, applies the matching
 * checks, backgrounds and footer, and reports the step to PayModeCallback. Check box and click
 * events set the state and then call refreshState. The constructor has to inflate, find views and
 * create pickers, fill the pickers, and only then resolve the starting state.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayMethodView extends LinearLayout
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Passed in from the container's controller. It holds the state number, the selected voucher
	 * and kudian, and every amount shown here.
	 */
	private PayAmountCalculator payState;
	/**
	 * May be null, and every use checks it first.
	 */
	public PayModeCallback modeCallback;

	private View beanLayout;
	private CheckBox beanCheck;
	private TextView beanContent;
	private View voucherLayout;
	private CheckBox voucherCheck;
	private View voucherView;
	private TextView voucherName;
	private ImageView voucherDrop;
	private View kudianLayout;
	private CheckBox kudianCheck;
	private View kudianView;
	private TextView kudianName;
	private ImageView kudianDrop;
	private View mergePayLayout;
	private TextView addAmountText;
	private View nonMergePayLayout;
	private Button nonMergePayButton;
	private ImageView moreDrop;

	/**
	 * Created in initViews with the total amount. Its listener writes each new selection back into
	 * payState.
	 */
	private VoucherSelector voucherPicker;

	private KudianPopupWindow kudianPicker;

	public PayMethodView(Context context, PayAmountCalculator payState, PayModeCallback l) {
		super(context);

		this.payState = payState;
		modeCallback = l;

		// load layout
		addView(LayoutInflater.from(context).inflate(ResourceUtils
				.getLayoutByName(context, "bdp_paycenter_view_fix_account"), null),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// initViews must run first because it creates the pickers that initSelections fills.
		// initPayState runs last so the starting state is resolved after the pickers have set the
		// default selections.
		initViews();
		initSelections();
		initPayState();
	}

	private void initViews() {
		// initialize views
		beanLayout = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_baidu_bean_layout"));
		beanLayout.setOnClickListener(this);
		beanCheck = (CheckBox) findViewById(ResourceUtils
				.getIdByName(getContext(), "bdp_baidu_bean_check"));
		beanCheck.setOnCheckedChangeListener(this);
		beanContent = (TextView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_baidu_bean_content"));
		kudianLayout = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_kudian_layout"));
		kudianLayout.setOnClickListener(this);
		kudianCheck = (CheckBox) findViewById(ResourceUtils
				.getIdByName(getContext(), "bdp_kudian_check"));
		kudianCheck.setOnCheckedChangeListener(this);
		kudianView = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_kudian"));
		kudianView.setOnClickListener(this);
		kudianName = (TextView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_kudian_name"));
		kudianDrop = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_kudian_drop"));
		kudianDrop.setOnClickListener(this);
		voucherLayout = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_voucher_layout"));
		voucherLayout.setOnClickListener(this);
		voucherCheck = (CheckBox) findViewById(ResourceUtils
				.getIdByName(getContext(), "bdp_voucher_check"));
		voucherCheck.setOnCheckedChangeListener(this);
		voucherView = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_voucher"));
		voucherView.setOnClickListener(this);
		voucherName = (TextView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_voucher_name"));
		voucherDrop = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_voucher_drop"));
		voucherDrop.setOnClickListener(this);
		mergePayLayout = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_merge_pay_layout"));
		addAmountText = (TextView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_add_amount"));
		nonMergePayLayout = (View) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_non_merge_pay_layout"));
		nonMergePayLayout.setOnClickListener(this);
		nonMergePayButton = (Button) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_non_merge_pay"));
		nonMergePayButton.setOnClickListener(this);
		moreDrop = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(),
				"bdp_more_payment_drop"));
		moreDrop.setOnClickListener(this);

		voucherPicker = new VoucherSelector(getContext(), payState.getTotalAmount());
		voucherPicker.setListener(new VoucherSelector.OnVoucherSelectedListener() {

			@Override
			public void onVoucherSelected(VoucherInfo voucher) {
				// Compares by reference. Picking the voucher that is already selected only resets
				// the arrow.
				if (voucher == payState.getSelectedVoucher()) {
					// no change
					updateVoucherDrop(false);
					return;
				}
				payState.setSelectedVoucher(voucher);
				// A new voucher joins bean (state 3) only when bean is checked and
				// isVoucherAlmostCovering holds. Otherwise the voucher is used alone (state 2).
				if (beanCheck.isChecked() && payState.isVoucherAlmostCovering()) {
					selectBeanAndVoucher();
				} else {
					selectVoucherOnly();
				}
				updateVoucherDrop(false);
			}
		});

		kudianPicker = new KudianPopupWindow(getContext(), payState.getTotalAmount());
		kudianPicker.setSelectionListener(new KudianPopupWindow.SelectionListener() {

			@Override
			public void onKudianChosen(PayInfo kudian) {
				// Picking the same kudian object again changes nothing but the arrow.
				if (kudian == payState.getSelectedKudian()) {
					// no change
					updateKudianDrop(false);
					return;
				}
				payState.setSelectedKudian(kudian);
				// Same rule for kudian: state 5 with bean, otherwise state 4 alone.
				if (beanCheck.isChecked() && payState.isKudianAlmostCovering()) {
					selectBeanAndKudian();
				} else {
					selectKudianOnly();
				}
				updateKudianDrop(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// preventing click too quickly
		if (!ClickThrottle.passesThrottle()) {
			return;
		}

		// Toggling a row's box fires onCheckedChanged, which updates the state and the layout.
		if (v == beanLayout) {
			beanCheck.toggle();
		}

		else if (v == voucherLayout) {
			voucherCheck.toggle();
		}

		else if (v == kudianLayout) {
			kudianCheck.toggle();
		}

		else if (v == nonMergePayLayout) {
			// The non-merge row clears the selection back to state 0.
			selectMode(0);
			refreshState();
		}

		else if (v == voucherView) {
			// The picker opens only when the callback exists and reports isPayEnabled false. The
			// box is checked either way, which in turn runs onCheckedChanged.
			if (modeCallback != null && !modeCallback.isPayEnabled()) {
				voucherPicker.show();
				updateVoucherDrop(true);
			}
			if (!voucherCheck.isChecked()) {
				voucherCheck.toggle();
			}
		}

		else if (v == kudianView) {
			if (modeCallback != null && !modeCallback.isPayEnabled()) {
				// Same rule as the voucher name: the picker refreshes only when paying is not
				// enabled, and the box is checked regardless.
				kudianPicker.refresh();
				updateKudianDrop(true);
			}
			if (!kudianCheck.isChecked()) {
				kudianCheck.toggle();
			}
		}

		else if (v == voucherDrop) {
			// A drop arrow acts like a tap on its row, so it toggles the box rather than opening
			// the picker.
			voucherLayout.performClick();
		}

		else if (v == kudianDrop) {
			kudianLayout.performClick();
		}

		else if (v == moreDrop) {
			// The more-payment arrow acts like a tap on the non-merge row, which clears the state
			// to 0.
			nonMergePayLayout.performClick();
		}

		else if (v == nonMergePayButton) {
			submit();
		}
	}

	/**
	 * Toggle voucher drop image
	 *
	 * @param up true to show a up drop and false otherwise
	 */
	private void updateVoucherDrop(boolean up) {
		if (up) {
			voucherDrop.setImageResource(ResourceUtils
					.getDrawableByName(getContext(), "bdp_drop_black_up"));
		} else {
			voucherDrop.setImageResource(ResourceUtils
					.getDrawableByName(getContext(), "bdp_drop_black_down"));
		}
	}

	private void updateKudianDrop(boolean up) {
		if (up) {
			kudianDrop.setImageResource(ResourceUtils
					.getDrawableByName(getContext(), "bdp_drop_black_up"));
		} else {
			kudianDrop.setImageResource(ResourceUtils
					.getDrawableByName(getContext(), "bdp_drop_black_down"));
		}
	}

	/**
	 * The apply methods' setChecked calls re-enter this handler on the same thread for boxes whose
	 * value changes. Java monitors are reentrant, so synchronized here and on refreshState does
	 * not block that.
	 */
	@Override
	public synchronized void onCheckedChanged(CompoundButton buttonView,
		boolean isChecked) {
		// prevent duplicate events
		if (checkDuplicateEvent(buttonView, isChecked)) {
			return;
		}

		/*** On check ***/
		if (isChecked) {
			if (buttonView == beanCheck) {
				// Bean alone (1) unless a checked voucher or kudian almost covers. Example:
				// voucher checked, kudian unchecked and isVoucherAlmostCovering true makes all
				// four clauses false, so the next branch picks 3.
				if (!payState.isVoucherAlmostCovering() && !payState.isKudianAlmostCovering()
						|| !voucherCheck.isChecked() && !kudianCheck.isChecked()
						|| !payState.isKudianAlmostCovering() && kudianCheck.isChecked()
						&& !voucherCheck.isChecked()
						|| !payState.isVoucherAlmostCovering() && voucherCheck.isChecked()
						&& !kudianCheck.isChecked()) {
					selectMode(1);
				} else if (voucherCheck.isChecked() && payState.isVoucherAlmostCovering()) {
					selectMode(3);
				} else if (kudianCheck.isChecked()
						&& payState.isKudianAlmostCovering()) {
					selectMode(5);
				}
			}

			else if (buttonView == voucherCheck) {
				// Checking voucher joins bean (3) only when bean is checked and the voucher almost
				// covers. Otherwise voucher is used alone (2).
				if (beanCheck.isChecked() && payState.isVoucherAlmostCovering()) {
					if (beanCheck.isChecked() && payState.isVoucherAlmostCovering()) {
						selectMode(3);
					}
				} else {
					selectMode(2);

				}
			}

			else if (buttonView == kudianCheck) {
				// Checking kudian joins bean (5) under the same rule. Otherwise kudian is used
				// alone (4).
				if (payState.isKudianAlmostCovering() && beanCheck.isChecked()) {
					if (beanCheck.isChecked() && payState.isKudianAlmostCovering()) {
						selectMode(5);
					}
				} else {
					selectMode(4);

				}
			}

			// If the callback rejects the new state, the handler returns before refreshState.
			// payState keeps the new number, but the rows, the callback and payMode are not
			// updated.
			if (modeCallback != null
					&& !modeCallback.canPayWithMode(payState.getState())) {
				return;
			}
		}

		/*** On uncheck ***/
		else {
			// Unchecking bean leaves whichever single other box is still checked. With both still
			// checked, the state is not changed here.
			if (buttonView == beanCheck) {
				if (voucherCheck.isChecked() && !kudianCheck.isChecked()) {
					selectMode(2);
				} else if (kudianCheck.isChecked()
						&& !voucherCheck.isChecked()) {
					selectMode(4);
				}
			}
			else if (buttonView == voucherCheck) {
				// Unchecking voucher while only bean stays checked falls back to bean (1).
				if (beanCheck.isChecked() && !kudianCheck.isChecked()) {
					selectMode(1);
				}
			}
			
			else if (buttonView == kudianCheck) {
				// Unchecking kudian while only bean stays checked falls back to bean (1).
				if (beanCheck.isChecked() && !voucherCheck.isChecked()) {
					selectMode(1);
				}
			}
		}

		// Covers any path that leaves every box unchecked, such as unchecking voucher when it was
		// the only one.
		if (!beanCheck.isChecked() && !voucherCheck.isChecked()
				&& !kudianCheck.isChecked()) {
			// nothing is checked
			selectMode(0);
		}

		if (beanCheck.isChecked() && voucherCheck.isChecked()
				&& payState.isVoucherAlmostCovering()) {
		}
		if (beanCheck.isChecked() && kudianCheck.isChecked()
				&& payState.isKudianAlmostCovering()) {
		}

		refreshState();
	}

	/**
	 * Apply the current pay mode to the views
	 */
	private synchronized void refreshState() {
		// Steps come from the calculator, not from the state number directly. Steps 2, 4 and 7
		// show the merge footer with the remaining amount, the other numbered steps show the
		// non-merge footer, and any other value clears all rows.
		switch (payState.resolveStep()) {
			case 1: {
				applyBeanOnly();
			}
			break;

			case 2: {
				applyBeanWithMerge();
			}
			break;

			case 3: {
				applyVoucherOnly();
			}
			break;

			case 4: {
				applyVoucherWithMerge();
			}
			break;

			case 5: {
				applyBeanAndVoucher();
			}
			break;

			case 6: {
				applyKudianOnly();
			}
			break;
			
			case 7: {
				applyKudianWithMerge();
			}
			break;

			case 8: {
				applyBeanAndKudianOnly();
			}
			break;

			default:
				applyNoneState();
				break;
		}

		// After the layout is applied, the step is reported, the state number is recorded in
		// payMode, and the bean amount is redrawn.
		notifyModeChanged();
		// This local canPayWithMode only stores the value in payMode. It is not the callback's
		// check.
		canPayWithMode(payState.getState());
		updateAmountText();
	}

	/**
	 * nothing selected
	 */
	private void applyNoneState() {
		beanCheck.setChecked(false);
		voucherCheck.setChecked(false);
		kudianCheck.setChecked(false);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		// Both footers are hidden, so neither pay control is reachable in this state.
		mergePayLayout.setVisibility(View.GONE);
		nonMergePayLayout.setVisibility(View.GONE);
	}

	/**
	 * only bean is used
	 */
	private void applyBeanOnly() {
		beanCheck.setChecked(true);
		voucherCheck.setChecked(false);
		kudianCheck.setChecked(false);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		nonMergePayLayout.setVisibility(View.VISIBLE);
		mergePayLayout.setVisibility(View.GONE);
	}

	/**
	 * bean is checked, merged pay layout is shown
	 */
	private void applyBeanWithMerge() {
		beanCheck.setChecked(true);
		voucherCheck.setChecked(false);
		kudianCheck.setChecked(false);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		mergePayLayout.setVisibility(View.VISIBLE);
		// Called after the merge footer is made visible. For step 2 it fills in the remaining
		// amount.
		updateAddAmountText();
		nonMergePayLayout.setVisibility(View.GONE);
	}

	/**
	 * only voucher is used
	 */
	private void applyVoucherOnly() {
		beanCheck.setChecked(false);
		voucherCheck.setChecked(true);
		kudianCheck.setChecked(false);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		nonMergePayLayout.setVisibility(View.VISIBLE);
		mergePayLayout.setVisibility(View.GONE);
	}

	/**
	 * only kudian is used
	 */
	private void applyKudianOnly() {
		beanCheck.setChecked(false);
		voucherCheck.setChecked(false);
		kudianCheck.setChecked(true);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		nonMergePayLayout.setVisibility(View.VISIBLE);
		mergePayLayout.setVisibility(View.GONE);
	}

	/**
	 * voucher is checked, merged pay layout is shown while bean is not checked
	 */
	private void applyVoucherWithMerge() {
		beanCheck.setChecked(false);
		voucherCheck.setChecked(true);
		kudianCheck.setChecked(false);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		nonMergePayLayout.setVisibility(View.GONE);
		mergePayLayout.setVisibility(View.VISIBLE);
		// For step 4 this shows the voucher difference.
		updateAddAmountText();
	}

	
	/**
	 * kudian is checked, merged pay layout is shown while bean is not checked
	 */
	private void applyKudianWithMerge() {
		beanCheck.setChecked(false);
		voucherCheck.setChecked(false);
		kudianCheck.setChecked(true);
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		nonMergePayLayout.setVisibility(View.GONE);
		mergePayLayout.setVisibility(View.VISIBLE);
		// For step 7 this shows the kudian difference.
		updateAddAmountText();
	}
	
	/**
	 * bean and voucher are checked
	 */
	private void applyBeanAndVoucher() {
		beanCheck.setChecked(true);
		voucherCheck.setChecked(true);
		kudianCheck.setChecked(false);
		// Unlike applyBeanOnly, the voucher row gets bg2 here and the bean row keeps bg1.
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		nonMergePayLayout.setVisibility(View.VISIBLE);
		mergePayLayout.setVisibility(View.GONE);
	}
	
	/**
	 * only bean and kudian are checked
	 */
	private void applyBeanAndKudianOnly() {
		beanCheck.setChecked(true);
		voucherCheck.setChecked(false);
		kudianCheck.setChecked(true);
		// The kudian row gets bg2 here and the bean row keeps bg1.
		beanLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		voucherLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg1"));
		kudianLayout.setBackgroundResource(
				ResourceUtils.getDrawableByName(getContext(), "bdp_paycenter_coupon_bg2"));
		nonMergePayLayout.setVisibility(View.VISIBLE);
		mergePayLayout.setVisibility(View.GONE);
	}

	/**
	 * Determine the initial pay mode from the available bean, vouchers and kudians
	 */
	private void resolvePayMode() {
		// Without a callback the state is left as it is and isUsed is not set.
		if (modeCallback == null) return;

		// Once setUsed has run below, a rebuilt view keeps the earlier state instead of choosing
		// again.
		if (payState.isUsed()) {
			payState.setState(payState.getState());
		} else {
			// isPayEnabled from the callback forces state 0 before any availability test.
			if (modeCallback.isPayEnabled()) {
				payState.setState(0);
			} else if (payState.canUseVoucher() && !payState.hasVouchers()
					&& !payState.hasKudians()) {
				payState.setState(1);
			} else if (!payState.canUseVoucher() && payState.hasVouchers()
					&& !payState.hasKudians()) {
				payState.setState(2);
			} else if (!payState.canUseVoucher() && !payState.hasVouchers()
					&& payState.hasKudians()) {
				payState.setState(4);
			} else if (payState.canUseVoucher() && payState.hasVouchers()
					&& !payState.hasKudians()) {
				// bean and vouchers, no kudian
				if (payState.isPaidEnough()) {
					payState.setState(1);
				} else if (payState.isCoveredByVoucher()) {
					payState.setState(2);
				} else if (payState.isVoucherCombinable()) {
					payState.setState(3);
				} else if (payState.allVouchersCovered()) {
					payState.setState(1);
				} else {
					// No earlier case fits, so the picker's best voucher is selected and used
					// alone.
					voucherPicker.selectBest();
					payState.setState(2);
				}
			} else if (payState.canUseVoucher() && !payState.hasVouchers()
					&& payState.hasKudians()) {
				// bean and kudians, no voucher
				if (payState.isPaidEnough()) {
					payState.setState(1);
				} else if (payState.isCoveredByKudian()) {
					payState.setState(4);
				} else if (payState.isKudianCombinable()) {
					payState.setState(5);
				} else if (payState.allKudiansCovered()) {
					payState.setState(1);
				} else {
					kudianPicker.selectCurrent();
					payState.setState(4);
				}
			} else if (!payState.canUseVoucher() && payState.hasVouchers()
					&& payState.hasKudians()) {
				// vouchers and kudians, no bean
				if (payState.isCoveredByKudian()) {
					payState.setState(4);
				} else if (payState.isCoveredByVoucher()) {
					payState.setState(2);
				} else if (payState.isVoucherBetter()) {
					voucherPicker.selectBest();
					payState.setState(2);
				} else {
					kudianPicker.selectCurrent();
					payState.setState(4);
				}
			} else if (payState.canUseVoucher() && payState.hasVouchers()
					&& payState.hasKudians()) {
				// bean, vouchers and kudians are all available
				if (payState.isPaidEnough()) {
					payState.setState(1);
				} else if (payState.isCoveredByKudian()) {
					payState.setState(4);
				} else if (payState.isCoveredByVoucher()) {
					payState.setState(2);
				} else if (payState.isKudianCombinable()) {
					payState.setState(5);
				} else if (payState.isVoucherCombinable()) {
					payState.setState(3);
				} else if (payState.allKudiansCovered()
						&& payState.allVouchersCovered()) {
					payState.setState(1);
				} else if (!payState.allKudiansCovered()
						&& !payState.isVoucherBetter()) {
					kudianPicker.selectCurrent();
					payState.setState(4);
				} else if (!payState.allVouchersCovered()
						&& payState.isVoucherBetter()) {
					voucherPicker.selectBest();
					payState.setState(2);
				} else {
					payState.setState(1);
				}
			} else {
				payState.setState(0);
			}
			payState.setUsed(true);
		}
	}

	/**
	 * Init payment state
	 */
	private void initPayState() {
		// initialize pay mode
		resolvePayMode();

		// remember current pay mode
		refreshKudianDrop();

		// update layout visibility
		updateVisibility();
	}

	/**
	 * Refresh selections, dismiss open pickers and update the layout
	 */
	public void isPayEnabled() {
		// Called by the container's showPayPage. It rebinds the voucher picker and the remaining
		// text, closes open pickers, then reapplies row visibility and the current state.
		refreshSelections();
		if (voucherPicker != null && voucherPicker.isShowing()) {
			voucherPicker.dismiss();
		}
		if (kudianPicker != null && kudianPicker.isShowing()) {
			kudianPicker.dismiss();
		}
		updateVisibility();
	}

	/**
	 * Dismiss all pickers
	 */
	public void cancelPickers() {
		if (voucherPicker != null && voucherPicker.isShowing()) {
			voucherPicker.dismiss();
		}
		if (kudianPicker != null && kudianPicker.isShowing()) {
			kudianPicker.dismiss();
		}

	}

	/**
	 * Update visibility by data
	 */
	public void updateVisibility() {
		// The bean row follows canUseVoucher. The voucher and kudian rows are shown only when the
		// calculator has any items of that kind.
		if (payState.canUseVoucher()) {
			beanLayout.setVisibility(View.VISIBLE);
		} else {
			// bean not available
			beanLayout.setVisibility(View.GONE);
		}

		if (payState.hasVouchers()) {
			voucherLayout.setVisibility(View.VISIBLE);
		} else {
			voucherLayout.setVisibility(View.GONE);
		}

		if (payState.hasKudians()) {
			kudianLayout.setVisibility(View.VISIBLE);
		} else {
			kudianLayout.setVisibility(View.GONE);
		}

		// Trigger a layout change
		refreshState();
	}

	/**
	 * Store the current state as the pay mode
	 */
	private void refreshKudianDrop() {
		// Called from initPayState between resolvePayMode and updateVisibility. It only copies the
		// state number into payMode.
		canPayWithMode(payState.getState());
	}

	/**
	 * Reapply the stored pay mode
	 */
	public void reapplyMode() {
		// Writes the number last recorded in payMode back into payState. It does not call
		// refreshState, so the views are not redrawn.
		selectMode(getPayMode());
	}

	/**
	 * Notify pay mode changed to callback
	 */
	public void notifyModeChanged() {
		if (modeCallback != null) {
			// Sends the step number from 1 to 8, not the state number.
			modeCallback.onPayModeChanged(payState.resolveStep());
		}
	}

	public int getPayMode() {
		return this.payMode;
	}

	public void canPayWithMode(int newPayMode) {
		this.payMode = newPayMode;
	}

	/**
	 * Only stores the state. Callers redraw through refreshState.
	 */
	private void selectMode(int mode) {
		payState.setState(mode);
	}

	private boolean checkDuplicateEvent(CompoundButton compound,
	                                    boolean checked) {
		// Example: bean true is recorded. A second bean true is dropped, but voucher true or bean
		// false passes and replaces the record.
		if (lastCompound == compound && lastChecked == checked) {
			return true;
		} else {
			lastCompound = compound;
			lastChecked = checked;
			return false;
		}
	}

	public void onPayModeChanged(int state) {
		// 9999 is the only value handled. It resizes whichever picker is showing to its anchor,
		// checking the voucher picker first.
		if(state == 9999) {
			if(payState.hasVouchers() && voucherPicker != null && voucherPicker.isShowing()) {
				voucherPicker.refreshWidth(voucherView);
			} else if(payState.hasKudians() && kudianPicker != null && kudianPicker.isShowing()) {
				kudianPicker.updatePopupWidth(kudianView);
			}
		}
	}

	/**
	 * Last event seen by checkDuplicateEvent. It is null until the first event.
	 */
	private CompoundButton lastCompound;
	private boolean lastChecked;
	/**
	 * State number recorded at init and after each refreshState. reapplyMode writes it back.
	 */
	private int payMode;

	/**
	 * Select bean only
	 *
	 */
	public void selectBeanOnly() {
		// The public selectors set the state number and redraw at once, unlike selectMode, which
		// only sets it.
		payState.setState(1);
		refreshState();
	}

	public void selectVoucherOnly() {
		payState.setState(2);
		refreshState();
	}

	public void selectKudianOnly() {
		payState.setState(4);
		refreshState();
	}

	public void selectNone() {
		payState.setState(0);
		refreshState();
	}

	public void selectBeanAndVoucher() {
		payState.setState(3);
		refreshState();
	}

	public void selectBeanAndKudian() {
		payState.setState(5);
		refreshState();
	}

	private void initSelections() {
		// Each picker is filled only when the calculator has items of that kind.
		if (payState.hasVouchers()) {
			initVoucher();
			bindVoucherPicker();
		}

		if (payState.hasKudians()) {
			initKudian();
			bindKudianPicker();
		}

		// Runs even with no lists, but it only changes the text for steps 2, 4 and 7.
		updateAddAmountText();
	}

	private void refreshSelections() {
		if (payState.hasVouchers()) {
			bindVoucherPicker();
		}

		updateAddAmountText();
	}

	private void bindVoucherPicker() {
		// Pushes the calculator's current voucher into the picker and ties the picker to the
		// voucher row and its name label.
		voucherPicker.setSelected(payState.getSelectedVoucher());
		voucherPicker.bindAnchor(voucherView, voucherName);
	}

	private void bindKudianPicker() {
		kudianPicker.setSelectedKudian(payState.getSelectedKudian());
		// Passes the kudian row and name label to the picker after setting its selection.
		kudianPicker.show(kudianView, kudianName);
	}

	private void updateAmountText() {
		if (payState.canUseVoucher()) {
			// The formatted text is coloured from index 2 to its end, so the first two characters
			// keep the default colour.
			String pay_amount = String.format(ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_pay_amount"), payState.getPayableText());
			ToastUtils.setColorSpan(beanContent, pay_amount, ResourceUtils2.getColorByName(getContext(), "bdp_color_ff3300"), 2,
					pay_amount.length());
		}
	}

	/**
	 * Update remaining amount text
	 */
	private void updateAddAmountText() {
		// Only the merge steps set this text: 2 the remaining amount, 4 the voucher difference, 7
		// the kudian difference. Any other step leaves the last text in place.
		if (payState.resolveStep() == 2) {
			addAmountText.setText(getContext().getString(
					ResourceUtils.getStringIdByName(getContext(), "bdp_paycenter_add_amount_pay"),
					payState.getRemainingText()));
		} else if (payState.resolveStep() == 4) {
			addAmountText.setText(getContext().getString(
					ResourceUtils.getStringIdByName(getContext(), "bdp_paycenter_add_amount_pay"),
					payState.getVoucherDiffText()));
		} else if (payState.resolveStep() == 7) {
			addAmountText.setText(getContext().getString(
					ResourceUtils.getStringIdByName(getContext(), "bdp_paycenter_add_amount_pay"),
					payState.getKudianDiffText()));
		}
	}

	/**
	 * Initialize vouchers
	 *
	 */
	private void initVoucher() {
		// The list and shortfall go to the picker first, so the picker's selection exists before
		// it is copied into the calculator when none is set.
		voucherPicker.setVouchers(payState.getVoucherList(), payState.getShortfall());

		if (payState.getSelectedVoucher() == null) {
			payState.setSelectedVoucher(voucherPicker.getSelected());
		}
	}

	/**
	 * Initialize kudians
	 *
	 */
	private void initKudian() {
		// Same order for kudians: fill the picker, then adopt its selection if the calculator has
		// none.
		kudianPicker.setKudians(payState.getKudianList(), payState.getShortfallAmount());

		if (payState.getSelectedKudian() == null) {
			payState.setSelectedKudian(kudianPicker.getSelectedKudian());
		}
	}

	/**
	 * Submit pay order
	 */
	private void submit() {
		if (submitListener != null) {
			// Sends the step number with both selections and the payable amount. The container
			// acts on steps 1, 3, 5, 6 and 8, the steps whose apply methods show
			// nonMergePayLayout.
			submitListener.onPaySubmit(payState.resolveStep(), payState.getSelectedVoucher(), payState.getSelectedKudian(), payState.getPayableAmount());
		}
	}

	public interface PayModeCallback {
		/**
		 * Notify mode changed to observer
		 * @param mode
		 */
		public void onPayModeChanged(int mode);

		/**
		 * Whether the given mode may be applied
		 * @param mode
		 */
		public boolean canPayWithMode(int mode);

		/**
		 * When this is true, tapping a voucher or kudian name does not open its picker, and
		 * resolvePayMode starts from state 0.
		 */
		public boolean isPayEnabled();
	}

	public interface PaySubmitListener {
		public void onPaySubmit(int mode, VoucherInfo voucher, PayInfo kudian, long amount);
	}

	/**
	 * Null until setSubmitListener is called, and submit does nothing without it.
	 */
	public PaySubmitListener submitListener;

	public void setSubmitListener(PaySubmitListener listener) {
		submitListener = listener;
	}
}
