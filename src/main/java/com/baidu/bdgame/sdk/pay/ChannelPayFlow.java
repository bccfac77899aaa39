/*
 * Base for flows tied to one channel name: the flow is ready only if that name is found in the
 * channel set.
 */
package com.baidu.bdgame.sdk.pay;

public abstract class ChannelPayFlow extends PayFlow {
	
	/**
	 * 渠道名称
	 */
	private String channelName;
	
	public ChannelPayFlow(String channelName) {
		this.channelName = channelName;
	}

	@Override
	protected boolean isChannelReady() {
		PayProduct<?> product = findChannel(channelName);
		if (product == null) {
			return false;
		}
		// Stored so that later result screens and reports read this channel's status and link.
		this.channel = product;
		Logger.verbose(AliPayChannel.class.getSimpleName(), "paychannel ok");
		return true;
	}
	
}
