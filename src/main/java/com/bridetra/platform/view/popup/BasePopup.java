package com.bridetra.platform.view.popup;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

/**
 * The image view and the showing flag are static and shared by all popups. The first constructed
 * popup's application context creates the view.
 */
public class BasePopup {
    protected static int defaultImageRes = -1;

    protected static ImageView imageView;

    protected static boolean popupShowing;

    protected Handler handler = null;

    protected long fadeInMs = 1500L;
    protected long displayMs = 4000L;

    public BasePopup(Context context) {
        if (imageView == null)
            imageView = new ImageView(context.getApplicationContext());

        if (handler == null)
            handler = new Handler();
    }

    protected Runnable hideImageRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the shared image only while no popup is showing.
            if (!popupShowing && imageView != null)
                imageView.setImageResource(defaultImageRes);
        }
    };
}
