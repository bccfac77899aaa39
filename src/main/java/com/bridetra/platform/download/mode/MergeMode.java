package com.bridetra.platform.download.mode;

/**
 * A merge record of the app store (AppInfoDao).
 */
public class MergeMode {
}
