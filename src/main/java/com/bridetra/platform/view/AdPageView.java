/*
 * Inflates an ad layout into this view, reports show statistics, and wires the close button to
 * close() and the description and image to a shared click listener. The ad record is read from the
 * cache by loadAd, which reaches the constructing thread's looper through a Handler. Clicks
 * resolve an activity able to handle http view intents and open the record's click URL in it.
 * Subclasses supply onClosed, which close calls after releasing the bitmap.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.bean.AdInfo;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.ResourceUtil;

import java.util.Iterator;
import java.util.List;

public abstract class AdPageView extends LinearLayout {

    /**
     * Stays null until loadAd runs, so clicks before then do nothing; afterwards it is never null,
     * holding either the cached record or a placeholder.
     */
    private AdInfo adInfo;
    private ImageView adImage;
    private Context context;
    private ImageView closeButton;
    private TextView descView;
    private OnClickListener clickListener;
    private Bitmap cachedBitmap;

    public AdPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdPageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        StatReporter.getInstance().reportEvent("30");
        StatReporter.getInstance().reportAppEvent(context, "cp_ad_show_statistic");
        // Inflation must come first, because btn_close, tv_des and iv_ad are looked up in the
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(context, "dk_ad_layout"), this, true);
        closeButton = (ImageView) findViewById(ResourceUtil.getId(context, "btn_close"));
        closeButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                close();
            }
        });
        clickListener = new OnClickListener() {
	
			// These names are fields of the listener, not locals of onClick, so values found on
			// one click stay set on later clicks.
			String packageName = null;
			String className = null;
			
			public void onClick(View v) {
				StatReporter.getInstance().reportEvent("31");
				StatReporter.getInstance().reportAppEvent(context, "cp_ad_click_statistic");
				if (adInfo != null && adInfo.getClickUrl() != null) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://api.sdk.example"));
					/**
					 * 动态获取用户系统安装的浏览器
					 */
					  ResolveInfo resolveInfo = context.getPackageManager()
					            .resolveActivity(intent, 0);
					    if (resolveInfo != null) {
					        if (resolveInfo.activityInfo != null) {
					            List<ResolveInfo> resolveInfos = context.getPackageManager()
					                .queryIntentActivities(
					                    intent,
					                    PackageManager.MATCH_DEFAULT_ONLY);
					            // The loop stops at the first handler from a system app; if there
					            // is none, the last entry's names remain. For example, handlers
					            // [A, system B, C] pick B, while [A, C] picks C.
					            for (Iterator<ResolveInfo> iterator = resolveInfos.iterator(); iterator.hasNext();) {
					                resolveInfo = iterator.next();
					                ActivityInfo activityInfo = resolveInfo.activityInfo;
					                packageName = activityInfo.packageName;
					                className = activityInfo.name;
					                if ((ApplicationInfo.FLAG_SYSTEM & activityInfo.applicationInfo.flags) == ApplicationInfo.FLAG_SYSTEM) {
					                   
					                    break;
					                }
					            }
					        }
					    }

					    /**
					     * 如果获取到用户系统浏览器类名以及包名,则进行赋值,否则不做处理 
					     */
					    if (packageName != null && className != null) {
					        // The probe intent is reused: its data becomes the ad's click URL and
					        // the chosen activity is set explicitly, so no chooser appears.
					        intent.setAction(android.content.Intent.ACTION_VIEW); 
							intent.setData(Uri.parse(adInfo.getClickUrl()));
							intent.setClassName(packageName, className);
							context.startActivity(intent);
					    }
				}

			}
		};

        descView = (TextView) findViewById(ResourceUtil.getId(context, "tv_des"));
        if (clickListener != null) {
            descView.setOnClickListener(clickListener);
        }
        adImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_ad"));
        if (clickListener != null) {
            adImage.setOnClickListener(clickListener);
        }

        // The Handler binds to the looper of the thread running the constructor; the worker thread
        // only posts loadAd back to it, so the view updates run on that thread after construction.
        final Handler handler = new Handler();
        Thread loadAd = new Thread() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        loadAd();
                    }

                });
            }

        };

        loadAd.start();
    }

	private void loadAd() {
        adInfo = (AdInfo) PlatformUtil.loadObject(PlatformUtil.cacheDir, PlatformUtil.adInfoFileName);
        Bitmap bitmap = null;
        if (adInfo != null) {
            String fileName = adInfo.getImageUrl();
            if (fileName != null) {
                // Only the last path segment names the cached file; an image URL ending in
                // /ads/banner.png loads banner.png, and a URL without a slash is used whole.
                int idx = fileName.lastIndexOf("/");
                if (idx != -1) {
                    fileName = fileName.substring(idx + 1);
                }
                bitmap = PlatformUtil.loadBitmap(PlatformUtil.cacheDir, fileName, null);
            }
            if (bitmap != null) {
                adImage.setImageBitmap(bitmap);
            }
            if (adInfo.getDesc() != null) {
                descView.setText(adInfo.getDesc());
            }
        } else {
            // The placeholder record gives the click listener a URL to open, and the default
            // drawable is set as the background rather than as the image.
            adInfo = new AdInfo();
            adInfo.setClickUrl("http://m.baidu.com");
            adImage.setBackgroundResource(ResourceUtil.getDrawable(context, "dk_default_ad"));
        }
    }

    public abstract void onClosed();

    /**
     * Clearing the reference after recycling makes a second call do nothing.
     */
    public void recycleBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public void close() {
        recycleBitmap();
        onClosed();
    }
}
