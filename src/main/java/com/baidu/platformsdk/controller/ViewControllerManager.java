/*
 * Manages a stack of view controllers hosted in one container of an activity, and only the top
 * controller's view is attached. showNext pauses and detaches the current top but keeps it
 * stacked, while showNextWithoutStack destroys the top before pushing. Back navigation pops
 * entries and re-attaches the view below. Pending queries and broadcast receivers registered
 * through it are tracked, so finishActivity can cancel and unregister them before destroying every
 * controller and finishing the activity. Activity results and back presses are offered to
 * controllers from the top of the stack down.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.bdgame.sdk.pay.Logger;
import com.baidu.bdgame.sdk.pay.PayQuery;

import java.util.ArrayList;
import java.util.List;

public final class ViewControllerManager {

	public static ViewControllerManager newInstance(Activity activity, ViewGroup viewGroup) {
		return new ViewControllerManager(activity, viewGroup);
	}
	
	private ViewControllerManager(Activity activity, ViewGroup viewGroup) {
		this.activity = activity;
		this.container = viewGroup;
		this.controllerStack = new ArrayList<StackEntry>();
		this.discardCallbacks = new ArrayList<PayQuery<?>>();
		this.receivers = new ArrayList<BroadcastReceiver>();
	}
	
	/**
	 * The previous top stays on the stack with its view detached, so backToPrevious can re-attach
	 * the same view later without recreating it.
	 */
	public void showNext(ViewController controller, Bundle data) {
		hideSoftInput();
		hideTop();
		pushController(controller, data);
	}
	
	/**
	 * Replaces the top instead of stacking: the old top is paused, detached and destroyed first.
	 * On an empty stack the pop returns false and the new controller simply becomes the first
	 * entry.
	 */
	public void showNextWithoutStack(ViewController controller, Bundle data) {
		hideSoftInput();
		popControllers(1);
		pushController(controller, data);
	}
	
	/**
	 * Does nothing when no view has focus, since the window token is taken from the focused view.
	 */
	public void hideSoftInput() {
		if (getActivity() == null) {
			return;
		}
		InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getActivity().getCurrentFocus();
		if (v != null) {
			inputMethod.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void appendDiscardCallback(PayQuery<?> callback) {
		discardCallbacks.add(callback);
	}
	
	/**
	 * The receiver is remembered so finishActivity can unregister it; the intent returned by
	 * registerReceiver is passed back to the caller.
	 */
	public Intent registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.add(receiver);
		return getActivity().registerReceiver(receiver, filter);
	}
	
	public void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
		getActivity().unregisterReceiver(receiver);
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Returns false when nothing is left to show; for example, popping a stack of one entry
	 * destroys it and leaves the stack empty.
	 */
	boolean backToPrevious(Bundle data) {
		popControllers(1);
		return resumeTop(data);
	}
	
	/**
	 * Fails without popping anything when fewer than controllCount entries exist; popping 2 from a
	 * stack of 3 destroys the top two and resumes the first.
	 */
	boolean popAndResume(int controllCount, Bundle data) {
		if (!popControllers(controllCount)) {
			return false;
		}
		if (!resumeTop(data)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Pauses and detaches the top, but neither destroys it nor removes its stack entry.
	 */
	private void hideTop() {
		int size = controllerStack.size();
		if (size <= 0) {
			return;
		}
		StackEntry top = controllerStack.get(size - 1);
		top.controller.onPause();
		container.removeView(top.view);
	}
	
	/**
	 * The bundle is set before onCreateView so the controller can read it while building its view.
	 * The entry is added before the back flag is computed, so the flag is true for every
	 * controller except the bottom one.
	 */
	private void pushController(ViewController controller, Bundle data) {
		StackEntry entry = new StackEntry();
		controller.setBundle(data);
		entry.controller = controller;
		View v = controller.onCreateView(activity);
		entry.view = v;
		controllerStack.add(entry);
		// 设置是否可以后退的标记
		if (controllerStack.size() >= 2) {
			controller.setCanGoBack(true);
		} else {
			controller.setCanGoBack(false);
		}
		container.addView(v);
		controller.onInitView(activity, v);
		// The true argument marks a first resume; resumeTop and orientation changes pass false.
		controller.onResumeWrapper(entry, true, data);
	}
	
	private boolean resumeTop(Bundle data) {
		int size = controllerStack.size();
		if (size <= 0) {
			return false;
		}
		StackEntry entry = controllerStack.get(size - 1);
		// Re-attaches the view that hideTop detached earlier; the controller object is reused, not
		// recreated.
		container.addView(entry.view);
		entry.controller.onResumeWrapper(entry, false, data);
		return true;
	}
	
	private boolean popControllers(int count) {
		int size = controllerStack.size();
		if (size < count) {
			return false;
		}
		// Removes entries from the end, and each one is paused, detached and destroyed in that
		// order.
		while (count >= 1) {
			StackEntry entry = controllerStack.get(size - 1);
			entry.controller.onPause();
			container.removeView(entry.view);
			entry.controller.onDestory();
			controllerStack.remove(size - 1);
			--size;
			--count;
		}
		return true;
	}
	
	private boolean dispatchBackPressed() {
		int size = controllerStack.size();
		if (size <= 0) {
			return false;
		}
		StackEntry top = controllerStack.get(size - 1);
		return top.controller.onBackPressed();
	}
	
	public interface OnActivityResultCallback {
		public void onActivityResult(int requstCode, int resultCode, Intent data);
	}
	
	public void setOnActivityResultCallback(OnActivityResultCallback callback) {
		activityResultCallback = callback;
	}
	
	/**
	 * The registered callback always sees the result first. Controllers are then asked from top to
	 * bottom, and the first that returns true stops the search; otherwise the result is only
	 * logged.
	 */
	public void onActivityResult(int requstCode, int resultCode, Intent data) {
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requstCode, resultCode, data);
		}
		// 倒叙着来
		for (int i = controllerStack.size() - 1; i >= 0; --i) {
			StackEntry top = controllerStack.get(i);
			if (top.controller.onActivityResultFromController(requstCode, resultCode, data)) {
				return ;
			}
		}
		Logger.warn(ViewControllerManager.class.getSimpleName(), "Miss Controller onActivityResult, requestCode:"
				+ requstCode + ", resultCode:" + resultCode + ", intent:"
				+ (data != null ? data.toString() : "null"));
	}
	
	/**
	 * The top controller may consume the press. Otherwise one level is popped, and false is
	 * returned when no controller remains to show.
	 */
	public boolean onBackPressed() {
		if (dispatchBackPressed()) {
			return true;
		}
		return backToPrevious(null);
	}
	
	/**
	 * Re-runs the top controller's resume with a null bundle so it can rebuild after the
	 * orientation change.
	 */
	public void onActivityScreenOrientationChanged() {
		int size = controllerStack.size();
		if (size <= 0) {
			return;
		}
		hideSoftInput();
		StackEntry top = controllerStack.get(size - 1);
		top.controller.onResumeWrapper(top, false, null);
	}
	
	public void finishActivity() {
		for (int i =0; i < discardCallbacks.size(); ++i) {
			PayQuery<?> callback = discardCallbacks.get(i);
			if (callback != null) {
				callback.cancel();
			}
		}
		discardCallbacks.clear();
		for (int i = 0; i < receivers.size(); ++i) {
			BroadcastReceiver br = receivers.get(i);
			if (br != null) {
				getActivity().unregisterReceiver(br);
			}
		}
		receivers.clear();
		// Only the top entry still has an attached view; entries below it were already paused and
		// detached by hideTop, so they are only destroyed.
		for (int i = controllerStack.size() - 1; i >= 0; --i) {
			StackEntry top = controllerStack.get(i);
			if (i == controllerStack.size() - 1) {
				top.controller.onPause();
				container.removeView(top.view);
				top.controller.onDestory();
			} else {
				top.controller.onDestory();
			}
		}
		controllerStack.clear();
		getActivity().finish();
	}
	
	/**
	 * The activity result code is always RESULT_OK; the caller's own code, description and
	 * parcelable data travel in the intent extras.
	 */
	public final <T extends Parcelable> void setActivityCallbackResult(int resultCode, String desc, T extraData) { 
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", resultCode);
		intent.putExtra("intent_key_callback_result_desc", desc);
		intent.putExtra("intent_key_callback_extradata", extraData);
		getActivity().setResult(Activity.RESULT_OK, intent); 
	}
	
	public final <T extends Parcelable> void setFinishActivityCallbackResult(int resultCode, String desc, T extraData) { 
		setActivityCallbackResult(resultCode, desc, extraData);
		finishActivity();
	}
	
	/**
	 * Pairs a controller with the view it created, so that view can be detached and re-attached as
	 * the stack changes.
	 */
	static class StackEntry {
		public ViewController controller;
		public View view;
	}
	
	private Activity activity;
	private ViewGroup container;
	private List<StackEntry> controllerStack;
	private List<PayQuery<?>> discardCallbacks;
	private List<BroadcastReceiver> receivers;
	private OnActivityResultCallback activityResultCallback;
}
