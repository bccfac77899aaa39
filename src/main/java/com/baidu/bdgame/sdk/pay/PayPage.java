/*
 * Controls the account-currency payment page. The channel sets the account type, name, order and
 * balance, and the page builds a PayAccountView for each orientation with fixed-price or
 * free-amount layouts. It answers that view's queries with formatted amounts and balance checks.
 * On first resume it checks the account and either loads content or leaves with a tip. It also
 * owns a password dialog and a balance info dialog, each created on first use, reused, and resized
 * when the orientation changes.
 */
package com.baidu.bdgame.sdk.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * 酷币支付处理(包括现金支付91豆或酷币等)
 *
 */
public class PayPage extends PayCenterViewController {

	public static final int BEAN_91_TYPE = 1;//充值账户91豆
	public static final int KU_COIN_TYPE = 2;//充值账户酷币
	
	/**
	 * 0 means unset; hasValidAccount accepts only the two constants above.
	 */
	private int accountType = 0;
	
	private String accountName;
	private PayOrder3 accountInfo;
	private PayOrder2 balance;
	
	private PayMoneyListener payListener;
	private OrientationStrategy.OrientationListener balanceCallback;

	public PayPage(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
		// Created once and handed out by getBalanceCallback, so a listener registered by a channel
		// acts on this page's info dialog.
		balanceCallback = new InfoDialogRefresher();
	}

	@Override
	protected OrientationViewController onCreateLandscapeViewController(
			ViewControllerManager viewControllerManager) {
		PayAccountView viewController = new PayAccountView(viewControllerManager, this);
		viewController.setLandscape(true);
		// initHandler reads accountInfo, so setAccountInfo must be called before either view
		// controller is created.
		viewController.setListLayoutId(ResourceHelper.getLayout(context,
				initHandler() ? "bdp_paycenter_layout_accountinfo_fix_landscape"
						: "bdp_paycenter_layout_accountinfo_nofix_landscape"));
		viewController.setContentLayoutId(ResourceHelper.getLayout(context, 
				initHandler() ? "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix"));
		return viewController;
	}

	@Override
	protected OrientationViewController onCreatePortraitViewController(
			ViewControllerManager viewControllerManager) {
		PayAccountView viewController = new PayAccountView(viewControllerManager, this);
		viewController.setLandscape(false);
		viewController.setListLayoutId(ResourceHelper.getLayout(context,
				initHandler() ? "bdp_paycenter_layout_accountinfo_fix"
						: "bdp_paycenter_layout_accountinfo_nofix"));
		viewController.setContentLayoutId(ResourceHelper.getLayout(context, 
				initHandler() ? "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix"));
		return viewController;
	}
	
	@Override
	protected void onResume(boolean isNew, Bundle savedInstanceState) {
		super.onResume(isNew, savedInstanceState);
		// Only a fresh entry is validated; a page resumed from the stack skips the check.
		if(isNew){
			validateOrExit();
		}
	}

	@Override
	protected void onLoadContent() {
		// No data is fetched; the content is built from the fields set by the channel.
		onDataLoaded(null);
	}

	private void validateOrExit() {
		if (!hasValidAccount()) {
			ToastUtils.showUnorderedTip(getActivity());
			// Leaves the page via back press when the type is unset or no order was given.
			getViewControllerManager().onBackPressed();
			return;
		}
		onLoadContent();
	}

	public void setAccountType(int accountType){
		this.accountType = accountType;
	}
	
	private boolean hasValidAccount() {
		return (accountType == BEAN_91_TYPE || accountType == KU_COIN_TYPE) && (this.accountInfo != null);
	}
	
	public void setAccountName(String name){
		this.accountName = name;
	}
	
	public String getAccountName(){
		return this.accountName;
	}
	
	public void setAccountInfo(PayOrder3 order){
		this.accountInfo = order;
	}
		
	public void setBalance(PayOrder2 balance){
		this.balance = balance;
	}
	
	/**
	 * 按指定金额支付时的回调
	 */
	public void setPayMoneyListener(PayMoneyListener listener) {
		this.payListener = listener;
	}

	public void payMoney(float money) {
		if(payListener != null){
			// Converts the amount to cents by multiplying by 100 and truncating, for example 12.5
			// gives 1250; the call is dropped if no listener is set.
			payListener.onPayMoney((long)(money*100));
		}
	}
	
	public boolean initHandler(){
		// Needs accountInfo set beforehand; it decides between the fixed-price and free-amount
		// modes.
		return accountInfo.hasAmount();
	}
	
	public String getGoodsName() {
		return accountInfo.getProductName();
	}
	
	public String getPayAmountText(){
		return AmountUtils.formatCentDisplay(accountInfo.getTotalPriceCent());
	}
	
