/*
 * Chooses and launches the pay flow for a request and keeps track of the one that is running.
 * startChannelFlow looks up a factory by the channel set's id, while the other start methods build
 * a fixed flow type directly; each path configures the flow through its setters, calls start, then
 * makes it current. setCurrentFlow releases the previous flow before storing the new one, so at
 * most one flow is held at a time. reset also drops the stored presenter.
 */
package com.baidu.bdgame.sdk.pay;

import com.baidu.platformsdk.controller.ViewControllerManager;

import java.util.HashMap;

/**
 * 支付全局控制器<br/>
 * 
 * 简单工厂方法<br/>
 * 
 */
public class PayFlowManager {

	/**
	 * The base create returns null; every registered entry overrides it to return a new flow, so
	 * each payment gets its own instance.
	 */
	static class PayFlowFactory {
	    
	    PayFlow create() {
	        return null;
	    }
	    
	}

	/**
	 * 支付订单数据
	 */
	private PayCenterPresenter order;

	/**
	 * Static, so the table is filled once when the class loads and is shared by every manager;
	 * keys are channel ids matched exactly, for example GameCardPay maps to GameCardPayFlow.
	 */
	private static HashMap<String, PayFlowFactory> flowFactories = new HashMap<String, PayFlowFactory>();
	
