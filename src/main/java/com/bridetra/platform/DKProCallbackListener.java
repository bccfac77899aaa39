/*
 * Holds one static callback per SDK event and forwards each event's result string to it. Each on*
 * method calls its registered listener or, when none has been set, the shared fallback
 * mIdksdkCallBack, which ignores the result and brings the app's launch activity to the front.
 * Setters simply replace the stored listener, so the last registration wins and passing null
 * restores the fallback.
 */
package com.bridetra.platform;

import android.content.Intent;

import com.bridetra.platform.util.DkNoProguard;

/**
 * 主要用于保存各个变量的引用并触发其持有的回调
 * 
 */
public class DKProCallbackListener implements DkNoProguard {

	private static IDKSDKCallBack mOnInitCompleteListener;
	private static IDKSDKCallBack mOnsessionFailedListener;
	private static IDKSDKCallBack mDKSupportForAPIListner;
	private static IDKSDKCallBack mOnLoginProcessListener;
	private static IDKSDKCallBack mDKSuspendWindowListener;

	public static void setmOnInitCompleteListener(
			IDKSDKCallBack onInitCompleteLister) {
		mOnInitCompleteListener = onInitCompleteLister;
	}

	public static void onInitComplete(String result) {
		if (null != mOnInitCompleteListener) {
			mOnInitCompleteListener.onResponse(result);
		} else {
			mIdksdkCallBack.onResponse(null);
		}

	}

	public static void setmOnsessionFailedListener(
			IDKSDKCallBack onSessionFailedListener) {
		mOnsessionFailedListener = onSessionFailedListener;
	}

	public static void onSessionFailed(String result) {
		if (null != mOnsessionFailedListener) {
			mOnsessionFailedListener.onResponse(result);
		} else {
			mIdksdkCallBack.onResponse(null);
		}

	}

	public static void setmDKSupportForAPIListner(
			IDKSDKCallBack dkSupportForAPISessionLister) {
		mDKSupportForAPIListner = dkSupportForAPISessionLister;
	}

	public static void setOnLoginProcessListener(
			IDKSDKCallBack onLoginProcessListener) {
		mOnLoginProcessListener = onLoginProcessListener;
	}

	public static void setDKSuspendWindowListener(
			IDKSDKCallBack dkSuspendWindowListener) {
		mDKSuspendWindowListener = dkSuspendWindowListener;
	}

	public static void onLoginProcess(String result) {
		if (null != mOnLoginProcessListener) {
			mOnLoginProcessListener.onResponse(result);
		} else {
			mIdksdkCallBack.onResponse(null);
		}

	}

	public static void onSuspendWindowChangeUser(String result) {
		if (null != mDKSuspendWindowListener) {
			mDKSuspendWindowListener.onResponse(result);
		} else {
			mIdksdkCallBack.onResponse(null);
		}

	}

	/**
	 * Declared after the methods that use it but still assigned during class initialization,
	 * before they can be called from outside. It reads the context from DKPlatformInternal, so
	 * that singleton must already hold a context when a fallback fires.
	 */
	private static IDKSDKCallBack mIdksdkCallBack = new IDKSDKCallBack() {

		@Override
		public void onResponse(String paramString) {
			Intent mainIntent = DKPlatformInternal.getInstance().getContext()
					.getPackageManager()
					.getLaunchIntentForPackage(
							DKPlatformInternal.getInstance().getContext()
									.getPackageName());
			// CLEAR_TOP finishes activities above an existing instance of the launch activity
			// instead of stacking a new copy on top.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DKPlatformInternal.getInstance().getContext().startActivity(mainIntent);

		}
	};

	public static void onDKSupportForAPILoginProcess(String result) {
		if (null != mDKSupportForAPIListner) {
			mDKSupportForAPIListner.onResponse(result);
		} else {
			mIdksdkCallBack.onResponse(null);
		}

	}
}
