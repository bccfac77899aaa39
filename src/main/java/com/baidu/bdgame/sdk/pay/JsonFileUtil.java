/*
 * Static helpers that read JSON from a raw resource or an app-private file, and write JSON to such
 * a file, plus a shared executor for running work off the caller's thread. Both reads go through
 * readStream, which buffers the whole stream, turns it into text and parses it. Errors caught
 * inside these helpers become null or false rather than exceptions.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileUtil {

	protected JsonFileUtil() {
	}
	
	/**
	 * One executor shared by all callers. execute discards the Future that submit returns, so a
	 * task's exception never reaches the submitter.
	 */
	private static ExecutorService executor = ThreadPools.newExecutor();

	protected static void execute(Runnable command) {
		executor.submit(command);
	}

	private static final String CHARSET = "utf-8";

	/**
	 * Closes the stream after a full read. With needDecode the bytes pass through
	 * ByteCodec.decode; otherwise they are read as UTF-8. Any error, including text that is not a
	 * JSON object, returns null.
	 */
	private static JSONObject readStream(Context ctx, InputStream in, boolean needDecode) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[128];
			int len = -1;
			while ((len = in.read(buff)) != -1) {
				baos.write(buff, 0, len);
			}
			in.close();
			String content = null;
			if (needDecode) {
				content = ByteCodec.decode(baos.toByteArray());
			} else {
				content = new String(baos.toByteArray(), CHARSET);
			}
			return new JSONObject(content);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return null;
	}

	protected static JSONObject readRawResource(Context ctx, String path, boolean needDecode) {
		// The id lookup and openRawResource sit outside any try, so their exceptions reach the
		// caller instead of becoming null.
		InputStream in = ctx.getResources().openRawResource(ResourceUtils.getRawId(ctx, path));
		return readStream(ctx, in, needDecode);
	}

	protected static JSONObject readFile(Context ctx, String fileName) {
		try {
			InputStream in = ctx.openFileInput(fileName);
			return readStream(ctx, in, false);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		return null;
	}

	protected static boolean writeFile(Context ctx, JSONObject json, String fileName) {
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's own storage.
			FileOutputStream fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(json.toString().getBytes(CHARSET));
			fos.close();
			return true;
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return false;
	}

}
