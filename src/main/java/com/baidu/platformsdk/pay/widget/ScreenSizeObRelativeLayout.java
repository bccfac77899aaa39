package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that watches its own height: when it shrinks by more than a quarter the soft
 * keyboard is taken to be shown, and when it grows back by as much, hidden.
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {

    public interface OnImeChangeListener {
        void onImeChanged(boolean imeShown);
    }

    public interface OnInputModeChangeListener extends OnImeChangeListener {
        void onInputModeChanged(boolean inputMode);

        @Override
        default void onImeChanged(boolean imeShown) {
            onInputModeChanged(imeShown);
        }
    }

    private OnImeChangeListener listener;

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImeChangeListener(OnImeChangeListener inputModeListener) {
        listener = inputModeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (oldh - h > oldh / 4) {
            listener.onImeChanged(true);
        } else if (h - oldh > h / 4) {
            listener.onImeChanged(false);
        }
    }
}
