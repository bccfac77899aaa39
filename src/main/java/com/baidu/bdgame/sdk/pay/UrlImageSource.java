/*
 * Loads an image for a URL through a static BitmapCache that all instances share, created by the
 * first getIcon call. getIcon tries the cache, then downloads over HTTP, through the system
 * default proxy when one is set. It rotates the download to the stored orientation and stores it
 * in memory and on disk. evict and release drop the memory copy and recycle its bitmap.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;

public class UrlImageSource implements ImageSource {
	private static final int SHORT_TIMEOUT_MS = 5 * 1000;
	private static final int LONG_TIMEOUT_MS = 10 * 1000;

	private String url;
	private int orientation;
	private boolean forceNetwork = false;

	/**
	 * Null until the first getIcon; getCachedBitmap returns null before then, and evict needs it
	 * to exist.
	 */
	private static BitmapCache sharedCache;

	public UrlImageSource(String url) {
		this.url = url;
		this.orientation = Configuration.ORIENTATION_UNDEFINED;
	}

	public UrlImageSource(String url, boolean forceNetwork) {
		this.url = url;
		this.forceNetwork = forceNetwork;
		this.orientation = Configuration.ORIENTATION_UNDEFINED;
	}

	@Override
	public void setIconSize(int orientation) {
		this.orientation = orientation;
	}

	public static Bitmap getCachedBitmap(String url, int orientation) {
		if (sharedCache == null)
			return null;
		return sharedCache.getBitmap(url, false, orientation);
	}

	@Override
	public Bitmap getIcon(Context context) {
		return getIcon(context, true);
	}

	@Override
	public Bitmap getIcon(Context context, boolean isNetworkAllowed) {
		if (sharedCache == null) {
			sharedCache = new BitmapCache(context);
		}

		Bitmap bitmap = null;

		if (url != null) {
			// With network disallowed this returns the memory result only, with no disk read and
			// no download.
			bitmap = sharedCache.getBitmap(url, isNetworkAllowed, orientation);
			if (!isNetworkAllowed)
				return bitmap;
			if (bitmap == null) {
				Bitmap downloadedBitmap = download(url);
				// rotateBitmap recycles the downloaded bitmap when it rotates, so only its result
				// is kept.
				bitmap = BitmapCache.rotateBitmap(downloadedBitmap, orientation);

				if (bitmap != null) {
					sharedCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	private boolean isNetworkAllowed() {
		return true;
	}

	private Bitmap download(String url) {
		if (!forceNetwork && !isNetworkAllowed()) {
			return null;
		}

		Bitmap bitmap = null;
		InputStream stream = null;
		URLConnection connection = null;
		try {
			String host = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();

			// Proxy reports a null host or port -1 when no proxy is configured; a direct
			// connection is used then.
			if (host != null && port != -1) {
				SocketAddress address = new InetSocketAddress(host, port);
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, address);
				connection = new URL(url)
						.openConnection(proxy);
			} else {
				connection = new URL(url).openConnection();
			}

			connection.setConnectTimeout(15000);

			connection.setReadTimeout(LONG_TIMEOUT_MS);

			// A thread interrupted before reading returns null without opening the stream. Any
			// exception while connecting or decoding also yields null.
			if (Thread.interrupted()) {
				return null;
			}

			stream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(new SkipFullyInputStream(stream));
		} catch (Exception e) {

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				stream = null;
			}
		}
		return bitmap;
	}

	static class SkipFullyInputStream extends FilterInputStream {
		public SkipFullyInputStream(InputStream stream) {
			super(stream);
		}

		/**
		 * Some streams return 0 from skip before the end; then one byte is read instead, and the
		 * loop stops early only at end of stream. Example: skip(10) on a stream whose skip gives 4
		 * and then 0 reads one byte (total 5) and keeps going until 10.
		 */
		@Override
		public long skip(long byteCount) throws IOException {
			long total = 0;
			long skipped;
			while (total < byteCount) {
				skipped = in.skip(byteCount - total);
				if (skipped == 0) {
					if (read() < 0) {
						return total;
					}
					skipped = 1;
				}
				total += skipped;
			}
			return total;
		}
	}

	public void evict() {
		sharedCache.removeAsync(url);
	}

	public void release() {
		evict();
	}
}
