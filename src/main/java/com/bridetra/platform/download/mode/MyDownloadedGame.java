package com.bridetra.platform.download.mode;

/**
 * A game the user downloaded, as the app store keeps it (AppInfoDao).
 */
public class MyDownloadedGame {
}
