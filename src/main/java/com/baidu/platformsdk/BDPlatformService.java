/*
 * Service that, on each tick intent, checks for a foreground app, a current user and a network
 * connection, then sends a token-verify request. Only a successful response schedules the next
 * alarm, so the keep-alive chain ends as soon as any check or the request fails. Each path stops
 * the service once its work is done, and binding is not supported.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.bdgame.sdk.pay.CallbackUtil;
import com.baidu.bdgame.sdk.pay.HttpClient;
import com.baidu.bdgame.sdk.pay.LoginManager;
import com.baidu.bdgame.sdk.pay.Logger;
import com.baidu.bdgame.sdk.pay.NetworkUtil;
import com.baidu.bdgame.sdk.pay.RequestContext;
import com.baidu.bdgame.sdk.pay.ResultCallback4;
import com.baidu.bdgame.sdk.pay.TickAlarmScheduler;
import com.baidu.bdgame.sdk.pay.TokenVerifyRequest;

/**
 * 保持登录sessionId处于可用状态
 *
 */
public final class BDPlatformService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other action stops the service without doing any work.
		if (intent != null && "com.baidu.platformsdk.BDPlatformService.tick".equals(intent.getAction())) {
			keepAlive();
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void keepAlive() {
		if (!TickAlarmScheduler.isAppInForeground(this)) {
			Logger.verbose(BDPlatformService.class.getSimpleName(), "application background, quit");
			stopSelf();
			return;
		}

		if (RequestContext.getInstance().getCurrentUser() == null) {
			stopSelf();
			return;
		}

		// 没有网络连接时结束服务
		if (!NetworkUtil.isNetworkAvailable(this)) {
			stopSelf();
			return;
		}

		TokenVerifyRequest request = TokenVerifyRequest.create(this, LoginManager.getInstance().getUserId());
		HttpClient.getInstance().execute(request, CallbackUtil.wrap(new ResultCallback4<Void>() {

			@Override
			public void onResult(int resultStatus, String resultMessage, Void resultData) {
				// 保持sessionId活性，则调度下一次task
				if (resultStatus == 0) {
					Logger.verbose(BDPlatformService.class.getSimpleName(), "keep alive success, continue");
					// Rescheduling only on status 0 means one failed verification ends the
					// periodic ticks.
					TickAlarmScheduler.scheduleAlarm(BDPlatformService.this);
				}
				// Stops on both outcomes; the next scheduled tick starts the service again.
				BDPlatformService.this.stopSelf();
			}
		}));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
