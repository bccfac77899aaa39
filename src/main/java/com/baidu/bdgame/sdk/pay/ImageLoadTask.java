/*
 * Runnable that loads a bitmap from an ImageSource and posts it as a message to a ResultHandler.
 * The handler's handleMessage passes the bitmap to onIconLoaded on the handler's thread, and
 * Callback narrows this to onComplete. cancel only stops delivery; the load itself still runs.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class ImageLoadTask implements Runnable {
	private static final int MSG_ICON_LOADED = 0;
	
	private Context context;
	private ImageSource iconSource;
	
	private boolean cancelled = false;
	private ResultHandler resultHandler;
	
	
	public static class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			onIconLoaded((Bitmap)msg.obj);
		}
		
		public void onIconLoaded(Bitmap icon) {
			
		};
	}
	
	public ImageLoadTask(Context context, ImageSource source) {
		this.iconSource = source;
		this.context = context;
	}

	@Override
	public void run() {
		if (null != iconSource) {
			deliverIcon(iconSource.getIcon(context));
			// The context is released after the load so the task stops holding it; a later run
			// passes null to getIcon.
			context = null;
		}
	}
	
	/**
	 * A result handler that receives the loaded bitmap as onComplete.
	 */
	public static class Callback extends ResultHandler {
		@Override
		public void onIconLoaded(Bitmap icon) {
			onComplete(icon);
		}

		public void onComplete(Bitmap b) {
		}
	}

	public void setCallback(Callback callback) {
		setResultHandler(callback);
	}

	public ImageSource getSource() {
		return iconSource;
	}

	public void setResultHandler(ResultHandler handler) {
		this.resultHandler = handler;
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	public void deliverIcon(Bitmap icon) {
		// A null icon is still delivered. Only a missing handler or an earlier cancel suppresses
		// delivery.
		if (null != resultHandler && !cancelled) {
			resultHandler.sendMessage(resultHandler.obtainMessage(MSG_ICON_LOADED, icon));
		}
	}
	
	public ImageSource getIconSource() {
		return iconSource;
	}
}
