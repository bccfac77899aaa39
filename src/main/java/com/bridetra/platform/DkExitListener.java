package com.bridetra.platform;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 容灾退出游戏时的回调
 * 
 * 
 */
public interface DkExitListener extends DkNoProguard{
	/**
	 * 退出游戏
	 */
	void exitGame();
}
