package com.baidu.bdgame.sdk.pay;

public interface DialogDismissCallback extends OkCallback {
}