	public String getCurrencyName(){
		switch (accountType) {
		case BEAN_91_TYPE:
			return ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_91_bean");
		case KU_COIN_TYPE:
			return ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_ku_coin");
		default:
			// An unset type gives an empty currency name, so formats using it show nothing in that
			// place.
			return "";
		}
	}
	
	/**
	 * 获取具体支付方式下的兑换比例提示语，例如：1K币兑换X游币
	 */
	public String getExchangeRatioText(){
		String format = ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_exchange_ratio_unit");
		// The format receives, in order, the currency name, the order's ratio and the product
		// name.
		return String.format(format, getCurrencyName(), accountInfo.getRatio(), accountInfo.getProductName());
	}
	
	public void showBalance(TextView tv){
		String balanceText = null;
		int start = 0;
		switch (accountType) {
		case BEAN_91_TYPE:
			balanceText = String.format(ResourceUtils2.getStringByName(getContext(), 
					"bdp_paycenter_91bean_balance"), 
					getBalanceText());
			// Each type has its own colored-span offset; with an unset type no text is written and
			// the view keeps its old content.
			start = 6;
			break;
		case KU_COIN_TYPE:
			balanceText = String.format(ResourceUtils2.getStringByName(getContext(), 
					"bdp_paycenter_kucoin_balance"), 
					getBalanceText());
			start = 5;
			break;
		default:
			break;
		}
		if(balanceText != null){
			ToastUtils.setColorSpan(tv, balanceText, ResourceUtils2.getColorByName(getContext(), "bdp_color_account_balance"), start, balanceText.length());
		}
	}
	
	public String getBalanceText(){
		return AmountUtils.formatCentDisplay(AmountUtils.calculateCents(balance));
	}
	
	public boolean isBalanceEnough(){
		return AmountUtils.hasEnough(balance, accountInfo.getTotalPriceCent());
	}
	
	public String getBalanceAfterPay(){
		return AmountUtils.formatCent(AmountUtils.remainingCents(balance, accountInfo.getTotalPriceCent()));
	}
	
	public boolean isAmountOverBalance(float amount){
		// The amount is converted with floatToCent and compared to the balance in cents; an amount
		// equal to the balance is allowed.
		return AmountUtils.floatToCent(amount) > AmountUtils.calculateCents(balance);
	}
	
	private String savedInput;
	public String getSavedInput() {
		return savedInput;
	}
	
	public void setSavedInput(String savedInput) {
		this.savedInput = savedInput;
	}
	
	
	private PwdVerifyDialog verifyDialog;
	private PasswordListener pwdListener;
	
	/**
	 * 支付密码回调
	 */
	public void setPwdListener(PasswordListener listener) {
		this.pwdListener = listener;
	}
	
	
	public void showVerifyDialog(){
		// The listener and currency text are applied only when the dialog is first built, so
		// setPwdListener must be called before the first showVerifyDialog.
		if(verifyDialog == null){
			verifyDialog = new PwdVerifyDialog(getActivity());
			verifyDialog.setListener(pwdListener);
			verifyDialog.setAmountText(getCurrencyName());
		}
		verifyDialog.show();
	}
	
	public void restoreVerifyDialog(){
		if(verifyDialog != null){
			verifyDialog.restoreInput();
		}
	}
	
	public void showForgotPwd(){
		if(verifyDialog != null){
			// Reveals the forgot-password link on an existing dialog; before the first show this
			// call does nothing.
			verifyDialog.initWindow();
		}
	}
	
	public void dismissVerifyDialog() {
		if(verifyDialog != null) {
			verifyDialog.dismiss();
		}
	}
	
	
	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		// The width is reapplied only while the dialog is visible.
		if(verifyDialog != null && verifyDialog.isShowing()){
			verifyDialog.applyDialogWidth();
		}
	}
	
	private BalanceCanPayDialog infoDialog2;
	
	public void showInfoDialog(String title, String message) {
		if (null == infoDialog2) {
			infoDialog2 = new BalanceCanPayDialog(getActivity());
		}
		// Texts are replaced on every call, so the reused dialog always shows the latest title and
		// message.
		infoDialog2.setTexts(title, message);
		infoDialog2.show();
	}
	
	public void dismissInfoDialog2() {
		if(infoDialog2 != null) {
			infoDialog2.dismiss();
		}
	}
	
	public OrientationStrategy.OrientationListener getBalanceCallback() {
		return balanceCallback;
	}
	
	/**
	 * An inner class, so it reads the enclosing page's current info dialog each time the
	 * orientation changes.
	 */
	class InfoDialogRefresher implements OrientationStrategy.OrientationListener {
		private InfoDialogRefresher() {
		}

		@Override
		public void onOrientationChanged() {
			if (null == infoDialog2 || !infoDialog2.isShowing()) {
				return;
			}
			infoDialog2.applyDialogWidth();
		}
	}
}
