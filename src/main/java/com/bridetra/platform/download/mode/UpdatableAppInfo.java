package com.bridetra.platform.download.mode;

/**
 * An installed app with a newer version, as the app store keeps it (AppInfoDao).
 */
public class UpdatableAppInfo {
}
