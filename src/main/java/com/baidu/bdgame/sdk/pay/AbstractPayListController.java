package com.baidu.bdgame.sdk.pay;

import java.util.List;

public abstract class AbstractPayListController extends PayFlow {
    @Override
    protected boolean isChannelReady() {

        // The channel is ready only if the channel set holds at least one product.
        List<PayProduct<?>> installChannels = channelSet.getProducts();
        return installChannels.size() > 0;
    }
}
