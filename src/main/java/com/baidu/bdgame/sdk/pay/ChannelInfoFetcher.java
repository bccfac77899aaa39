package com.baidu.bdgame.sdk.pay;

/**
 * Fetches the pay password source and the announcements; it is the ConfigLoader.
 */
public class ChannelInfoFetcher extends ConfigLoader {
}
