package com.baidu.bdgame.sdk.pay;

public class ToastUtils2 extends ToastHelper {
}
