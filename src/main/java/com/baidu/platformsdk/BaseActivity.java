/*
 * Base Activity that applies the configured screen orientation before super.onCreate and reports
 * resume and pause to GameLifecycle, each after the matching super call.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.bdgame.sdk.pay.GameLifecycle;
import com.baidu.bdgame.sdk.pay.ScreenOrientation;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ScreenOrientation.applyOrientation(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameLifecycle.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		GameLifecycle.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
