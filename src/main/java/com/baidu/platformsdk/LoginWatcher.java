/*
 * BroadcastReceiver that passes the login broadcast action on to registered callbacks. It
 * registers itself with the application context on the first addListener and unregisters in
 * release. Removing the last listener keeps it registered. Each callback gets the broadcast's
 * result code and description; an exception from one callback is printed and the rest still run.
 */
package com.baidu.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.bdgame.sdk.pay.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class LoginWatcher extends BroadcastReceiver {
	
	private List<ResultCallback<Void>> listeners = null;
	private Context context;
	
	
	public LoginWatcher(Context context) {
		// Holds the application context, so the registration does not keep an activity alive.
		this.context = context.getApplicationContext();
	}
	
	public void addListener(ResultCallback<Void> callback) {
		if(listeners == null) {
			listeners = new ArrayList<ResultCallback<Void>>(1);
			IntentFilter filter = new IntentFilter("com.baidu.platformsdk.intent.login");
			// On API 33 and later an export flag is required; RECEIVER_NOT_EXPORTED limits
			// delivery to broadcasts from this app or the system.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
		}
		// Duplicates are kept, so a callback added twice is called twice per broadcast.
		listeners.add(callback);
	}
	
	public void removeListener(ResultCallback<Void> callback) {
		if(listeners != null) {
			listeners.remove(callback);
		}
	}
	
	public void release() {
		// Unregisters only if registered, so a repeated release is harmless. A later addListener
		// registers again.
		if(listeners != null) {
			listeners.clear();
			listeners = null;
			context.unregisterReceiver(this);
		}
	}
	
	@Override
	public void onReceive(Context content, Intent intent) {
		String action = intent.getAction();
        if("com.baidu.platformsdk.intent.login".equals(action)){
        	if(listeners != null && listeners.size() > 0) {
        		// A missing code defaults to -1001, and the description may be null.
        		int resultCode = intent.getIntExtra("result_code", -1001);
    			String resultDesc = intent.getStringExtra("result_desc");
    			
    			// The loop reads size() on every pass, so it sees list changes made during a
    			// callback.
    			for(int i = 0; i < listeners.size(); i++) {
    				ResultCallback<Void> callback = listeners.get(i);
    				try {
    					callback.onResult(resultCode, resultDesc, null);
    				} catch(Exception e) {
    					e.printStackTrace();
    				}
    			}
        	}
        }
	}

}
