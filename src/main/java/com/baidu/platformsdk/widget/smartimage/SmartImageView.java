/*
 * An ImageView that shows a bitmap from an ImageSource: a cached bitmap is shown at once,
 * otherwise a resource is shown while an ImageLoadTask runs on a shared thread pool. Every URL and
 * source setter funnels into loadImage, which records the request in currentSource. Each task's
 * callback keeps its own source and paints only if that still matches, so the newest request wins
 * over slow older ones. onImageLoaded paints an ImageResult directly, outside that path.
 */
package com.baidu.platformsdk.widget.smartimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.bdgame.sdk.pay.ImageLoadListener;
import com.baidu.bdgame.sdk.pay.ImageLoadTask;
import com.baidu.bdgame.sdk.pay.ImageResult;
import com.baidu.bdgame.sdk.pay.ImageSource;
import com.baidu.bdgame.sdk.pay.ResourceImageSource;
import com.baidu.bdgame.sdk.pay.ResourceUtils;
import com.baidu.bdgame.sdk.pay.ThreadPools;
import com.baidu.bdgame.sdk.pay.UrlImageSource;

import java.util.concurrent.ExecutorService;

public class SmartImageView extends ImageView implements ImageLoadListener {
	/**
	 * Zero until set; copied onto each source when a load starts, so changing it does not affect a
	 * load already running.
	 */
	private int sampleSize = 0;
	private ImageLoadTask loadTask;
	private ImageSource currentSource;
	
	/**
	 * One executor shared by every instance of the view.
	 */
	private static ExecutorService executor = ThreadPools.getExecutor();
    

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context) {
		super(context);
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}
	
	public void setImageUrlWithFallback(String url, int fallbackId) {
        // Only the cache is checked, looked up by url and sample size; nothing is downloaded, so a
        // miss always shows the fallback.
        Bitmap b = UrlImageSource.getCachedBitmap(url, sampleSize);

        if (b != null) {
            setImageBitmap(b);
        } else {
            setImageResource(fallbackId);
        }
    }
	
	public void setImageUrl(String url) {
        setImageSource(new UrlImageSource(url));
    }
	
	public void setImageUrlWithPlaceholder(String url, Integer fhGeneral) {
        setImageSourceWithPlaceholder(new UrlImageSource(url), fhGeneral);
    }
	
	public void setImageUrlWithPlaceholders(String url, Integer fhPlaceholder,
            Integer fhError) {
        loadImage(new UrlImageSource(url), fhPlaceholder, fhError);
    }
	
	public void setImageUrlWithOptions(String url, boolean allowCache,
            Integer fhGeneral) {
        loadImage(new UrlImageSource(url, allowCache), fhGeneral, fhGeneral);
    }
	
	public void setImageSource(ImageSource source) {
        loadImage(source, null, null);
    }
	
	public void setImageSourceWithPlaceholder(ImageSource source,
            Integer fhGeneral) {
        loadImage(source, fhGeneral, fhGeneral);
    }
	
	private void loadImage(ImageSource source,
            Integer fhPlaceholder, Integer fhError) {
        currentSource = source;
        source.setSampleSize(sampleSize);

        // A cache hit is shown at once and starts no task; any earlier task keeps running, but its
        // callback is ignored because currentSource has changed.
        Bitmap cached = source.getBitmap(getContext(), false);
        if (cached != null) {
            setImageBitmap(cached);
        } else {
            // Show this resource until the image has loaded
            if (fhError != null) {
                setImageResource(fhError);
            }

            // Replace task with new task
            if (loadTask != null) {
                loadTask.cancel();
                loadTask = null;
            }

            loadTask = new ImageLoadTask(getContext(), source);
            // fhError, set above, stays visible during the load, while fhPlaceholder is shown only
            // if the task delivers a null bitmap: setImageUrlWithPlaceholders(url, 5, 7) shows 7
            // while loading and 5 on failure.
            loadTask.setCallback(new ImageLoadCallback(currentSource, fhPlaceholder));
            executor.execute(loadTask);
        }
    }
	
	public void setImageByName(String anchor) {
        ImageSource ims = new ResourceImageSource(anchor);
        setImageSourceWithPlaceholder(ims, ResourceUtils.getDrawableId(getContext(), ""));
    }
	
	class ImageLoadCallback extends ImageLoadTask.Callback {

        private ImageSource source;
        private Integer fhPlaceholder;

        public ImageLoadCallback(ImageSource source, Integer fhPlaceholder) {
            this.source = source;
            this.fhPlaceholder = fhPlaceholder;
        }

        @Override
        public void onComplete(Bitmap b) {
            // Check currentSource to make sure slow-downloaded
            // images don't overwrite new sources.
            if (source != currentSource) {
                return;
            }

            if (b != null) {
                setImageBitmap(b);
            } else if (fhPlaceholder != null) {
                setImageResource(fhPlaceholder);
            }
        }

    }
	
	public void cancelLoad() {
        // Clears the image, then releases the URL source of the last task started; loadTask keeps
        // its reference.
        setImageBitmap(null);

        // Release the source of the current task if there is one
        if (loadTask != null) {
            ImageSource source = loadTask.getSource();
            if (source != null && source instanceof UrlImageSource) {
                ((UrlImageSource)source).release();
            }
        }
    }

	@Override
	public void onImageLoaded(ImageResult result) {
        Drawable d = result.getDrawable();
		if (d != null) {
            setImageDrawable(d);
        } else {
            Bitmap b = result.getBitmap();
            if (b != null) {
                setImageBitmap(b);
            } else {
                int fid = result.getResourceId();
                if (fid > 0) {
                    setImageResource(fid);
                } else {
                    setImageDrawable(null);
                }
            }
        }
	}

}
