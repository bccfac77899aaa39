package com.baidu.bdgame.sdk.pay;

import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.List;

/**
 * Base for one payment attempt; the manager fills in the setters, then calls start(), which checks
 * the channel before startPay().
 */
public abstract class PayFlow {

	/**
	 * 视图管理器
	 */
	protected ViewControllerManager viewManager;

	/**
	 * 支付订单数据
	 */
	protected PayOrder3 payConfig;
	
	/**
	 * 支付渠道列表
	 */
	protected PayChannel channelSet;
	
	protected LabelValue2 tracker;
	
	protected ActionBundle listener;
	
	protected ApiVersion extraListener;
	
	/**
	 * amount used as the paid money when useStartTime is set
	 */
	protected long startTime;
	
	/**
	 * use start time as the order money amount
	 */
	private boolean useStartTime;
	
	/**
	 * 当前支付结果流程
	 */
	protected PayResultController currentRequest;
	
	/**
	 * 支付渠道
	 */
	protected PayProduct<?> channel;
	
	protected PayFlowManager flowManager;
	
	/**
	 * 设置视图管理器
	 */
	public void setViewManager(ViewControllerManager viewManager) {
		this.viewManager = viewManager;
	}
	
	/**
	 * 获取视图管理器
	 */
	public ViewControllerManager getViewManager() {
		return viewManager;
	}
	
	/**
	 * 设置数据
	 */
	public void setPayConfig(PayOrder3 payConfig) {
		this.payConfig = payConfig;
	}

	/**
	 * 设置支付渠道列表
	 */
	public void setChannelSet(PayChannel channelSet) {
		this.channelSet = channelSet;
	}

	/**
	 * 设置追踪数据
	 */
	public void setTracker(LabelValue2 tracker) {
		this.tracker = tracker;
	}

	public void setListener(ActionBundle listener) {
		this.listener = listener;
	}

	public void setExtraListener(ApiVersion listener) {
		this.extraListener = listener;
	}

	/**
	 * set start time
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * set use start time as the order money amount
	 */
	public void setUseStartTime(boolean useStartTime) {
		this.useStartTime = useStartTime;
	}

	/**
	 * get use start time as the order money amount
	 */
	protected boolean isUseStartTime() {
		return useStartTime;
	}

	/**
	 * 设置支付金额
	 */
	protected void commitStartTime() {
		// The paid amount is either the caller's startTime value or the full order price in cents.
		if (isUseStartTime()) {
			payConfig.setPaidCent(startTime);
		} else {
			payConfig.setPaidCent(payConfig.getTotalPriceCent());
		}
	}
	
	/**
	 * 按名称查找支付渠道
	 */
	protected PayProduct<?> findChannel(String channelName) {
		// Returns null when no product matches; names are compared exactly, and a null channelName
		// throws once any product exists.
		List products = channelSet.getProducts();
		if (products.size() == 0) {
			return null;
		}
		for (int i = 0; i < products.size(); i++) {
			if (channelName.equals(((PayProduct) products.get(i)).getName())) {
				return (PayProduct) products.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 启动支付流程，自动检查渠道状态<br/>
	 * 如果渠道状态不正常不启动
	 */
	public void start() {
		if (!isRecordOnly() && !isChannelReady()) {
			Toast.makeText(viewManager.getActivity(), 
					ResourceUtils.getStringId(viewManager.getActivity(), 
							"bdp_paycenter_channel_check_fail"), Toast.LENGTH_SHORT).show();
			return;
		}
		startPay();
	}
	
	/**
	 * A flow that only records the order (voucher, kudian) has no channel to check.
	 */
	protected boolean isRecordOnly() {
		return false;
	}

	/**
	 * channel is ready
	 */
	protected abstract boolean isChannelReady();

	/**
	 * start pay
	 */
	protected abstract void startPay();
	
	/**
	 * 释放资源对象
	 */
	public void release() {
		
	}

	/**
	 * 设置订单管理器
	 */
	public void setFlowManager(PayFlowManager flowManager) {
		this.flowManager = flowManager;
	}
	
	/**
	 * show the pay result for the selected channel and report it
	 */
	protected void startRequest(PayResultType result, String errorCode, String errorDesc) {
		// Requires channel to be set, which only isChannelReady or a subclass does; otherwise this
		// throws.
		currentRequest = new PayResultController(
				viewManager, result, payConfig, 
				channelSet, channel.getStatus(), errorCode, errorDesc);
		currentRequest.start();
		reportResult(result, errorCode, channel.getLinkUrl());
	}
	
	/**
	 * show the pay result without a channel list and report it
	 */
	protected void startDefaultRequest(PayResultType result, String errorCode, String errorDesc, 
			String channelName) {
		currentRequest = new PayResultController(
				viewManager, result, payConfig, 
				null, 30, errorCode, errorDesc);
		currentRequest.start();
		reportResult(result, errorCode, channelName);
	}
	
	protected void reportResult(PayResultType result, String errorCode, String channelName) {
		// Event 57 is logged for orders with a fixed amount and 58 for open-amount ones.
		LogTag event = LogTag.newTag(payConfig.hasAmount() ? 57 : 58)
				.setStatus(result, errorCode, channelName);
				
		RecordManager.report(viewManager.getActivity(), event);
	}

	/**
	 * return result
	 */
	protected void returnOrderResult() {
		PayOrderInfo order = viewManager.getActivity().getIntent()
				.getParcelableExtra("order");
		String cancelResultDesc = viewManager.getActivity().getString(ResourceUtils.getStringId(viewManager.getActivity(), "bdp_passport_pay_submit"));
		// Hands -3003 and the submit message back to the calling activity together with the order
		// it was started with.
		viewManager.setActivityCallbackResult(-3003,
				cancelResultDesc, order);
	}

}
