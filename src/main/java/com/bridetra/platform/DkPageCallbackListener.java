/*
 * Manages one advertisement dialog shared by every AdPageListener through static fields. Creating
 * a listener closes any dialog still showing and builds a fresh one, whose content view cancels
 * the dialog, clears isShowing and calls onComplete when it closes; the back key routes through
 * that same close.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.PreferenceHelper;
import com.bridetra.platform.view.AdDialog;
import com.bridetra.platform.view.AdPageView;

/**
 * 广告业务回调类
 * 
 * 
 */

public class DkPageCallbackListener implements DkNoProguard {
	private static boolean isShowing = false;
	private static AdDialog adDialogView;

	/**
	 * 广告回调接口
	 * 
	 */
	public static abstract class AdPageListener implements DkNoProguard {
		Context context;

		public abstract void onComplete();

		/**
		 * The context must be an Activity, since showView and closeView cast it.
		 */
		public AdPageListener(Context cxt) {
			context = cxt;
			if (isShowing) {
				closeView();
			}
			if (adDialogView != null && adDialogView.isShowing()) {
				closeView();
			}
			adDialogView = new AdDialog(cxt) {
				@Override
				public void onBackPressed() {
					super.onBackPressed();
					((AdPageView) getContentView()).close();
				};
			};
			adDialogView.setContentView(new AdPageView(cxt) {
				@Override
				public void onClosed() {
					adDialogView.cancel();
					isShowing = false;
					onComplete();
				}
			});
		}

		public void showView() {
			Activity myContext = (Activity) context;
			if (myContext != null && !myContext.isFinishing()) {
				int visibility = PreferenceHelper.getInstance(
						DKPlatformInternal.getInstance().getContext()).getInt("ad_visibility");

				// The dialog only appears when the stored ad_visibility preference equals 1;
				// otherwise showView does nothing and isShowing is not set.
				if (adDialogView != null && visibility == 1) {
					try {
						adDialogView.show();
					} catch (Exception e) {
					}
					isShowing = true;
				}
			}
		}

		public void closeView() {
			Activity myContext = (Activity) context;
			if (myContext != null && !myContext.isFinishing()) {
				if (adDialogView != null && adDialogView.isShowing()) {
					try {
						adDialogView.cancel();
					} catch (Exception e) {
					}
					isShowing = false;
				}
			}
		}

	}
}
