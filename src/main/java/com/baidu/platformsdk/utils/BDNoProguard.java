package com.baidu.platformsdk.utils;

public interface BDNoProguard {
}
