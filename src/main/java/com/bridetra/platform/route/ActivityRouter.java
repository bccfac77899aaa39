/*
 * Routes SDK calls and view events. handleIntent stores the caller's intent, context and listener,
 * and may show a floating view. startView then either starts that stored intent or, once
 * setContainerActivity has supplied a container, shows the view inside it.
 */
package com.bridetra.platform.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.CallbackRegistry;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.event.ViewEventHandler;
import com.bridetra.platform.handler.ViewHandler;
import com.bridetra.platform.ui.DKContainerActivity;

import java.io.Serializable;

/**
 * １.维护控制流的跳转逻辑,决定不同的view 之间怎么交互
 * 
 * */

public final class ActivityRouter {

	private ViewEventHandler helper = new ViewEventHandler();
	private DKContainerActivity containerActivity;
	private Intent intent;
	private Context context;

	/**
	 * 处理sdk 被调用的场景,必要时显示浮动窗口
	 * 
	 * */
	public void handleIntent(Context context, Intent i,
			IDKSDKCallBack listener) {
		// The CallbackRegistry id travels in the intent as sdk_callback_id, alongside the extras
		// startView adds later.
		i.putExtra("sdk_callback_id", CallbackRegistry.register(listener));
		this.intent = i;
		this.context = context;
		DKProCallbackListener.setOnLoginProcessListener(listener);
		// 处理浮动窗口
		int functioncode = i.getIntExtra("function_code", 0);
		// The bounds are strict: codes 10001 to 10099 show the float view, while 10000, 10100 and
		// a missing extra (read as 0) do not.
		if (10000 < functioncode
				&& functioncode < 10100) {
			helper.showFloatView(functioncode, listener);
		}
	}

	/**
	 * 打开sdk UI界面,容器Activity已存在时直接在其中显示
	 * 
	 * */
	public void startView(ViewType nexttype, Object content) {

		// This branch uses the intent and context stored by handleIntent, so handleIntent must run
		// first. content must be Serializable or null, or the cast throws.
		if (null == containerActivity) {
			intent.putExtra("sdk_view_id", nexttype.getValue());
			Bundle b = new Bundle();
			b.putSerializable("dk_autologin_info",
					(Serializable) content);
			intent.putExtra("dk_autologin_info", b);
			// 传递sdk UI类型给Activity
			context.startActivity(intent);
		} else {
			containerActivity.showView(nexttype, content);
		}
	}

	// 根据发出事件的view类型,把事件交给处理单元
	public void dispatchView(ViewType from, EventType event, Object data,
			int serialno) {
		// Only view values 101–199 and 301–399 reach the helper; 100 or 250, for example, is
		// dropped.
		if (from.getValue() > 100 && from.getValue() < 200) {
			helper.onViewEvent(from, event, data, serialno);
		}
		if (from.getValue() > 300 && from.getValue() < 400) {
			helper.onViewEvent(from, event, data, serialno);
		}
	}

	public void setContainerActivity(DKContainerActivity containerActivity) {
		this.containerActivity = containerActivity;
	}

	public DKContainerActivity getContainerActivity() {
		return containerActivity;
	}

	public ViewHandler getHelper() {
		return helper;
	}
}