	static {
		flowFactories.put("AliPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new AliPayChannel();
			}
		});
		flowFactories.put("Mo9Pay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new Mo9CreditPayChannel();
			}
		});
		flowFactories.put("TencentPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new TencentWapPayment();
			}
		});
		flowFactories.put("RechargeCardPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new CardPayFlow();
			}
		});
		flowFactories.put("BaiduPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new BaiduPayChannel();
			}
		});
		flowFactories.put("QuickPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new CreditCardPayController();
			}
		});
		flowFactories.put("Bean91Pay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new Bean91PayFlow();
			}
		});
		flowFactories.put("KubiPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new KubiPayChannel();
			}
		});
		flowFactories.put("BankCardPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new BankCardPayChannel();
			}
		});
		flowFactories.put("GameCardPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new GameCardPayFlow();
			}
		});
		flowFactories.put("QQWalletPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new QQWalletPayment();
			}
		});
		flowFactories.put("WeixinWallet", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new WeixinWalletPayment();
			}
		});
		flowFactories.put("YiBaoCashCardPay", new PayFlowFactory() {
			@Override
			PayFlow create() {
				return new YiBaoCashCardFlow();
			}
		});

	}

	/**
	 * 当前支付流程
	 */
	private PayFlow currentFlow;

	/**
	 * 设置订单数据
	 */
	public void setOrder(PayCenterPresenter order) {
		this.order = order;
	}

	/**
	 * 获取订单数据
	 */
	public PayCenterPresenter getOrder() {
		return order;
	}
	
	private boolean checkParams(PayOrder3 payConfig, PayChannel channelSet,
			ViewControllerManager viewManager) {
		// Any missing argument fails the check; the tip can be shown only when a view manager
		// exists to supply the activity.
		if (payConfig == null || channelSet == null || viewManager == null) {
			if (viewManager != null) {
				ToastUtils.showUnorderedTip(viewManager.getActivity());
			}
			return false;
		}
		return true;
	}

	/**
	 * 启动第三方支付<br/>
	 * <br/>
	 * 通过类工厂生成支付方法
	 * @param useStartTime
	 * use start time as the order money amount
	 */
	public void startChannelFlow(
			PayOrder3 payConfig, 
			PayChannel channelSet, 
			LabelValue2 tracker, 
			ActionBundle listener, 
			boolean useStartTime,
			ApiVersion extraListener,
			long startTime, 
			ViewControllerManager viewManager) {
	    if (!checkParams(payConfig, channelSet, viewManager)) {
	        return;
	    }
		String channelName = channelSet.getChannelId();
		// An id with no entry, including a null id, yields null from the map and leads to a tip
		// instead of a flow.
		PayFlowFactory factory = flowFactories.get(channelName);
		if (factory != null) {
		    PayFlow flow = factory.create();
			flow.setViewManager(viewManager);
			flow.setPayConfig(payConfig);
			flow.setChannelSet(channelSet);
			flow.setTracker(tracker);
			flow.setListener(listener);
			flow.setFlowManager(this);
			// useStartTime and startTime let the flow pay startTime instead of the order total, as
			// in commitStartTime and GameCardPayFlow's minimum amount.
			flow.setUseStartTime(useStartTime);
			flow.setExtraListener(extraListener);
			flow.setStartTime(startTime);
			// start may refuse when the channel is not ready, showing a toast without calling
			// startPay; the flow is still made current, and the channel helper is still called.
			flow.start();
			setCurrentFlow(flow);
			PayChannelHelper.payChannel(viewManager.getActivity(), channelSet);
		} else {
			ToastUtils.showTip(viewManager.getActivity(), 
					"bdp_paycenter_tips_un_opay_channel_version");
		}
	}

	public void startSdkPay(
			PayCenterPresenter presenter,
			PayOrder3 payConfig, 
			PayChannel channelSet, 
			LabelValue2 tracker, 
			ActionBundle listener,
			ViewControllerManager viewManager) {
	    if (checkParams(payConfig, channelSet, viewManager)) {
            // The SDK path skips the factory and uses a BeanPayChannel built around the presenter.
            BeanPayChannel flow = new BeanPayChannel(presenter);
            flow.setViewManager(viewManager);
            flow.setPayConfig(payConfig);
            flow.setChannelSet(channelSet);
            flow.setTracker(tracker);
            flow.setListener(listener);
            flow.setFlowManager(this);
            flow.start();
            setCurrentFlow(flow);
	    } else {
            ToastUtils.showUnorderedTip(viewManager.getActivity());
	    }
	}

	public void startDirectPay(
			PayCenterPresenter presenter,
			PayOrder3 payConfig, 
			LabelValue2 tracker, 
			ActionBundle listener,
			ViewControllerManager viewManager) {
		// Direct and order payments skip checkParams and pass a null channel set, so these flows
		// start with no channel list.
		ChannelPayment flow = new ChannelPayment(presenter);
		flow.setViewManager(viewManager);
		flow.setPayConfig(payConfig);
		flow.setChannelSet(null);
		flow.setTracker(tracker);
		flow.setListener(listener);
		flow.setFlowManager(this);
		flow.start();
		setCurrentFlow(flow);
	}

	public void startOrderPay(
			PayCenterPresenter presenter,
			PayOrder3 payConfig, 
			LabelValue2 tracker, 
			ActionBundle listener,
			ViewControllerManager viewManager) {
		ChannelPayment flow = new ChannelPayment(presenter);
		flow.setViewManager(viewManager);
		flow.setPayConfig(payConfig);
		flow.setChannelSet(null);
		flow.setTracker(tracker);
		flow.setListener(listener);
		flow.setFlowManager(this);
		flow.start();
		setCurrentFlow(flow);
	}

	/**
	 * 启动渠道支付流程
	 */
	public void startChannelPay(
			PayCenterPresenter presenter,
			PayOrder3 payConfig, 
			PayChannel channelSet, 
			LabelValue2 tracker, 
			ActionBundle listener,
			ViewControllerManager viewManager) {
		if (checkParams(payConfig, channelSet, viewManager)) {
	        // Channel and select payments build a BeanAgreementPayChannel with the same setup;
	        // only their entry names differ.
	        BeanAgreementPayChannel flow = new BeanAgreementPayChannel(presenter);
            flow.setViewManager(viewManager);
            flow.setPayConfig(payConfig);
            flow.setChannelSet(channelSet);
            flow.setTracker(tracker);
            flow.setListener(listener);
            flow.setFlowManager(this);
            flow.start();
            setCurrentFlow(flow);
        } else {
            ToastUtils.showUnorderedTip(viewManager.getActivity());
        }
	}

	/**
	 * 重置充值数据与配置
	 */
	public void reset() {
		// Releases the running flow first, then clears the presenter set by setOrder.
		releaseFlow();
		if (order != null) {
			order = null;
		}
	}

    public void startSelectPay(PayCenterPresenter presenter, PayOrder3 payConfig,
            PayChannel channelSet, LabelValue2 tracker, ActionBundle listener,
            ViewControllerManager viewManager) {
        if (checkParams(payConfig, channelSet, viewManager)) {
            BeanAgreementPayChannel flow = new BeanAgreementPayChannel(presenter);
            flow.setViewManager(viewManager);
            flow.setPayConfig(payConfig);
            flow.setChannelSet(channelSet);
            flow.setTracker(tracker);
            flow.setListener(listener);
            flow.setFlowManager(this);
            flow.start();
            setCurrentFlow(flow);
        } else {
            ToastUtils.showUnorderedTip(viewManager.getActivity());
        }
    }
	
	public void releaseFlow() {
		if (currentFlow != null) {
			Logger.verboseFor(getClass(), "destory mPayFlow " + currentFlow);
			// release lets the flow free what it holds before the reference is dropped; the base
			// PayFlow version does nothing.
			currentFlow.release();
			currentFlow = null;
		}
	}

    private void setCurrentFlow(PayFlow flow) {
        // The caller has already started the new flow, so the old flow is released after the new
        // one begins, not before.
        releaseFlow();
        currentFlow = flow;
    }
	
}
