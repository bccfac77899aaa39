/*
 * Callback gameExit invokes on a confirmed exit, just before destroy runs.
 */
package com.baidu.gamesdk;

public interface OnGameExitListener {

    /**
     * 离开游戏时会调用此方法，请在游戏方的该方法中销毁游戏方的资源
     */
    void onGameExit();
}
