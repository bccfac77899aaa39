package com.baidu.bdgame.sdk.pay;

public class ErrorDialogHelper extends AccountForbiddenDialog {
}
