/*
 * Drives a payment-center screen and holds its order, wallet, user and config data, which setters
 * fill and the text getters turn into display strings. On the first resume it creates the voucher
 * controller, the channel presenter and the notice loader, and starts loading channels and
 * notices. On later resumes it releases the current flow and retries. In pay mode 4 it blocks
 * payment behind a password dialog, whose outcome goes to one stored callback. It also passes
 * orientation changes to registered listeners and to the dialog.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.ArrayList;
import java.util.List;

public class PayCenterPresenter extends PayCenterViewController implements OrientationStrategy {
	public static final int ACTION_RETRY = 0x270E;
	public static final int ACTION_FINISH = 0x270F;
	/**
	 * onResume passes ACTION_RETRY to performOperation when the page is resumed without building a
	 * new view controller.
	 */
	public static final int ACTION_SHOW_PAY = 0x2710;
	public static final int ACTION_SHOW_ACCOUNT = 0x2711;

	private PayOrder3 account; // 商品信息
	private LabelValue2 payConfig; // 支付配置信息
	private ActionBundle payChannel; // 默认支付渠道
	private ActionBundle bankInfo;
	private UserInfo userInfo; // 用户信息
	private PayOrder2 wallet; // 零钱包
	private boolean pendingPay = false;

	private ViewControllerManager viewControllerManager;
	private int payMode = 1; // 默认公共流程
	private PayFlowManager payFlowCenter; // 处理不同流程的控制中心
	private PayVoucherController payHelper; // 支付流程中控
	private PayChannelPresenter paySession; // 获取支付渠道
	private NoticeLoader payTimer; // 获取相关通知

	/**
	 * 当横竖屏发生变更时，通知已注册的监听者进行刷新
	 */
	private List<OrientationListener> orientationListeners;

	public PayCenterPresenter(ViewControllerManager manager) {
		super(manager);
		viewControllerManager = manager;
	}

	@Override
	protected OrientationViewController onCreateLandscapeViewController(
			ViewControllerManager manager) {
		// The layout depends on isAccountFixed at the moment this runs, so the order must be set
		// through setAccount before the view controller is built to get the fixed layout.
		// Landscape pages use pay type 3; portrait pages use pay type 2.
		PayCenterHomePage paycenterHomePage = new PayCenterHomePage(manager,
				this);
		paycenterHomePage.setLandscape(true);
		paycenterHomePage.setContentLayoutId(ResourceHelper.getLayoutId(getContext(),
				isAccountFixed() ? "bdp_paycenter_layout_accountinfo_fix_landscape"
						: "bdp_paycenter_layout_accountinfo_nofix_landscape"));
		paycenterHomePage.setListLayoutId(ResourceHelper.getLayoutId(getContext(),
				"bdp_paycenter_paymode_layout_first"));
		paycenterHomePage.setPayType(3);

		return paycenterHomePage;
	}

	@Override
	protected OrientationViewController onCreatePortraitViewController(
			ViewControllerManager manager) {
		// The portrait page mirrors the landscape builder, with the landscape flag false, the
		// non-landscape layout names and pay type 2.
		PayCenterHomePage paycenterHomePage = new PayCenterHomePage(manager,
				this);
		paycenterHomePage.setLandscape(false);
		paycenterHomePage.setContentLayoutId(ResourceHelper.getLayoutId(getContext(),
				isAccountFixed() ? "bdp_paycenter_layout_accountinfo_fix"
						: "bdp_paycenter_layout_accountinfo_nofix"));
		paycenterHomePage.setListLayoutId(ResourceHelper.getLayoutId(getContext(),
				"bdp_paycenter_paymode_layout_first"));
		paycenterHomePage.setPayType(2);

		return paycenterHomePage;
	}

	@Override
	protected void onResume(boolean createViewController, Bundle savedInstance) {
		super.onResume(createViewController, savedInstance);
		
		// A true flag means a first display: it logs an event, then creates the helpers that
		// launchPay, getPayTime and onDestory use later. A false flag means a return to an
		// existing page, so any running flow is released before the retry action runs.
		if (createViewController) {
			RecordManager.report(getContext(), LogTag.newTag(19));
			payHelper = new PayVoucherController(this, viewControllerManager); // 初始化支付接口
			paySession = new PayChannelPresenter(this); // 初始化支付渠道
			paySession.loadChannels();
			payTimer = new NoticeLoader(this); // 初始化信息接口
			payTimer.loadNotices();
		} else {
			if (payFlowCenter != null) {
				payFlowCenter.releaseFlow();
			}
			performOperation(ACTION_RETRY);
		}
	}

	public void performOperation(int operatorId) {
		onPartOperation(operatorId);
	}

	public void initHandler() {
		onLoadContent();
	}

	/**
	 * 加载内容
	 */
	@Override
	protected void onLoadContent() {
		// The flow manager is created once and linked back to this presenter. Later loads keep the
		// existing instance until onDestory resets it.
		onDataLoaded(null);

		if (payFlowCenter == null) {
			payFlowCenter = new PayFlowManager(); // 初始化流程控制中心
			payFlowCenter.setOrder(this);
		}
	}

	@Override
	protected void onDestory() {
		super.onDestory();
		// The flow manager is reset and dropped so that a later onLoadContent builds a new one.
		// paySession and payTimer are only created in onResume, so this relies on a first resume
		// having run.
		if (payFlowCenter != null) {
			Logger.verboseFor(getClass(), "onDestory mPayFlowCenter "
					+ payFlowCenter);
			payFlowCenter.reset();
			payFlowCenter = null;
		}

		account = null;
		payConfig = null;
		payChannel = null;
		userInfo = null;
		wallet = null;
		paySession.reset();
		payTimer.clear();
	}

	public void launchPay(PayChannel payInfo) {
		/** 免费百度豆不需要单独支付 */
		if (!PayChannelHelper.isFreeBaiduBean(getContext(), payInfo)) {
			payHelper.pay(payInfo);
		}
	}

	/**
	 * 重新获取支付渠道和通知
	 */
	@Override
	public void onLoadingFinished() {
		// Called when loading ends. It restarts both requests so that channels and notices are
		// refreshed together.
		paySession.loadChannels();
		payTimer.loadNotices();
	}

	public long getPayTime() {
		// The value comes from the voucher controller, so it is only available after the first
		// resume has created that controller.
		return payHelper.getCurrentAmount();
	}

	/**
	 * Tells why the channel list could not be loaded; an empty message only ends the loading.
	 */
	public void showError(String message) {
		hideLoading();
		if (!TextUtils.isEmpty(message)) {
			ToastHelper.showShortToast(getContext(), message);
		}
	}

	public boolean isAccountFixed() {
		// With no order set, the answer is false, and the builders pick the "nofix" layouts.
		return account == null ? false : account.hasAmount();
	}

	public boolean isWalletReady() {
		// This reads the wallet set through setWallet, so it expects setWallet to have been called
		// first.
		return wallet.hasAmount();
	}

	/**
	 * @return the paySession
	 */
	public PayChannelPresenter getPaySession() {
		return paySession;
	}

	/**
	 * @return the payHelper
	 */
	public PayVoucherController getPayHelper() {
		return payHelper;
	}

	/**
	 * @return the payTimer
	 */
	public NoticeLoader getPayTimer() {
		return payTimer;
	}

	public PayFlowManager getPayFlowCenter() {
		return payFlowCenter;
	}

	public ActionBundle getBankInfo() {
		return bankInfo;
	}

	public void setBankInfo(ActionBundle bankInfo) {
		this.bankInfo = bankInfo;
	}

	public String getUserName() {
		return userInfo.getMaskedName();
	}

	/**
	 * 格式化零钱包数量
	 */
	public String getWalletText() {
		// The wallet is converted to cents and then formatted. getWalletAmount returns the same
		// cents without formatting.
		return AmountUtils.formatCent(AmountUtils.calculateCents(wallet));
	}

	/**
	 * 商品名称
	 */
	public String getAccountName() {
		return account.getProductName();
	}

	/**
	 * 商品金额
	 */
	public String getAmountText() {
		long balance = getAccountAmount();
		return AmountUtils.formatCentDisplay(balance);
	}

	/**
	 * 差额
	 */
	public String getBalanceText() {
		long balance = getDiffAmount();
		return AmountUtils.formatCentDisplay(balance);
	}

	/**
	 * Math.abs keeps the shown difference non-negative whichever side is larger. For example, a
	 * remaining value of -300 cents becomes 300.
	 */
	private long getDiffAmount() {
		return Math.abs(AmountUtils.remainingCents(getWallet(),
				getAccountAmount()));
	}

	/**
	 * 商品金额
	 */
	private long getAccountAmount() {

		return account.getTotalPriceCent();
	}

	public PayOrder3 getAccount() {
		return account;
	}

	/**
	 * 兑换比例
	 */
	public String getExchangeRatioText() {
		// The format string from resources is filled with the order's ratio first and its product
		// name second, so the resource must take its placeholders in that order.
		return String.format(
				ResourceUtils2.getStringByName(getContext(),
						"bdp_paycenter_baidubean_exchange_ratio_unit"),
				account.getRatio(), account.getProductName());
	}

	/**
	 * 零钱包数量
	 */
	public long getWalletAmount() {
		return AmountUtils.calculateCents(wallet);
	}

	/**
	 * 获取零钱包
	 */
	public PayOrder2 getWallet() {
		return wallet;
	}

	public boolean isPayModeSupported() {
		// Only modes 1, 3 and 4 are supported. isCustomMode returns the opposite for every mode,
		// so mode 2 gives false here and true there.
		if ((payMode != 1)
				&& (payMode != 3)
				&& (payMode != 4)) {
			return false;
		}
		return true;
	}

	public boolean isCustomMode() {
		boolean flag = true;
		switch (payMode) {
		case 1:
			return false;
		case 3:
			return false;
		case 4:
			return false;
		default:
			return flag;
		}
	}
	
	public boolean isSpecialMode() {
		// Mode 4 is the one that ensurePwdVerified gates behind the password dialog.
		return payMode == 4;
	}

	public void setPayMode(int mode) {
		payMode = mode;
	}

	public void setPendingPay(boolean pendingPay) {
		this.pendingPay = pendingPay;
	}

	public boolean isPendingPay() {
		return pendingPay;
	}

	public void setWallet(PayOrder2 wallet) {
		this.wallet = wallet;
	}

	public void setAccount(PayOrder3 product) {
		this.account = product;
	}

	public void setPayConfig(LabelValue2 paymentConfig) {
		this.payConfig = paymentConfig;
	}

	public LabelValue2 getPayConfig() {
		return payConfig;
	}

	public void setPayChannel(ActionBundle channels) {
		this.payChannel = channels;
	}

	public ActionBundle getPayChannel() {
		return payChannel;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * 当横竖屏发生变动时
	 */
	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();

		// Listeners are called in the order they were registered. The password dialog's width is
		// then recomputed, but only while it is showing.
		if (orientationListeners != null) {
			for (OrientationListener listener : orientationListeners) {
				listener.onOrientationChanged();
			}
		}

		if (baiduBeanDialog != null && baiduBeanDialog.isShowing()) {
			baiduBeanDialog.applyDialogWidth();
		}
	}

	public void addOrientationListener(OrientationListener o) {
		// The list is created lazily, even when the listener is null. Null listeners are then
		// dropped, so the loop in onScreenOrientationChanged never sees one.
		if (orientationListeners == null) {
			orientationListeners = new ArrayList<OrientationListener>();
		}

		if (o == null) {
			return;
		}

		orientationListeners.add(o);
	}

	public void removeOrientationListener(OrientationListener o) {
		if (orientationListeners == null || o == null) {
			return;
		}

		orientationListeners.remove(o);
	}

	/**
	 * This is set to true only after the server accepts the password. The dismiss listener checks
	 * it to tell a successful close from a cancel.
	 */
	private boolean pwdVerified = false;
	private PwdVerifyDialog baiduBeanDialog;
	private ResultCallback resultCallback;
	private String findPwdUrl;

	public boolean isPwdVerified() {
		return pwdVerified;
	}

	private void dismissBaiduBeanDialog() {
		if (baiduBeanDialog != null) {
			baiduBeanDialog.dismiss();
		}
	}

	public void showBaiduBeanDialog() {
		// The dialog and its listeners are built once and reused on later calls. Each call shows
		// it again and sets the confirm text after show.
		if (baiduBeanDialog == null) {
			baiduBeanDialog = new PwdVerifyDialog(getActivity());

			baiduBeanDialog.setAmountText(ResourceUtils2
					.getStringByName(getActivity(),
							"bdp_paycenter_baidu_bean"));
			baiduBeanDialog.setListener(new PasswordListener() {
				@Override
				public void onPasswordEntered(String password) {
					verifyPassword(password);
				}

				@Override
				public void onForgotPassword() {
					WebActivity.start(getActivity(),
							ResourceUtils2.getStringByName(getContext(),
									"bdp_account_login_find_pass"), findPwdUrl);
				}
			});
			baiduBeanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal before verification, such as a cancel, reports false to the
					// stored callback.
					if (resultCallback != null && !pwdVerified) {
						resultCallback.onResult(false);
					}
				}
			});
		}

		baiduBeanDialog.show();
		baiduBeanDialog.setConfirmText(getActivity().getString(
				ResourceHelper.getStringId(getActivity(), "bdp_ok")));
		
		// The find-password link is fetched only while it is still empty, so one successful fetch
		// is reused by every later show.
		if (TextUtils.isEmpty(findPwdUrl)) {
			requestFindPwdUrl();
		}
	}
	
	private void requestFindPwdUrl() {
		RequestCallback<String> findPwdCallback = new RequestCallback<String>() {

			@Override
			public void onCallback(int resultCode, String resultDesc, String data) {
				Logger.verboseFor(getClass(), "getFindPwdUrl BaiduBean resultCode:"
						+ resultCode + ", url :" + data);
				// Only result code 0 stores the URL. The dialog window is then initialized again
				// so it can use the newly stored link.
				if (resultCode == 0) {
					findPwdUrl = data;
					baiduBeanDialog.initWindow();
				}
			}
		};
		
		SdkApi.requestStringResult(getContext(), 0, findPwdCallback);
	}

	/**
	 * 校验百度豆支付密码
	 * @param pwd 密码
	 */
	private void verifyPassword(String pwd) {
		showPayLoading();
		// The return value tells whether the request could be started. When it is false no
		// callback will come, so the loading indicator is hidden here instead.
		boolean isSuccess = SdkApi.unbindAccount(getActivity(), pwd,
				new RequestCallback<Void>() {

					@Override
					public void onCallback(int resultCode, String resultDesc, Void data) {
						hideLoading();

						if (resultCode == 0) {
							// The flag is set before the dialog is dismissed. This stops the
							// dismiss listener from also reporting false for a successful check.
							pwdVerified = true;
							if (resultCallback != null) {
								resultCallback.onResult(true);
							}
							// Only a verified password closes the dialog; on failure it stays open
							// so the user can try again.
							dismissBaiduBeanDialog();
						} else {
							// On failure the dialog is shown again. A non-error code means a wrong
							// password; any other code is treated as a network failure, and the
							// typed input is restored.
							showBaiduBeanDialog();
							if (ResultCodeUtils.isNotErrorCode(resultCode)) {
								ToastUtils.showTip(getContext(),
										"bdp_paycenter_tips_pwd_error");
							} else {
								baiduBeanDialog.restoreInput();
								ToastUtils.showNetworkErrorTip(getContext());
							}
						}

					}
				});

		if (!isSuccess) {
			hideLoading();
			ToastUtils.showRequestFailTip(getContext());
		}
	}

	/**
	 * Returns true when payment may go on now. In mode 4 without verification it returns false and
	 * shows the dialog. The answer then arrives through the listener, and a success switches the
	 * mode to 1. For example: mode 4, unverified → false; after a correct password the mode
	 * becomes 1 and the listener gets true.
	 */
	public boolean ensurePwdVerified(final StateListener listener) {
		if (isPwdVerified()) {
			return true;
		}

		if (isSpecialMode()) {
			setResultCallback(new ResultCallback() {
				@Override
				public void onResult(boolean result) {
					if (result) {
						setPayMode(1);
					}
					if (listener != null) {
						listener.onStateChanged(result);
					}
				}
			});
			showBaiduBeanDialog();
			return false;
		}
		return true;
	}

	/**
	 * Only one callback is kept. Each call replaces the last one, including the one set by
	 * ensurePwdVerified.
	 */
	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public interface ResultCallback {
		public void onResult(boolean result);
	}

	public interface OrientationListener {
		public void onOrientationChanged();
	}
}
