/*
 * Process-wide holder of the application context, session token and session-failure monitoring.
 * init stores the context and sets up the platform, and startMonitor then creates a SessionMonitor
 * whose two interceptors report into it. Each report is posted to the main thread and dropped if
 * it comes less than 3000 ms after the last accepted one. An accepted report resets every other
 * interceptor and goes to the handler installed by setSessionInvalidResponse, which passes result
 * 0 and a message to the game's response. stopMonitor turns off both the handler and the
 * interceptors.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.gamesdk.IResponse;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {

	private Context appContext;
	private SessionInvalidHandler sessionHandler;
	private SessionMonitor monitor;
	
	private String sessionToken;
	
	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	private SdkManager(){}
	
	static class InstanceHolder {
		private InstanceHolder(){}

		/**
		 * Created when InstanceHolder is first loaded, which happens on the first getInstance
		 * call.
		 */
		static SdkManager INSTANCE = new SdkManager();
	}
	
	public static SdkManager getInstance(){
		return InstanceHolder.INSTANCE;
	}
	
	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context context) {
		this.appContext = context;
	}
	
	/**
	 * Must run before startMonitor, since the monitor hands getAppContext to its interceptors.
	 */
	public static void init(Application application) {
		getInstance().setAppContext(application.getApplicationContext());
		GamePlatform.initApplication(application);
		PlatformSdk2.getInstance().attachApplication(application);
	}
	
	public void startMonitor(){
		monitor = new SessionMonitor(this);
		monitor.setAllEnabled(true);
	}
	
	static class SessionMonitor implements ChannelHandler {
		private SdkManager sdk;
		private Handler mainHandler;
		private List<ChannelHost> interceptors;
		private long lastDispatch;
		
		private static final long THROTTLE_MS = 3000;
		
		SessionMonitor(SdkManager manager){
			this.sdk = manager;
			interceptors = new ArrayList<ChannelHost>(2);
			
			mainHandler = new Handler(Looper.getMainLooper());
			PlatformFacade.ChannelAdapter adapter = new PlatformFacade.ChannelAdapter(manager.getAppContext(), this);
			interceptors.add(adapter);
			GamePlatform.SessionFailedCallback callback = new GamePlatform.SessionFailedCallback(manager.getAppContext(), this);
			interceptors.add(callback);
			
			lastDispatch = SystemClock.elapsedRealtime() - THROTTLE_MS;//first time immediately
		}
		
		void setAllEnabled(boolean enabled){
			for(int i = 0; i < interceptors.size(); i++){
				interceptors.get(i).setActive(enabled);
			}
		}

		@Override
		public void dispatch(Context context, ChannelHost target) {
			// Posting to the main looper makes the throttle check and the lastDispatch update run
			// on one thread.
			mainHandler.post(new ThrottledDispatch(target));
		}
		
		class ThrottledDispatch implements Runnable {
			private ChannelHost target;
			ThrottledDispatch(ChannelHost target){
				this.target = target;
			}

			@Override
			public void run() {
				long current = SystemClock.elapsedRealtime();
				// Example: an accepted report at 10000 ms blocks one at 11500 ms, while one at
				// 13000 ms or later goes through.
				if(current - lastDispatch < THROTTLE_MS){
					return;
				}
				lastDispatch = current;
				for(int i = 0; i < interceptors.size(); i++){
					ChannelHost callback = interceptors.get(i);
					if(callback != target){
						callback.reset();
					}
				}

				PlatformFacade.setLogEnabled(sdk.getAppContext(), false);
				// Read at run time, so after stopMonitor a pending post finds null and forwards
				// nothing.
				ChannelHandler handler = sdk.getSessionHandler();
				if(handler != null){
					handler.dispatch(sdk.getAppContext(), target);
				}
			}
			
		}
	}
	
	static class SessionInvalidHandler implements ChannelHandler {
		private IResponse<Void> response;
		private boolean active = true;
		
		SessionInvalidHandler(IResponse<Void> response){
			this.response = response;
		}
		
		public void deactivate(){
			active = false;
		}
		
		@Override
		public void dispatch(Context context, ChannelHost target) {
			if(active && response != null){
				String name = target.getChannelName();
				StringBuilder msg = new StringBuilder();
				msg.append(ResourceUtil.getStringByName(context, "bd_game_session_invalid"));
				// A null channel name leaves the message ending in the colon.
				msg.append(':').append(name == null ? "" : name);
				
				response.onResponse(0, msg.toString(), null);
			}
		}
	}

	/**
	 * Replaces any earlier handler without deactivating it.
	 */
	public void setSessionInvalidResponse(IResponse<Void> response) {
		sessionHandler = new SessionInvalidHandler(response);
	}
	
	ChannelHandler getSessionHandler() {
		return sessionHandler;
	}
	
	public void stopMonitor() {
		if(sessionHandler != null){
			sessionHandler.deactivate();
		}
		// After this, startMonitor alone does not restore delivery; setSessionInvalidResponse must
		// be called again.
		sessionHandler = null;
		
		if(monitor != null){
			monitor.setAllEnabled(false);
		}
		monitor = null;
	}
}
