/*
 * Loads an installed package's launcher icon through PackageManager, draws it into a bitmap and
 * caches it by package name in a map shared by all instances. Entries are soft references, so
 * bitmaps can be lost under memory pressure and are then loaded again. An unknown package yields
 * null. setIconSize does nothing, so icons keep their intrinsic size.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceImageSource implements ImageSource {
	public ResourceImageSource(String packageName) {
		this.packageName = packageName;
	}
	
	private String packageName;
	
	/**
	 * The map is static and concurrent, so instances for the same package share one entry across
	 * threads. Two simultaneous misses may both load the icon, and the later put wins.
	 */
	private static ConcurrentHashMap<String, Reference<Bitmap>> iconCache = new ConcurrentHashMap<String, Reference<Bitmap>>();
	
	@Override
	public Bitmap getIcon(Context context) {
		Reference<Bitmap> reference = iconCache.get(packageName);
		if (reference != null) {
			// A cleared soft reference counts as a miss and falls through to a reload.
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
			Bitmap bitmap = drawableToBitmap(drawable);
			iconCache.put(packageName, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	@Override
	public Bitmap getIcon(Context context, boolean loadIfMissing) {
		Reference<Bitmap> reference = iconCache.get(packageName);
		if (reference != null) {
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// With loadIfMissing false, only the cache is consulted and PackageManager is never
		// called; a miss returns null.
		if (!loadIfMissing) {
			return null;
		}
		
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
			Bitmap bitmap = drawableToBitmap(drawable);
			iconCache.put(packageName, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	private Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Opaque icons use RGB_565 at two bytes per pixel; all others use ARGB_8888 at four bytes,
		// which keeps transparency. For example, a 96 by 96 opaque icon takes 18432 bytes instead
		// of 36864.
		Bitmap.Config config =  drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		
		Canvas canvas = new Canvas(bitmap);  
        // Bounds match the canvas, so the drawable fills the whole bitmap at its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());  
        drawable.draw(canvas);  
        
        return bitmap;
	}

	@Override
	public void setIconSize(int sizeDp) {
		
	}
}
