/*
 * Shows toasts through one lazily created shared instance, dropping a repeat of the text just
 * shown and anything sent while the app is in the background.
 */
package com.bridetra.platform.download.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class CustomToast {
	private static CustomToast toast=null;
	private Toast showToast=null;
	private String preToast;
	/**
	 * Empty array used only as the lock for show.
	 */
	private Boolean[] mLock = new Boolean[0];
	// Clears the last shown text so the same message can be shown again
	private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				preToast ="";
	        }
	};
	private void show(String content) {
		synchronized (mLock) {
			// Example: "Saved" sent twice 1 s apart shows once; after the 1500 ms message clears
			// preToast it can show again.
			if ((content != null && content.equals(preToast))|| !AppUtil.isAppForeground())
				return;
			// Cancels the visible toast so a new one replaces it instead of queueing.
			toastCancel();
			showToast = Toast.makeText(AppUtil.getApplicationContext(),content, Toast.LENGTH_LONG);
			showToast.show();
			handler.sendEmptyMessageDelayed(0, 1500);
			preToast = content;
		}
	}
	private CustomToast() {
		
	}
	private void toastCancel() {
		if (showToast != null) {
			showToast.cancel();
			showToast = null;
		}
	}

	public static void showToast(String content) {
		if(toast==null){
			toast=new CustomToast();
		}
		toast.show(content);
	}
	public static void showToast(int id){
		if(toast==null){
			toast=new CustomToast();
		}
		toast.show(AppUtil.getString(id));
		
	}
	/**
	 * Hides the current toast but leaves the repeat filter untouched.
	 */
	public static void cancel(){
		if(toast!=null){
			toast.toastCancel();
		}
	}
}
