package com.baidu.bdgame.sdk.pay;

import java.util.Set;

public abstract class AbstractPayListController extends PayFlow {
    @Override
    protected boolean isChannelReady() {

        // The channel is ready only if SdkManager.startMonitor reports at least one channel.
        Set<String> installChannels = SdkManager.startMonitor();
        return installChannels.size() > 0;
    }
}
