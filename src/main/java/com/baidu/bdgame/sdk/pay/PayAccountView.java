/*
 * Fills the body of a PayPage in one of two modes, chosen by payController.initHandler(). When it
 * returns true, the price is fixed, and the view shows goods, price, the amount to pay and the
 * balance after paying. When it returns false, the user types an amount into moneyInput. Views are
 * bound in fillContent and fillList and then used in onContentBuilt, so those must run first; in
 * each mode only that mode's fields are set and the others stay null. The pay button leads to
 * bindViews, which checks the input and calls payMoney on the page. Typed text survives
 * orientation changes through the page's saved input.
 */
package com.baidu.bdgame.sdk.pay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;

public class PayAccountView extends PayCenterContentController {

	private TextView currentAccountView;
	private TextView balanceView;
	/**
	 * Bound only when initHandler() is true.
	 */
	private TextView needPayView, balanceAfterView;

	private Button payButton;

	/**
	 * Both bound only when initHandler() is false.
	 */
	private TextView selectTipView;
	private EditText moneyInput;
	private PayPage payController;

	public PayAccountView(ViewControllerManager viewControllerManager,
			PayPage controller) {
		super(viewControllerManager, controller);
		this.payController = controller;
	}

	@Override
	protected void fillContent(final ViewGroup rootView) {
		currentAccountView = (TextView) rootView.findViewById(ResourceHelper.getId(activity,
				"bdp_paycenter_tv_current_account"));
		balanceView = (TextView) rootView.findViewById(ResourceHelper.getId(activity,
				"bdp_paycenter_tv_kubi_balance"));
		// These views exist only in the fixed layouts PayPage picks for this mode, so they are
		// looked up only then.
		if(payController.initHandler()){
			TextView goodsNameView = (TextView) rootView.findViewById(ResourceHelper.getId(activity,
					"bdp_paycenter_tv_goods_namenumber"));
			TextView goodsAmountView = (TextView) rootView
					.findViewById(ResourceHelper.getId(activity,
							"bdp_paycenter_tv_pay_money"));
			String goodsName = String.format(ResourceUtils2.getStringByName(activity,
					"bdp_paycenter_pay_goods_name"),
					payController.getGoodsName());
			goodsNameView.setText(goodsName);
			String payAmount = String.format(ResourceUtils2.getStringByName(activity,
					"bdp_paycenter_pay_money_number"),
					payController.getPayAmountText());
			// Colors the text from index 5 to its end, leaving the first five characters of the
			// formatted string plain; a format with a different prefix length needs this offset
			// changed.
			int start = 5;
			ToastUtils.setColorSpan(goodsAmountView, payAmount, ResourceUtils2.getColorByName(activity, "bdp_color_ff3300"), start, payAmount.length());
		}
	}

	@Override
	protected void fillList(final ViewGroup rootView) {
		payButton = (Button) rootView.findViewById(ResourceHelper.getId(activity,
				"bdp_paycenter_btn_pay"));
		if(payController.initHandler()){
			needPayView = (TextView) rootView.findViewById(ResourceHelper.getId(activity,
					"bdp_paycenter_tv_need_pay_number"));
			balanceAfterView = (TextView) rootView.findViewById(ResourceHelper.getId(activity,
					"bdp_paycenter_tv_pay_after_balance"));
		}else{
			selectTipView = (TextView) rootView.findViewById(ResourceHelper.getId(activity,
					"bdp_paycenter_tv_tip_select_content"));
			moneyInput = (EditText) rootView.findViewById(ResourceHelper.getId(activity,
					"bdp_paycenter_et_money"));
		}
	}

