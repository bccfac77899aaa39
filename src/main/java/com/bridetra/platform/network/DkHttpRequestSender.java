package com.bridetra.platform.network;

import android.os.Handler;
import android.os.Looper;

import com.baidu.bdgame.sdk.pay.HttpClient;
import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.bean.AdResponse;
import com.bridetra.platform.bean.BackAdInfo;
import com.bridetra.platform.bean.LogoResponse;
import com.bridetra.platform.model.Response;
import com.bridetra.platform.protocol.StatusResponse;
import com.bridetra.platform.response.LoginResponse;
import com.bridetra.platform.ui.game.AnnouncementList;
import com.bridetra.platform.ui.game.AppListResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The DkRequestSender that ManagerHolder holds. A request is an HTTP POST of the params (JSON
 * text) to the URL, an upload a multipart/form-data POST; the reply is a JSON object. A failed
 * connection or an HTTP status other than 200 is reported to onError as 1001, an unreadable reply
 * as 1017, and a reply with a non-zero "errorcode" as that code with its "errorstring". Otherwise
 * the reply is parsed into the class the request type selects and handed to onTaskUpdate. The
 * work runs on TaskExecutor; the callbacks run on the main thread.
 */
public class DkHttpRequestSender implements DkRequestSender {

	private static final String CHARSET = "UTF-8";
	private static final String BOUNDARY = "----DkFormBoundary7MA4YWxkTrZu0gW";

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void request(String url, int type, String params, DkRequestCallback callback) {
		execute(url, type, params, null, null, callback);
	}

	@Override
	public void sendRequest(String url, int type, String params, DkRequestCallback callback) {
		request(url, type, params, callback);
	}

	@Override
	public void uploadFile(String url, int type, String json, String fieldName, File file,
			DkRequestCallback callback) {
		execute(url, type, json, fieldName, file, callback);
	}

	private void execute(final String url, final int type, final String params,
			final String fieldName, final File file, final DkRequestCallback callback) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					OutputStream out;
					if (file == null) {
						conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						out = conn.getOutputStream();
						out.write(params.getBytes(CHARSET));
					} else {
						conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + BOUNDARY);
						out = conn.getOutputStream();
						writeMultipart(out, params, fieldName, file);
					}
					out.close();
					status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						postError(callback, type, status, DkErrorCode.DK_NET_GENER_ERROR,
								"HTTP " + status);
						return;
					}
					byte[] data = HttpClient.readAll(conn.getInputStream());
					JSONObject json = new JSONObject(new String(data, CHARSET));
					int errorCode = json.optInt("errorcode");
					if (errorCode != 0) {
						postError(callback, type, status, errorCode,
								json.optString("errorstring", null));
						return;
					}
					postResult(callback, type, parse(type, json), data.length);
				} catch (IOException e) {
					postError(callback, type, status, DkErrorCode.DK_NET_GENER_ERROR, e.toString());
				} catch (JSONException e) {
					postError(callback, type, status, DkErrorCode.DK_JSON_PARSER_ERROR,
							e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	// 移动网络的wap接入点需要经过代理
	private static HttpURLConnection open(String url) throws IOException {
		ApnProxy apn = ApnProxy.getInstance();
		HttpURLConnection conn;
		if (apn.isUseProxy()) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(apn.getProxyHost(),
					Integer.parseInt(apn.getProxyPort())));
			conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
		}
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		return conn;
	}

	// Each field of the JSON object as a text part, then the file.
	private static void writeMultipart(OutputStream out, String json, String fieldName, File file)
			throws IOException, JSONException {
		JSONObject fields = new JSONObject(json);
		Iterator<String> keys = fields.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key
					+ "\"\r\n\r\n" + fields.getString(key) + "\r\n").getBytes(CHARSET));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
	}

	private static Response parse(int type, JSONObject json) throws JSONException {
		switch (type) {
		case 600:
			return new LoginResponse(json);
		case 110:
			return new AnnouncementList(json);
		case 43:
			return new LogoResponse(json);
		case 44:
			return new AdResponse(json);
		case 601:
			return parseAppList(json);
		case 105:
			return new StatusResponse(json);
		default:
			return new Response();
		}
	}

	// 退出页广告：类型(code)、热门游戏地址(message)及游戏列表(apps)
	private static AppListResult parseAppList(JSONObject json) throws JSONException {
		AppListResult result = new AppListResult();
		result.setCode(json.optString("code", result.getCode()));
		result.setMessage(json.optString("message", null));
		JSONArray apps = json.optJSONArray("apps");
		if (apps != null) {
			List<BackAdInfo> list = new ArrayList<BackAdInfo>();
			for (int i = 0; i < apps.length(); i++) {
				list.add(new BackAdInfo(apps.getJSONObject(i)));
			}
			result.setApps(list);
		}
		return result;
	}

	private void postResult(final DkRequestCallback callback, final int type,
			final Response response, final int length) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onTaskUpdate(type, response, length);
			}
		});
	}

	private void postError(final DkRequestCallback callback, final int type, final int status,
			final int errorCode, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(type, status, errorCode, message);
			}
		});
	}
}
