/*
 * Shows a view in its own window through WindowManager and keeps that window's layout in step with
 * its own settings. setContentView or the constructor records the content view, context and window
 * manager. showAtLocation then builds window LayoutParams. If a background is set, it first wraps
 * the content in a PopupContainer that draws the background and dismisses on Back or on an outside
 * touch, and then adds the result to the window. update and the scroll listener change position,
 * size, animation and flags of the live window. dismiss removes it, detaches the content and
 * clears both the instance showing flag and the static one shared through BasePopup.
 */
package com.bridetra.platform.view.popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class AnchoredPopup extends BasePopup {
    /**
     * Holds the content view given to setContentView. Positioning against an anchor uses anchorRef
     * instead.
     */
    private View anchorView;

    /**
     * The view actually added to the window: the PopupContainer wrapping anchorView when a
     * background is set, otherwise anchorView itself. It is null after dismiss.
     */
    private View popupView;

    private Context context;

    private WindowManager windowManager;

    /**
     * True from showAtLocation until dismiss; guards against adding the window twice and against
     * removing it when it is not shown.
     */
    private boolean showing;
    /**
     * Reset by showAtLocation and read only by getAnimationStyle.
     */
    private boolean dismissed;
    private int xOffset;
    private int yOffset;
    private boolean focusable;
    /**
     * Compared in applyFlags with the PopupWindow input-method constants to decide
     * FLAG_ALT_FOCUSABLE_IM.
     */
    private int inputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    private boolean touchable = true;
    /**
     * Set by setOutsideTouchable; when true, applyFlags adds FLAG_WATCH_OUTSIDE_TOUCH so the
     * container receives ACTION_OUTSIDE and dismisses.
     */
    private boolean clipping = false;
    private View.OnTouchListener touchListener;
    private boolean touchModal = true;
    /**
     * A negative minimum overrides the requested size in update; otherwise maxWidth and maxHeight
     * are used.
     */
    private int minWidth;
    private int minHeight;
    private int width;
    private int height;
    private int maxWidth;
    private int maxHeight;
    /**
     * Read by positionPopup to test whether the popup overruns the screen; copied in wrapContent.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * Reused on every positioning pass so scroll callbacks allocate no new arrays.
     */
    private int[] anchorLocation = new int[2];

    private int[] screenLocation = new int[2];

    private Rect tempRect = new Rect();

    private Drawable backgroundDrawable;

    /**
     * Swapped in by setPressedState when the popup flips above or below its anchor.
     */
    private Drawable pressedBackground;

    private Drawable normalBackground;

    /**
     * True while positionPopup has placed the popup above the anchor.
     */
    private boolean pressed;
    private OnDismissListener dismissListener;

    private boolean layoutInScreen = false;

    private int animationStyle = -1;

    /**
     * Holds state_above_anchor, merged into the container's drawable state while pressed is true.
     */
    private final int[] pressedState = {android.R.attr.state_above_anchor};
    /**
     * A weak reference, so the registered listener does not keep the anchor view alive.
     */
    private WeakReference<View> anchorRef;
    /**
     * On each scroll of the anchor's tree, recomputes the position from the anchor and the stored
     * offsets, updates the above-anchor state, and forces a window update. The size is passed as
     * -1 so it stays unchanged.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
            final View anchor = anchorRef.get();
            if ((anchor != null) && (popupView != null)) {
                final WindowManager.LayoutParams p =
                        (WindowManager.LayoutParams) popupView.getLayoutParams();
                setPressedState(positionPopup(anchor, p, xOffset, yOffset));

                update(p.x, p.y, -1, -1, true);
            }
        }
    };

    /**
     * The content view's context takes precedence over the passed one. The view must be non-null,
     * because setContentView reads its context.
     */
    public AnchoredPopup(Context context, View view) {
        // The superclass builds the shared ImageView from this context if none exists yet.
        super(context);
        if (view != null) {
            this.context = view.getContext();
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
        setContentView(view);
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setContentView(View view) {
        // The content cannot change while the window is shown; the call is ignored.
        if (isShowing()) {
            return;
        }
        anchorView = view;
        // Fills context and windowManager only when the constructor did not, so a later view does
        // not replace them.
        if (context == null) {
            context = anchorView.getContext();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setOutsideTouchable(boolean touchable) {
        clipping = touchable;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A repeated call while shown, or a call with no content, does nothing.
        if (!isShowing() && anchorView != null) {
            // Drops any scroll listener left from an earlier anchor before showing.
            unregisterScrollListener();
            showing = true;
            dismissed = false;
            final WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.windowAnimations = getAnimationStyle();

            // wrapContent copies p.width and p.height before the lines below set them, so
            // contentWidth and contentHeight take the values of a fresh
            // WindowManager.LayoutParams, which are MATCH_PARENT.
            wrapContent(p);
            p.x = x;
            p.y = y;
            p.format = PixelFormat.RGBA_8888;
            p.flags = applyFlags(p.flags);
            p.gravity = gravity;
            // The window uses the values from setWidth and setHeight, which are 0 until those are
            // called.
            p.width = width;
            p.height = height;
            addToWindow(p);
        }
    }

    /**
     * Acts only on a change of state. It swaps the backgrounds when a pressed drawable exists;
     * otherwise it refreshes the drawable state so PopupContainer adds or drops
     * state_above_anchor.
     */
    private void setPressedState(boolean state) {
        if (state != pressed) {
            pressed = state;
            if (backgroundDrawable != null) {
                if (pressedBackground != null) {
                    if (pressed) {
                        popupView.setBackgroundDrawable(pressedBackground);
                    } else {
                        popupView.setBackgroundDrawable(normalBackground);
                    }
                } else {
                    popupView.refreshDrawableState();
                }
            }
        }
    }

    private void wrapContent(WindowManager.LayoutParams p) {
        if ((anchorView == null) || (context == null) || (windowManager == null)) {
            // Thrown when no content view was set, since the window needs the view, its context
            // and the window manager.
            throw new IllegalStateException("You must specify a valid content view by "
                    + "calling setContentView() before attempting to "
                    + "show the popup.");
        }
        if (backgroundDrawable != null) {
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final ViewGroup.LayoutParams params = anchorView.getLayoutParams();
            // Only a WRAP_CONTENT height on the content carries over; the width always fills the
            // panel.
            if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            FrameLayout panel = new PopupContainer(this.context);
            FrameLayout.LayoutParams panelParams =
                    new FrameLayout.LayoutParams(width, height);
            panel.setBackgroundDrawable(backgroundDrawable);
            // The content must have no other parent here; dismiss detaches it from the panel so
            // the same view can be shown again.
            panel.addView(anchorView, panelParams);
            popupView = panel;
        } else {
            popupView = anchorView;
        }
        contentWidth = p.width;
        contentHeight = p.height;
    }

    private void addToWindow(WindowManager.LayoutParams p) {
        // WindowManager records which package owns the window, taken from the content's context.
        p.packageName = context.getPackageName();
        windowManager.addView(popupView, p);
    }

    private int applyFlags(int flags) {
        // Clears the six managed flags and then sets each one from current state, so switching a
        // setting off takes effect. Example: defaults with focusable false give the incoming flags
        // minus those six plus FLAG_NOT_FOCUSABLE only.
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        if (layoutInScreen) flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        if (!focusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Not focusable but needing the input method: ALT_FOCUSABLE_IM lets the keyboard
            // interact despite FLAG_NOT_FOCUSABLE.
            if (inputMode == PopupWindow.INPUT_METHOD_NEEDED) {
                flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else if (inputMode == PopupWindow.INPUT_METHOD_NOT_NEEDED) {
            // Focusable but not needing the input method: ALT_FOCUSABLE_IM keeps the keyboard
            // away.
            flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        if (!touchable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        if (clipping) {
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        if (!touchModal) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        return flags;
    }

    private int getAnimationStyle() {
        if (animationStyle != -1) {
            return animationStyle;
        }
        // Returns 0 whether or not dismissed, so without setAnimationStyle the window gets no
        // animation style.
        return dismissed ? 0 : 0;
    }

    class PopupContainer extends FrameLayout {
        public PopupContainer(Context context) {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            if (pressed) {
                // Asks for one extra slot so state_above_anchor can be merged without growing the
                // array.
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, pressedState);
                return drawableState;
            } else {
                return super.onCreateDrawableState(extraSpace);
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back is consumed on its first down press and tracked, and it dismisses only on a
                // matching, uncanceled up. A held key's repeats and an up without a tracked down
                // fall through to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    getKeyDispatcherState().startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && getKeyDispatcherState().isTracking(event)
                        && !event.isCanceled()) {
                    dismiss();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (touchListener != null
                    && touchListener.onTouch(this, ev)) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // A down press outside the container's bounds dismisses. Example: with width 200, a
            // touch at x = -5 or x = 200 dismisses, while x = 199 does not.
            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                dismiss();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            // Accessibility events are reported from the content view rather than the wrapper.
            if (anchorView != null) {
                anchorView.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }
        }
    }

    /**
     * Places the popup below the anchor at its in-window position plus the offsets, with LEFT|TOP
     * gravity. It returns true when it instead has to place the popup above the anchor, which
     * setPressedState uses.
     */
    private boolean positionPopup(final View anchor, final WindowManager.LayoutParams popup,
                                  int xOffsetPx, int yOffsetPx) {
        final int[] anchorPos = anchorLocation;
        anchor.getLocationInWindow(anchorPos);
        popup.x = anchorPos[0] + xOffsetPx;
        popup.y = anchorPos[1] + anchor.getHeight() + yOffsetPx;
        boolean onTop = false;

        popup.gravity = Gravity.LEFT | Gravity.TOP;
        final int[] loc = screenLocation;
        anchor.getLocationOnScreen(loc);

        final Rect r = new Rect();
        anchor.getWindowVisibleDisplayFrame(r);

        final View root = anchor.getRootView();
        // Overflow when the bottom passes the visible frame's bottom or the right edge passes the
        // root view's width.
        if ((popup.y + contentHeight > r.bottom)
                || (popup.x + contentWidth - root.getWidth() > 0)) {
            final int scrollX = anchor.getScrollX();
            final int scrollY = anchor.getScrollY();
            Rect rect = new Rect(scrollX, scrollY,
                    scrollX + contentWidth + xOffsetPx,
                    scrollY + contentHeight + anchor.getHeight() + yOffsetPx);
            // Asks parents to scroll the area the popup needs into view, which can move the
            // anchor, so both locations are read again below.
            anchor.requestRectangleOnScreen(rect, true);

            anchor.getLocationInWindow(anchorPos);
            popup.x = anchorPos[0] + xOffsetPx;
            popup.y = anchorPos[1] + anchor.getHeight() + yOffsetPx;

            anchor.getLocationOnScreen(loc);

            // Compares the room below the anchor with the room above it. Example: a frame from 0
            // to 1000 and an anchor at screen y 800 with height 100 and offset 0 give 100 below
            // against 800 above, so the popup goes on top.
            onTop = (r.bottom - loc[1] - anchor.getHeight() - yOffsetPx) < (loc[1] - yOffsetPx - r.top);
            if (onTop) {
                popup.gravity = Gravity.LEFT | Gravity.BOTTOM;
                // With BOTTOM gravity, y counts up from the root's bottom edge. In the example
                // above, a root height of 1000 with the anchor at 800 gives y = 200.
                popup.y = root.getHeight() - anchorPos[1] + yOffsetPx;
            } else {
                popup.y = anchorPos[1] + anchor.getHeight() + yOffsetPx;
            }

        }
        popup.gravity |= 0x10000000;
        return onTop;
    }

    public void dismiss() {
        // Does nothing unless shown and a window view exists.
        if (isShowing() && popupView != null) {
            unregisterScrollListener();
            try {
                windowManager.removeView(popupView);
            } finally {
                // Detaches the content from the wrapper so it has no parent and can be added again
                // on the next show.
                if (popupView != anchorView) {
                    if (popupView instanceof ViewGroup) {
                        ((ViewGroup) popupView).removeView(anchorView);
                    }
                }
                popupView = null;
                showing = false;

                // Clears the static flag shared by every popup, which lets BasePopup's hide
                // runnable reset the shared image.
                popupShowing = false;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }
    }

    public interface OnDismissListener {
        public void onDismiss();
    }

    /**
     * A width or height of -1 keeps the stored size. New sizes are stored even when not shown, and
     * the window is updated only when a value differs or force is true.
     */
    public void update(int x, int y, int width, int height, boolean force) {
        if (width != -1) {
            maxWidth = width;
            setWidth(width);
        }

        if (height != -1) {
            maxHeight = height;
            setHeight(height);
        }
        if (!isShowing() || anchorView == null) {
            return;
        }
        final WindowManager.LayoutParams p =
                (WindowManager.LayoutParams) popupView.getLayoutParams();

        boolean update = force;

        // With minWidth at its default 0 this is maxWidth, just set from width. Example:
        // update(10, 20, 300, -1, false) applies width 300 and leaves height as it is.
        final int finalWidth = minWidth < 0 ? minWidth : maxWidth;
        if ((width != -1) && p.width != finalWidth) {
            maxWidth = finalWidth;
            p.width = finalWidth;
            update = true;
        }

        final int finalHeight = minHeight < 0 ? minHeight : maxHeight;
        if ((height != -1) && p.height != finalHeight) {
            maxHeight = finalHeight;
            p.height = finalHeight;
            update = true;
        }

        if (p.x != x) {
            p.x = x;
            update = true;
        }
        if (p.y != y) {
            p.y = y;
            update = true;
        }

        int newAnim = getAnimationStyle();
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        // Recomputing the flags lets changes such as setFocusable reach an already shown window.
        final int newFlags = applyFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            // Calls WindowManager only when something changed or force was set.
            windowManager.updateViewLayout(popupView, p);
        }
    }

    private void unregisterScrollListener() {
        // Safe to call when nothing is registered; the reference is cleared either way.
        final View anchor = anchorRef != null ? anchorRef.get() : null;
        if (anchor != null)
            anchor.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

        anchorRef = null;
    }
}
