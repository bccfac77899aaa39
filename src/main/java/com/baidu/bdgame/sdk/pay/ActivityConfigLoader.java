/*
 * Keeps an activity config as JSON in a file under CONFIG_KEY and turns it into an ActivityList.
 * fetchAndLoad queues a task that sends an AccessTokenRequest built from LoginManager's user id
 * and writes a successful response to that file. loadActivities queues a task that reads the file
 * back, parses it and hands the result to a callback. The two tasks share only the file, so a load
 * sees whatever the last successful fetch wrote, or nothing.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stores activity config in a file under CONFIG_KEY. Fetching and loading both run through execute().
 */
public class ActivityConfigLoader extends JsonFileUtil {
	private static final String CONFIG_KEY = "bdp_activity_config";

	public void fetchAndLoad(Context context) {
		execute(new ConfigFetchTask(context));
	}

	public void loadActivities(Context context,
			ResultCallback4<ActivityList> callback) {
		execute(new ConfigLoadTask(context, callback));
	}

	class ConfigLoadTask implements Runnable {
		private ResultCallback4<ActivityList> callback;
		private Context context;

		ConfigLoadTask(Context context, ResultCallback4<ActivityList> callback) {
			this.callback = callback;
			this.context = context;
		}

		@Override
		public void run() {
			JSONObject json = readConfig(context);
			if (json == null) {
				// When no config is stored, the callback still gets resultCode 0 but with null
				// data, so callers must test data rather than the code.
				callback.onResult(0, null, null);
			} else {
				deliver(json, context, callback);
			}
		}
	}

	class ConfigFetchTask implements Runnable {
		ConfigFetchTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			fetch();
		}

		private void fetch() {
			LoginManager manager = LoginManager.getInstance();
			String userId = manager.getUserId();
			AccessTokenRequest request = AccessTokenRequest.create(context,
					userId);
			HttpClient.getInstance().send(request, new ResultCallback4<JSONObject>() {
				@Override
				public void onResult(int resultCode, String msg, JSONObject data) {
					// A failed or empty response leaves the previously stored file as it was.
					if (resultCode == 0 && data != null) {
						saveConfig(context, data);
					}
				}
			});
		}

		private Context context;
	}

	private void deliver(JSONObject json, Context context,
			ResultCallback4<ActivityList> callback) {
		ActivityList activities = new ActivityList();
		activities.parse(json);
		callback.onResult(0, null, activities);
	}

	private boolean saveConfig(Context context, JSONObject json) {
		return writeFile(context, json, CONFIG_KEY);
	}

	private JSONObject readConfig(Context context) {
		return readFile(context, CONFIG_KEY);
	}
}