	@Override
	protected void onContentBuilt() {
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				bindViews();
			}
		});
		updateTitle();
		addContentView();
		// Invalidates the scroll view on every global layout pass of this root, so it redraws
		// after the content changes size.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int scroovId = ResourceHelper.getId(activity,
						"bdp_paycenter_sv_content");
				ScrollView scrollView = (ScrollView)rootView.findViewById(scroovId);
				scrollView.invalidate();

			}
		});
	}

	@Override
	protected void prepareContent() {
	}

	private void bindViews() {
		if(!payController.initHandler()){
			// Empty input shows an invalid-amount tip. Non-numeric input makes parseFloat throw,
			// which clears the field and shows a numbers-only tip. For example, "12.5" parses to
			// 12.5 and is passed on unless it exceeds the balance.
			String moneyString = moneyInput.getText().toString().trim();
			if (TextUtils.isEmpty(moneyString)) {
				ToastUtils.showInvalidAmountTip(activity);
				return;
			}
	
			try {
				float money = Float.parseFloat(moneyString);
				if (payController.isAmountOverBalance(money)) {
					ToastUtils.showTip(activity, "bdp_paycenter_tip_balance_unenough");
					return;
				}
				payController.payMoney(money);
			} catch (Exception e) {
				moneyInput.setText("");
				ToastUtils.showOnlyNumberTip(activity);
			}
		}else{
			// In fixed mode 0 is sent: the listener in KubiPayChannel ignores the value when the
			// order has an amount and charges its total price.
			payController.payMoney(0);
		}
	}

	@Override
	protected int getLandscapeLayoutId() {
		return ResourceHelper.getLayout(activity,
				"bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getPortraitLayoutId() {
		//当调用接口不带入充值金额，就是选择面值支付
		String layoutName = buildContent() ? "bdp_paycenter_pay_body_bean_fix" : "bdp_paycenter_pay_body_bean_nofix";
		return ResourceHelper.getLayout(activity, layoutName);
	}

	@Override
	protected void fillFooter(ViewGroup footerView) {
	}
	
	protected boolean buildContent() {
		return payController.initHandler();
	}

	private void updateTitle() {
		String format = ResourceUtils2.getStringByName(activity,
				"bdp_paycenter_current_account");
		String text = String.format(format, payController.getAccountName());
		int start = 5;
		// The same five-character offset as in fillContent: the name part after it is colored.
		ToastUtils.setColorSpan(currentAccountView, text, ResourceUtils2.getColorByName(getContext(), "bdp_color_account_name"), start, text.length());
		// The page formats and colors the balance text for its account type.
		payController.showBalance(balanceView);
	}

	private void addContentView() {
		if(!payController.initHandler()){
			selectTipView.setText(payController.getExchangeRatioText());
			moneyInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					String text = arg0.toString().trim();
					if(TextUtils.isEmpty(text))
						return;
					// Strips one leading zero per pass; setText fires this watcher again, so "007"
					// becomes "07" and then "7".
					if (text.startsWith("0")) {
						moneyInput.setText(text.subSequence(1, text.length()));
					}
				}
			});
		}else{
			String needPayFormat = ResourceUtils2.getStringByName(activity,
					"bdp_paycenter_pay_need_pay_number");
			String needPay = String.format(needPayFormat, 
					payController.getPayAmountText(), 
					payController.getCurrencyName());
			needPayView.setText(needPay);
			if(payController.isBalanceEnough()){
				String format = ResourceUtils2.getStringByName(activity,
						"bdp_paycenter_pay_pay_after_balance");
				String text = String.format(format, 
						payController.getCurrencyName(), 
						payController.getBalanceAfterPay());
				// The highlight starts after six characters plus the currency name; for example, a
				// two-character name starts it at index 8.
				int start = 6 + payController.getCurrencyName().length();
				ToastUtils.setColorSpan(balanceAfterView, text, ResourceUtils2.getColorByName(activity, "bdp_color_ff3300"), start, text.length());
			}else{
				String text = ResourceUtils2.getStringByName(activity,
						"bdp_paycenter_unenough_pay");
				ToastUtils.setColorSpan(balanceAfterView, text, ResourceUtils2.getColorByName(activity, "bdp_color_ff3300"), 0, text.length());
				// With too little balance the click listener is removed and the button disabled,
				// so payMoney cannot be reached from this view.
				payButton.setOnClickListener(null);
				payButton.setEnabled(false);
				return;
			}		
		}	
	}

	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		if(!payController.initHandler()){
			// Free-entry mode only: the text saved on leaving the old orientation is put into the
			// new layout's field.
			moneyInput.setText(payController.getSavedInput());
		}
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		if(!payController.initHandler()){
			// Stores the typed text on the page before the old layout goes away.
			payController.setSavedInput(moneyInput.getText().toString());
		}
	}

}
