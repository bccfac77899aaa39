/*
 * Loads the payment channels for the cashier, filters them by account state and amount, and hands
 * the result to the host. loadChannels sends a query. On success applyChannelData sets the
 * selected, recommended and remaining channels and may fold the recommended one into the front of
 * the list. It then builds the enabled list and passes it to ActivityDispatcher, whose answer
 * triggers host.initHandler. Both queries are registered as discard callbacks with the host's view
 * controller manager, and later availability checks read the same host state.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class PayChannelPresenter {
	private PayCenterPresenter host;
	private PayChannel selected;
	private PayChannel recommended;
	private List<PayChannel> channels;
	private List<PayChannel> enabledChannels;

	public PayChannelPresenter(PayCenterPresenter host){
		this.host = host;
	}

	public void loadChannels() {
		PayQuery<PayChannelGroup> query = PayQuery.of(new ResultCallback4<PayChannelGroup>() {
			@Override
			public void onResult(int code, String msg, PayChannelGroup result) {
				if (code == 0) {
					applyChannelData(result);
				} else if(ResultCodeUtils.isCancelCode(code)){
					// A cancel still goes to showError, but with an empty message.
					host.showError("");
				} else {
					host.showError(ResourceUtils2.getStringByName(host.getContext(),
							"bdp_paycenter_tips_paychannel_get_fail"));
				}
			}
		});
		// Dropped when the cashier is given up, so a late answer does not act on the destroyed host.
		host.getViewControllerManager().appendDiscardCallback(query);
		PayChannelHelper.loadChannels(host.getContext(), query);
	}

	private void applyChannelData(PayChannelGroup result) {
		// The secondary channel becomes the selection without filtering, while the primary goes
		// through filterRecommended.
		setSelected(result.getSecondaryChannel());
		setRecommended(filterRecommended(result.getPrimaryChannel()));
		setChannels(filterChannels(result.getChannels()));

		// the recommended channel is only shown apart when the account is fixed and the flag is set
		if(!host.isAccountFixed() || !isNetworkAvailable()){
			if(getRecommended() != null){
				if(getChannels() == null){
					setChannels(new ArrayList<PayChannel>());
				}
				// Inserting at index 0 keeps the recommended channel first, and clearing it
				// afterwards avoids listing it twice.
				getChannels().add(0, getRecommended());
				setRecommended(null);
			}
		}

		buildEnabledList();
		loadCardList();
	}

	private void buildEnabledList() {
		// Rebuilt from scratch each time: recommended first, then the others in order, and empty
		// when both are missing.
		enabledChannels = new ArrayList<PayChannel>();
		if(getRecommended() != null){
			enabledChannels.add(getRecommended());
		}
		if(getChannels() != null && !getChannels().isEmpty()){
			enabledChannels.addAll(getChannels());
		}
	}

	private void refreshHost(){
		host.initHandler();
	}

	private void loadCardList() {
		// The host is refreshed once the dispatcher answers, whatever the result code, unless the
		// cashier was given up before.
		PayQuery query = PayQuery.of(new ResultCallback4() {
				@Override
				public void onResult(int code, String msg, Object result) {
					refreshHost();
				}
			});
		host.getViewControllerManager().appendDiscardCallback(query);
		// The enabled list must already be built here, since the dispatcher receives it.
		new ActivityDispatcher().handleActivities(host, getEnabledChannels(), query);
	}
	
	public void selectChannel(PayChannel channel) {
		host.launchPay(channel);
	}

	/**
	 * True only when the account is fixed, a recommended channel survived filtering, and the
	 * activity flag is set.
	 */
	public boolean canPayWithSelected(){
		if(!host.isAccountFixed()){
			return false;
		}

		if(getRecommended() == null){
			return false;
		}
		return isNetworkAvailable();
	}

	public boolean isNetworkAvailable() {
		return ActivityDispatcher.isActivityFlagSet(host.getContext());
	}

	/**
	 * Drops a game-card channel unless the account is fixed, then keeps the channel only if the
	 * amount check against the account amount passes; null stays null.
	 */
	private PayChannel filterRecommended(PayChannel recommended) {
		if (recommended == null) {
			return null;
		} else if(!host.isAccountFixed() && PayChannelHelper.isGameCardPay(host.getContext(), recommended)){
			return null;
		} else if (PayChannelHelper.isMo9AmountOk(host.getContext(), recommended, host.getAccount().getAmount())) {
			return recommended;
		} else {
			return null;
		}
	}

	/**
	 * Null input gives null, not an empty list; otherwise each channel faces the same two rules as
	 * filterRecommended, and order is kept.
	 */
	private List<PayChannel> filterChannels(List<PayChannel> list) {
		if (list == null) {
			return null;
		}
		List<PayChannel> result = new ArrayList<PayChannel>();
		for (int i = 0; i < list.size(); i++) {
			PayChannel channel = list.get(i);
			if ((host.isAccountFixed() || !PayChannelHelper.isGameCardPay(host.getContext(), channel))
					&& PayChannelHelper.isMo9AmountOk(host.getContext(), channel, host.getAccount().getAmount())) {
				result.add(channel);
			}
		}
		return result;
	}

	/**
	 * An unfixed account accepts every channel. With a pending pay, channels matched by
	 * isBlockedChannel are refused and limits are checked against getPayTime; otherwise they are
	 * checked against the account amount. Game-card channels use their own limit check, all others
	 * the general amount check.
	 */
	public boolean isChannelAvailable(PayChannel channel){
		if(!host.isAccountFixed()){
			return true;
		}

		if(host.isPendingPay()){
			if(isBlockedChannel(channel)){
				return false;
			}
			long amount = host.getPayTime();
			if(PayChannelHelper.isGameCardPay(host.getContext(), channel)){
				return PayChannelHelper.isGameCardLimitOk(host.getContext(), channel, amount);
			}
			return PayChannelHelper.isAmountAvailable(host.getContext(), channel, amount);
		}
		
		long amount = host.getAccount().getAmount();
		if(PayChannelHelper.isGameCardPay(host.getContext(), channel)){
			return PayChannelHelper.isGameCardLimitOk(host.getContext(), channel, amount);
		}
		return PayChannelHelper.isAmountAvailable(host.getContext(), channel, amount);
	}

	private boolean isBlockedChannel(PayChannel channel) {
		return PayChannelHelper.isBean91Pay(host.getContext(), channel)
				|| PayChannelHelper.isKubiPay(host.getContext(), channel)
				|| PayChannelHelper.isBaiduPayEnabled(host.getContext(), channel);
	}

	public boolean isCardPay(PayChannel channel) {
		return "GameCardPay".equals(channel.getChannelId())
			|| "RechargeCardPay".equals(channel.getChannelId());
	}
	
	/**
	 * Prefers the recommended channel, then the first match in the other list; returns null if
	 * neither has it.
	 */
	public PayChannel findBaiduPay() {
		PayChannel baiduPay = null;
		if (getRecommended() != null
			&& getRecommended().getChannelId().equals("BaiduPay")) {
			baiduPay = getRecommended();
		}
		if (baiduPay == null && getChannels() != null) {
			for (int i=0; i < getChannels().size(); i++) {
				if (getChannels().get(i).getChannelId().equals("BaiduPay")) {
					baiduPay = getChannels().get(i);
					break;
				}
			}
		}
		return baiduPay;
	}
	
	public PayChannel findAliPay() {
		PayChannel aliPay = null;
		if (getRecommended() != null
			&& getRecommended().getChannelId().equals("AliPay")) {
			aliPay = getRecommended();
		}
		if (aliPay == null && getChannels() != null) {
			for (int i=0; i < getChannels().size(); i++) {
				if (getChannels().get(i).getChannelId().equals("AliPay")) {
					aliPay = getChannels().get(i);
					break;
				}
			}
		}
		return aliPay;
	}

	public PayChannel getSelected() {
		return selected;
	}

	public void setSelected(PayChannel selected) {
		this.selected = selected;
	}

	public boolean hasRecommended(){
		return recommended != null;
	}

	public PayChannel getRecommended() {
		return recommended;
	}

	public void setRecommended(PayChannel recommended) {
		this.recommended = recommended;
	}

	public List<PayChannel> getChannels() {
		return channels;
	}

	public void setChannels(List<PayChannel> channels) {
		this.channels = channels;
	}

	public List<PayChannel> getEnabledChannels() {
		return enabledChannels;
	}

	public void setEnabledChannels(List<PayChannel> enabledChannels) {
		this.enabledChannels = enabledChannels;
	}
	

	/**
	 * The lists are cleared in place before being dropped, so anyone still holding a list from
	 * getChannels or getEnabledChannels sees it emptied.
	 */
	public void reset(){
		selected = null;
		recommended = null;
		if(channels != null){
			channels.clear();
			channels = null;
		}
		
		if(enabledChannels != null){
			enabledChannels.clear();
			enabledChannels = null;
		}
	}
}
