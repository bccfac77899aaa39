package com.bridetra.platform.util;

import com.baidu.platformsdk.utils.BDNoProguard;

/**
 * Marks classes whose names and members must survive obfuscation, such as JavaScript bridges and
 * the public entry points. It is the same marker as BDNoProguard.
 */
public interface DkNoProguard extends BDNoProguard {
}
