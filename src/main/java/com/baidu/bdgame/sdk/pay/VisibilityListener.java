/*
 * Receives the visibility flag that BeanDetailAdapter passes on from its onVisibilityChanged hook.
 */
package com.baidu.bdgame.sdk.pay;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
