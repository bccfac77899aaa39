/*
 * Shows a draggable overlay icon through WindowManager that fades, slides partly past the screen
 * edge it was dropped on, and on a tap either asks for a user change, starts a visitor bind or
 * opens a container screen. The constructor runs initWindow, which registers a broadcast receiver,
 * builds the window layout params and calls createFloatView to add the root layout and play the
 * entry animation. After that the touch listener drives the icon. A press cancels queued Runnables
 * and running animators and restores a full icon; a release picks an edge from the drop point,
 * animates the window there and restarts the idle timer. Posted Runnables are tracked in
 * pendingTasks and animators in animators so a chain can be stopped midway, and isStopped gates
 * each fade and slide step. A bubble popup filled from the static userInfo may appear after the
 * login ad callback and closes itself after five seconds.
 */
package com.bridetra.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.DkPlatformBridge;
import com.baidu.bdgame.sdk.pay.VisitorBindCallback;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.DKProCallbackListener;
import com.bridetra.platform.DkErrorCode;
import com.bridetra.platform.model.FloatWindowInfo;
import com.bridetra.platform.param.ParamEncoder;
import com.bridetra.platform.stat.StatReporter;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.util.BrowserOpener;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.DkNoProguard;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.PlatformUtil;
import com.bridetra.platform.util.PreferenceHelper;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.SdkUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.view.floating.BaseFloatWindow;
import com.bridetra.platform.view.floating.BubblePopup;

import java.util.ArrayList;

/**
 * Lint's NewApi check is suppressed because property animators and View.getX/getY are used;
 * animateProperty itself only builds animators on SDK levels above HONEYCOMB.
 */
@SuppressLint("NewApi")
public class DKFloatWindow extends BaseFloatWindow {
    private Context context = null;

    /**
     * Default display of the window manager; its width and height decide which edge a release
     * snaps to, and they set the snap targets and the drag limits.
     */
    private Display display = null;

    /**
     * Container added to the WindowManager and the view that receives every touch; the slide-out
     * for edges 3 and 4 swaps in a new instance, so an earlier reference to it goes stale.
     */
    private android.widget.RelativeLayout rootView = null;

    private LayoutInflater inflater;
    private WindowManager windowManager = null;
    /**
     * One params object shared by every addView and updateViewLayout call; drag, snap animators
     * and slide-out all change its x, y, width and height in place, so it always holds the
     * window's latest position and size.
     */
    private android.view.WindowManager.LayoutParams windowParams;

    /**
     * Written by isFloatVisible on every call; read directly, it only holds the last computed
     * answer.
     */
    private boolean isWindowShown = true;

    /**
     * Message codes for mHandler: MSG_SHOW makes rootView VISIBLE and MSG_HIDE makes it GONE,
     * which isFloatVisible then reports as hidden.
     */
    private final int MSG_SHOW = 1;
    private final int MSG_HIDE = 2;
    private final int MSG_RESET = 10;

    /**
     * Created once by registerActionReceiver; its null check keeps a second call from registering
     * another receiver.
     */
    private ActionReceiver receiver;

    /**
     * Static, so every instance reads the same data; when it is null the config loaders skip it
     * and the cached bubble and icon fields keep their earlier values.
     */
    public static FloatWindowInfo userInfo;

    /**
     * Set only when userInfo's hint flag is exactly 1; openContainer clears it.
     */
    private boolean isHintMode = false; // 是否使用提示样式的图标

    private static final String TAG = DKFloatWindow.class
            .getSimpleName();

    /**
     * Newest animator built by animateProperty; the same object is also kept in animators.
     */
    private ObjectAnimator currentAnimator;
    /**
     * True while a finger is down and until the entry animation has finished; fadeToHalfAlpha and
     * SlideOutTask check it before each step so a press stops the idle chain.
     */
    private boolean isStopped = true;
    /**
     * Every animator started through animateProperty, kept so cancelAnimations can cancel all of
     * them at once.
     */
    private ArrayList<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
    /**
     * Runnables posted to handler for the bubble and idle chain; cancelPendingTasks removes each
     * one from handler by identity and then empties the list.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    /**
     * Start at 140 px and are replaced by the icon's measured size once the entry animation
     * begins; all edge slide distances are derived from them.
     */
    private int iconWidth = 140;
    private int iconHeight = 140;
    /**
     * Address handed to the container screen on a tap; loadFloatConfig leaves it alone under
     * Constants.DEBUG, but refreshFloatView and createFloatView still copy it from userInfo.
     */
    private String floatUrl;
    /**
     * Set after a tap on release so the position check that follows does not start a fade; that
     * same check resets it to false.
     */
    private boolean clickPending = false;
    /**
     * 图标的位置 1:左边 2：上边 3：右边 4：下边
     */
    private int edgePosition = 1;
    /**
     * Unread badge made by showBadge; initWindow creates a hidden one so the slide-out code can
     * read a badge size before any real badge exists.
     */
    private TextView badgeView;
    /**
     * 70 dp square, created once in createFloatView and reused for every replacement ImageView.
     */
    private android.view.ViewGroup.LayoutParams iconLayoutParams;
    private android.widget.RelativeLayout.LayoutParams badgeParams;

    /**
     * Inflated once in createFloatView and handed to each new BubblePopup; bindBubbleViews wires
     * its children on every show.
     */
    private View bubbleView = null;
    private BubblePopup bubbleDialog;
    private TextView bubbleContentView;
    private TextView bubbleCloseView;
    private TextView bubbleGoView;
    /**
     * Only "1" and "2" let showBigBubble show anything; "1" gives a single button that closes, "2"
     * adds a close button and makes the body and button act on bubbleAction.
     */
    private String bubbleType;
    /**
     * A positive value adds a badge when the icon finishes sliding out; openContainer sets it to
     * 0.
     */
    private int unreadCount = 0;
    /**
     * Read from preferences in loadFloatConfig; when empty, scheduleBubbleShow waits 3500 ms
     * before the bubble.
     */
    private String actionType;
    /**
     * "2" opens bubbleUrl in the container and "3" launches or downloads packageName; any other
     * value only closes the bubble.
     */
    private String bubbleAction;
    private String bubbleUrl;
    private String downloadUrl;
    private String bubbleContent;
    private String bubbleButtonText;
    private int extraCount = 0;
    private String packageName;
    private String downloadTitle;
    private String downloadVersion;
    private String downloadSize;
    private String downloadExtra;
    /**
     * Starts at 0, the value clickListener handles as a guest, until loadFloatConfig maps a user
     * type.
     */
    private int userType;
    /**
     * Auto-dismiss posted by showBigBubble; both bubble click listeners remove it from handler
     * before acting.
     */
    private BubbleDismissTask bubbleDismissTask;
    /**
     * Top drag limit used in ACTION_MOVE; set to 50 px when the platform helper reports -1.
     */
    private int statusBarHeight;

    public DKFloatWindow(Context context) {
        super(context);

        // context must be stored before initWindow, which needs it for system services, the
        // receiver and resource lookups.
        this.context = context;
        initWindow();

        // Show statistics are sent only after the window has been built, both to the stat reporter
        // and as an app event.
        StatReporter.getInstance().reportEvent("67");
        StatReporter.getInstance().reportAppEvent(context,
                "cp_floatwindow_show");
        SdkUtil.init(context);
    }

    /**
     * Snap-to-edge animator from the latest release; it is not in animators, so cancelAnimations
     * cancels it separately.
     */
    private ValueAnimator valueAnimator = null;
    /**
     * True from the start of the entry animation until one second after its slide ends; while set,
     * the touch listener returns false and ignores the event.
     */
    private boolean isAnimating = false;
    /**
     * Raw pointer position at the last applied drag step; a move only counts once it passes 10 px
     * from here, and release compares against it.
     */
    private float lastRawX = 0;
    private float lastRawY = 0;
    // 是否在屏幕左侧
    private boolean isLeftSide = true;
    /**
     * Returned by the touch listener for most events, so a drag consumes the gesture;
     * clickListener also reads it to ignore clicks that ended a drag.
     */
    private boolean isDragged = false;
    /**
     * Touch offset inside the view at press time; ACTION_MOVE sets windowParams.x to rawX minus
     * touchDownX so the same point stays under the finger.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Raw press point; a release less than 10 px from it on both axes is handled as a tap.
     */
    private float rawDownX;
    private float rawDownY;

    private void loadFloatConfig() {

        // Refreshes cached state from the current user, the static userInfo and preferences; with
        // no signed-in user it returns without changing anything, and a user with no type also
        // returns early, before userInfo is read.
        BDPlatformUser usercurrent = DkPlatformBridge.getInstance().getCurrentUser(DKPlatformInternal
                .getInstance().getContext());
        if (usercurrent != null) {
            BDPlatformUser.UserType type = usercurrent.getUserType();
            if (type == null) {
                return;
            }

            {
                // userType mapping: 3 for a Baidu account, 0 for a Baidu guest when the DkPlatformBridge.getInstance().b
                // check passes, 2 for 91, and 1 for Bridetra. clickListener treats 0 as the guest
                // case.
                if (type == BDPlatformUser.UserType.Baidu) {
                    // A user type outside the three checked here leaves userType at its previous
                    // value.
                    userType = 3;
                    if (DkPlatformBridge.getInstance().isLoggedIn(DKPlatformInternal.getInstance().getContext())) {
                        if (usercurrent.isGuest()) {
                            userType = 0;
                        }
                    }
                } else if (type == BDPlatformUser.UserType._91) {
                    userType = 2;
                } else if (type == BDPlatformUser.UserType.Bridetra) {
                    userType = 1;
                }
            }

            if (userInfo != null) {
                // Under Constants.DEBUG floatUrl is not refreshed here, while every other field
                // below still is.
                if (!Constants.DEBUG) {
                    floatUrl = userInfo.getFloatUrl();
                }
                // Any flag value other than 1, including 0, turns hint mode off.
                isHintMode = userInfo.getHintFlag() == 1;
                unreadCount = userInfo.getUnreadCount();
                packageName = userInfo.getPackageName();
                bubbleAction = userInfo.getBubbleAction();
                bubbleUrl = userInfo.getBubbleUrl();
                downloadUrl = userInfo.getDownloadUrl();
                bubbleType = userInfo.getBubbleType();
                bubbleContent = userInfo.getBubbleContent();
                bubbleButtonText = userInfo.getBubbleButtonText();
                extraCount = userInfo.getExtraCount();
                downloadTitle = userInfo.getDownloadTitle();
                downloadVersion = userInfo.getDownloadVersion();
                downloadSize = userInfo.getDownloadSize();
                downloadExtra = userInfo.getDownloadExtra();
            }

            actionType = PreferenceHelper.getInstance(context).getString(
                    "dk_actionanno_actiontype");

            statusBarHeight = PlatformUtil.getStatusBarHeight(context);
            // -1 means the height could not be read, so a 50 px fallback is used as the top drag
            // limit.
            if (statusBarHeight == -1) {
                statusBarHeight = 50;
            }
        }

    }

    /**
     * 刷新悬浮图标
     *
     */
    public void refreshFloatView() {
        // Rebuilds the icon after a broadcast, a bind result or a count change; before
        // createFloatView has set rootView there is nothing to rebuild.
        if (rootView == null) {
            return;
        }

        // Must come first, since the icon choice below depends on the reloaded hint flag.
        loadFloatConfig();

        // Removing every child also drops any badge, so the rebuilt icon has no badge until the
        // next slide-out adds one.
        rootView.removeAllViews();

        // 取消任何正在进行的动画以及等待中的动作
        cancelAnimations();
        // Both cancels are needed because an earlier fade or slide chain still holds callbacks
        // that would resize rootView or swap iconView after this rebuild.
        cancelPendingTasks();

        // Restores the full 70 dp window in case a slide-out had narrowed it to a 20 dp strip.
        windowParams.width = PlatformUtil.dipToPx(context, 70);
        windowParams.height = PlatformUtil.dipToPx(context, 70);
        windowManager.updateViewLayout(rootView, windowParams);

        // A new ImageView starts at full alpha with no x or y offset, clearing whatever the
        // animators left on the old one.
        iconView = new ImageView(context);

        if (userInfo != null) {
            floatUrl = userInfo.getFloatUrl();
            isHintMode = userInfo.getHintFlag() == 1;
        }

        if (!isHintMode) {
            iconView.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_suspension_btn_selector"));
        } else {
            iconView.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_suspension_btn_hint_selector"));
        }

        rootView.addView(iconView, iconLayoutParams);
        // Selector for the current edge; getEdgeIconResId gives 0 for an edge value outside 1 to
        // 4.
        iconResId = getEdgeIconResId();
        dismissBubble();
        // Restarts the 2 s idle timer so the rebuilt icon will fade and slide out again.
        restartFadeTimer();
    }

    public void createFloatView() {
        // Expects windowManager and windowParams to exist already, as initWindow creates them just
        // before calling this.
        loadFloatConfig();

        rootView = new RelativeLayout(context);

        // handler is created here, so every method that posts to it, such as the idle timer and
        // scheduleBubbleShow, needs this to have run first.
        handler = new Handler();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconView = new ImageView(context);
        iconLayoutParams = new ViewGroup.LayoutParams(PlatformUtil.dipToPx(context, 70), PlatformUtil.dipToPx(context, 70));
        bubbleView = inflater.inflate(
                ResourceUtil.getLayoutId(context, "dk_dialog_float_big_bubble"), null);

        if (userType == 0) {
            iconView.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_suspension_window_visitor_hint"));
        }
        if (userInfo != null) {
            floatUrl = userInfo.getFloatUrl();
            isHintMode = userInfo.getHintFlag() == 1;
        }

        if (!isHintMode) {
            iconView.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_suspension_start_normal_01"));
        } else {
            iconView.setImageResource(ResourceUtil.getDrawableId(context,
                    "dk_suspension_start_normal_01"));
        }
        // Listeners go on rootView, so the whole window, not only the icon, receives drags.
        rootView.setOnTouchListener(touchListener);
        rootView.setOnLongClickListener(longclickListener);
        iconResId = getEdgeIconResId();
        // Kept invisible until playIntroAnimation's 500 ms delay so it is not drawn at its resting
        // place before its slide in starts.
        iconView.setVisibility(View.INVISIBLE);
        rootView.addView(iconView, iconLayoutParams);
        // windowParams still has WRAP_CONTENT size from initWindow at this point, so the window
        // fits the 70 dp icon.
        windowManager.addView(rootView, windowParams);
        playIntroAnimation(rootView);

        // The bubble is only scheduled from this callback, so it can appear only after the login
        // ad step reports back.
        DKDialogUtil.getInstance().showLoginAd(context, new LoginAdCallbackListener() {

            @Override
            public void callBack() {
                scheduleBubbleShow();
            }
        });
    }

    private void scheduleBubbleShow() {
        // Empty actionType gives a 3500 ms wait; otherwise the bubble runs on the next handler
        // turn. The task is tracked, so a press or a rebuild before it runs cancels the bubble.
        long delayMillis = 0;
        if (TextUtils.isEmpty(actionType)) {
            delayMillis = 3500;
        }

        BubbleShowTask showTask = new BubbleShowTask();
        pendingTasks.add(showTask);
        handler.postDelayed(showTask, delayMillis);
    }

    /**
     * Runnable wrapper so the show can be kept in pendingTasks and removed by identity.
     */
    class BubbleShowTask implements Runnable {
        @Override
        public void run() {
            showBigBubble();
        }
    }

    /**
     * Stored in bubbleDismissTask so the bubble click listeners can remove the five-second
     * auto-dismiss.
     */
    class BubbleDismissTask implements Runnable {

        @Override
        public void run() {
            DKFloatWindow.this.dismissBubble();
        }
    }

    /**
     * 显示未读消息标记
     *
     * @param paddingLeft   左边距
     * @param paddingTop    上边距
     * @param paddingRight  右边距
     * @param paddingBottom 下边距
     * @param messageCount  消息数目
     * @param drawableReId  背景id
     */
    private void showBadge(int paddingLeft, int paddingTop, int paddingRight,
                           int paddingBottom, int messageCount, int drawableReId) {
        // Each call adds another TextView to rootView; callers wanting a single badge clear
        // rootView first, as the slide-out does through resetIconView.
        if (rootView == null) {
            return;
        }
        badgeView = new TextView(context);
        // The count is shown as plain text with no cap, e.g. 3 becomes "3".
        badgeView.setText(messageCount + "");
        badgeView.setTextSize(8);
        badgeView.setTextColor(Color.parseColor("#ffffff"));

        badgeView.setBackgroundResource(drawableReId);
        // Fixed 15 by 16 dp box; the four margins place it inside the RelativeLayout.
        badgeParams = new RelativeLayout.LayoutParams(
                PlatformUtil.dipToPx(context, 15),
                PlatformUtil.dipToPx(context, 16));
        badgeView.setGravity(Gravity.CENTER);
        badgeParams.setMargins(paddingLeft, paddingTop, paddingRight,
                paddingBottom);
        rootView.addView(badgeView, badgeParams);
    }

    private void playIntroAnimation(final View rootView) {
        // Entry sequence: after 500 ms the icon appears, its measured size replaces the 140 px
        // defaults and it slides from -iconWidth to 0 over 250 ms; at the end it switches to a
        // frame animation, and 1000 ms later touches and the idle timer are enabled.
        if (iconView == null) {
            return;
        }

        // Blocks touch handling for the whole sequence, about 1750 ms in all (500 + 250 + 1000).
        isAnimating = true;
        // A new Handler is used here, so these posts are not in pendingTasks and
        // cancelPendingTasks cannot stop them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iconView.setVisibility(View.VISIBLE);

                // Read inside the delayed Runnable because the view has no size before layout; a
                // 70 dp icon at density 2 gives 140 px.
                iconWidth = iconView.getWidth();
                iconHeight = iconView.getHeight();

                animateProperty(iconView, "x", -iconWidth, 0, 250,
                        new AccelerateInterpolator(),
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (!isHintMode) {
                                    iconView.setImageResource(ResourceUtil
                                            .getAnimId(context,
                                                    "dk_float_frameanimation_nomal"));
                                } else {

                                    iconView.setImageResource(ResourceUtil
                                            .getAnimId(context,
                                                    "dk_float_frameanimation_nomal_hint"));
                                }

                                // The cast requires the animation resource to be an
                                // AnimationDrawable; start plays its frames.
                                AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getDrawable();
                                animationDrawable.start();
                                // 一秒后结束开场动画并开始淡化计时
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAnimating = false;
                                        // Clearing isStopped is what lets fadeToHalfAlpha and
                                        // SlideOutTask go ahead once the timer fires.
                                        isStopped = false;
                                        restartFadeTimer();
                                    }
                                }, 1000);
                            }
                        });
            }
        }, 500);

    }

    /**
     * 从边上动态显示按钮
     */
    private void animateInFromEdge() {
        // Brings the icon back after the web page closes; cancelling happens before the null check
        // so queued work stops even if the view is gone.
        cancelPendingTasks();
        cancelAnimations();

        if (rootView == null) {
            return;
        }

        // Drops any badge and the narrowed slide-out icon before the window returns to 70 dp.
        rootView.removeAllViews();

        windowParams.width = PlatformUtil.dipToPx(context, 70);
        windowParams.height = PlatformUtil.dipToPx(context, 70);
        windowManager.updateViewLayout(rootView, windowParams);

        iconView = new ImageView(context);
        setNormalIcon();

        rootView.addView(iconView, iconLayoutParams);

        AnimatorListenerAdapter animListener;
        animListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                restartFadeTimer();
            }
        };

        // Slides from one icon length beyond the current edge back to 0, then restarts the idle
        // timer; e.g. edge 3 with iconWidth 140 animates x from 140 to 0. Any other edge value
        // leaves the icon still and starts no timer.
        switch (edgePosition) {
            case 1:
                animateProperty(iconView, "x", -iconWidth, 0, 250,
                        new AccelerateDecelerateInterpolator(), animListener);
                break;
            case 2:
                animateProperty(iconView, "y", -iconHeight, 0, 250,
                        new AccelerateDecelerateInterpolator(), animListener);
                break;
            case 3:
                animateProperty(iconView, "x", iconWidth, 0, 250,
                        new AccelerateDecelerateInterpolator(), animListener);
                break;
            case 4:
                animateProperty(iconView, "y", iconHeight, 0, 250,
                        new AccelerateDecelerateInterpolator(), animListener);
                break;
        }
    }

    /**
     * 将图标移出到所在边缘之外
     */
    private void animateOutToEdge() {
        // Slides the icon out from its present x or y, e.g. edge 1 at x 0 with width 140 ends at
        // -140. The end listener adds nothing, so no idle timer follows; openContainer and the
        // hot-game broadcast call this when another screen takes over.
        cancelPendingTasks();
        cancelAnimations();

        AnimatorListenerAdapter animListener;
        animListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        };

        switch (edgePosition) {

            case 1:
                animateProperty(iconView, "x", iconView.getX(), iconView.getX()
                        - iconWidth, 250, new AccelerateDecelerateInterpolator(),
                        animListener);
                break;
            case 2:
                animateProperty(iconView, "y", iconView.getY(), iconView.getY()
                        - iconHeight, 250, new AccelerateDecelerateInterpolator(),
                        animListener);
                break;
            case 3:
                animateProperty(iconView, "x", iconView.getX(), iconView.getX()
                        + iconWidth, 250, new AccelerateDecelerateInterpolator(),
                        animListener);
                break;
            case 4:
                animateProperty(iconView, "y", iconView.getY(), iconView.getY()
                        + iconWidth, 250, new AccelerateDecelerateInterpolator(),
                        animListener);
                break;
        }
    }

    /**
     * 动画操作
     *
     * @param target   操作对象
     * @param property 属性名称
     * @param fromX    开始
     * @param toX      结束
     * @param duration 时间
     * @param field    插值器
     * @param listener 监听
     */
    @SuppressLint("NewApi")
    private void animateProperty(Object target, String property, float fromX,
                                 float toX, long duration, TimeInterpolator field,
                                 AnimatorListenerAdapter listener) {
        // Animators are only built above SDK level HONEYCOMB; below that the call does nothing and
        // its listener never fires, so any chain that waits on it stops there.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            // ObjectAnimator resolves the property name, such as "x", "y" or "alpha", to the
            // matching setter on target.
            currentAnimator = ObjectAnimator.ofFloat(target, property, fromX, toX);
            currentAnimator.setDuration(duration).setInterpolator(field);

            if (listener != null) {
                currentAnimator.addListener(listener);
            }

            // Recorded before start so cancelAnimations can reach it while running; a cancelled
            // ObjectAnimator still calls onAnimationEnd, which is why the chained listeners check
            // isStopped.
            animators.add(currentAnimator);
            currentAnimator.start();
            Logger.getLogger(TAG).d("animator:" + fromX + ":" + toX + ":"
                    + iconView.getWidth() + ":" + iconView.getHeight());
        }
    }

    public void handleLoginResult() {

        // Starts a visitor bind whose success refreshes the icon, then closes any bubble and
        // restarts the idle timer; unlike dismissBubble it closes the popup even when it is not
        // showing.
        requestUserInfo();

        if (bubbleDialog != null) {
            bubbleDialog.dismiss();
            bubbleDialog = null;
            bubbleShowing = false;
        }
        restartFadeTimer();
    }

    private void requestUserInfo() {
        // The result arrives in the callback; only code 0 rebuilds the icon, any other code leaves
        // it unchanged.
        DkPlatformBridge.getInstance().startVisitorBind(DKPlatformInternal.getInstance().getContext(),
                new VisitorBindCallback<Void>() {

                    @Override
                    public void onBindResult(int code, String msg, Void result) {
                        if (code == 0) {
                            refreshFloatView();
                        }
                    }

                });
    }

    /**
     * 悬浮窗相关广播接收类
     *
     */
    class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is compared both by reference and with equals; the equals check matches
            // action strings coming from received intents.
            String action = intent.getAction();
            if ("com.bridetra.ACTION_GIFT_REFRESH" == action
                    || "com.bridetra.ACTION_GIFT_REFRESH".equals(action)) {
                onGiftRefresh();
            } else if ("com.bridetra.ACTION_MESSAGE_REFRESH" == action
                    || "com.bridetra.ACTION_MESSAGE_REFRESH".equals(action)) {
                // A missing extra reads as 0 and negative counts are ignored; the icon is then
                // rebuilt through refreshFloatView.
                int unreadCount = intent.getIntExtra("unreadCount", 0);
                if (unreadCount >= 0) {
                    onUnreadChanged(unreadCount);
                }
            } else if ("com.bridetra.ACTION_VISITOR_UPDATE" == action
                    || "com.bridetra.ACTION_VISITOR_UPDATE".equals(action)) {
                refreshFloatView();
            } else if ("com.bridetra.ACTION_H5_CLOSE" == action
                    || "com.bridetra.ACTION_H5_CLOSE".equals(action)) {
                // Waits 400 ms before sliding the icon back in; this Runnable is not tracked in
                // pendingTasks.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateInFromEdge();
                    }
                }, 400);
            } else if ("com.bridetra.ACTION_JUMP_HOTGAME" == action
                    || "com.bridetra.ACTION_JUMP_HOTGAME".equals(action)) {
                // Slides the icon off its edge, then forces the window back to 70 dp so a narrowed
                // slide-out strip does not clip it.
                animateOutToEdge();

                // 恢复大小
                windowParams.width = PlatformUtil.dipToPx(context, 70);
                windowParams.height = PlatformUtil.dipToPx(context, 70);
                windowManager.updateViewLayout(rootView, windowParams);
            }
        }
    }

    /**
     * Registers for the five custom actions only once; context has to stay valid until
     * destroyFloatView unregisters the receiver.
     */
    private void registerActionReceiver() {
        if (receiver == null) {
            receiver = new ActionReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bridetra.ACTION_GIFT_REFRESH");
            filter.addAction("com.bridetra.ACTION_MESSAGE_REFRESH");
            filter.addAction("com.bridetra.ACTION_VISITOR_UPDATE");
            filter.addAction("com.bridetra.ACTION_H5_CLOSE");
            filter.addAction("com.bridetra.ACTION_JUMP_HOTGAME");
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterActionReceiver() {
        if (receiver != null) {
            // Does nothing when no receiver was registered.
            context.unregisterReceiver(receiver);
        }
    }

    private void shrinkToIcon() {

        if (rootView == null) {
            return;
        }

        rootView.removeAllViews();

        // The root's own layout params are set as well as windowParams, since the left-edge
        // slide-out narrows them to 20 dp.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();

        params.width = PlatformUtil.dipToPx(context, 70);
        params.height = PlatformUtil.dipToPx(context, 70);
        rootView.setLayoutParams(params);

        windowParams.width = PlatformUtil.dipToPx(context, 70);
        windowParams.height = PlatformUtil.dipToPx(context, 70);
        windowManager.updateViewLayout(rootView, windowParams);

        // A new ImageView clears the alpha and offsets left by the idle animators.
        iconView = new ImageView(context);
        setPressedIcon();

        rootView.addView(iconView, iconLayoutParams);
    }

    private void setPressedIcon() {
        // Does nothing when no icon exists yet; hint mode picks the hint variant.
        if (iconView != null) {
            if (!isHintMode) {
                iconView.setImageResource(ResourceUtil.getDrawableId(context,
                        "dk_suspension_window_normal_press"));
            } else {
                iconView.setImageResource(ResourceUtil.getDrawableId(context,
                        "dk_suspension_window_normal_hint_press"));
            }
        }
    }

    private void resetIconView() {
        // Replaces the faded, offset icon with a fresh full-alpha edge image for SlideOutTask's
        // peek step; it does nothing once rootView is null.
        if (rootView == null) {
            return;
        }

        rootView.removeAllViews();

        iconView = new ImageView(context);

        iconView.setImageResource(getEdgeIconResId());
        rootView.addView(iconView, iconLayoutParams);
    }

    private void cancelPendingTasks() {
        // Removes every tracked Runnable from handler and forgets them; Runnables posted without
        // being tracked, such as scheduleFadeNow's, are not touched.
        for (Runnable task : pendingTasks) {
            handler.removeCallbacks(task);
        }
        pendingTasks.clear();
    }

    private void cancelAnimations() {
        // The list is copied and cleared before cancelling because cancel runs each animator's end
        // listener at once, and those listeners may call animateProperty, which appends to
        // animators; iterating the live list would then throw ConcurrentModificationException.
        ArrayList<ObjectAnimator> running = new ArrayList<ObjectAnimator>(animators);
        animators.clear();
        for (ObjectAnimator animator : running) {
            animator.cancel();
        }

        // The snap animator lives outside animators, so it is cancelled here on its own.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    class FadeTask implements Runnable {
        /**
         * Delay between the end of the fade and the slide-out: 2000 ms from scheduleFadeTask, 0
         * from scheduleFadeNow.
         */
        private long delayMs;

        FadeTask(long delayMs) {
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            fadeToHalfAlpha(delayMs);
        }
    }

    class SlideOutTask implements Runnable {
        @Override
        public void run() {
            // Second half of the idle chain: the icon moves out through its edge, a fresh icon
            // replaces it and eases back to a partly visible peek; it runs only while rootView is
            // visible and no touch is active.
            if (isFloatVisible() && !isStopped) {
                switch (edgePosition) {
                    case 1:
                        // Left edge: x goes to -iconWidth over 250 ms, then from -iconWidth to
                        // -iconWidth*11/14, e.g. -140 to -110, leaving 30 px of a 140 px icon
                        // showing.
                        animateProperty(iconView, "x", iconView.getX(),
                                -iconWidth, 250, new AccelerateInterpolator(),
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Checked again because a press cancels this animator and
                                        // the cancel still calls onAnimationEnd.
                                        if (!isStopped) {
                                            resetIconView();

                                            animateProperty(iconView, "x", -iconWidth,
                                                    -iconWidth * 11.0f / 14.0f, 250,
                                                    new OvershootInterpolator(),
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            if (rootView == null) {
                                                                return;
                                                            }

                                                            // The root is narrowed to 20 dp wide by 70 dp tall
                                                            // and gets a fresh icon with the edge image;
                                                            // updateViewLayout below applies that size to the
                                                            // window.
                                                            ViewGroup.LayoutParams params = rootView
                                                                    .getLayoutParams();
                                                            rootView.removeView(iconView);

                                                            params.width = PlatformUtil
                                                                    .dipToPx(context, 20);
                                                            params.height = PlatformUtil
                                                                    .dipToPx(context, 70);
                                                            rootView.setLayoutParams(params);

                                                            iconView = new ImageView(context);
                                                            iconView.setImageResource(ResourceUtil
                                                                    .getDrawableId(context,
                                                                            "dk_suspension_left_window_normal_last"));
                                                            rootView.addView(iconView,
                                                                    iconLayoutParams);
                                                            // 更改container宽度
                                                            windowManager.updateViewLayout(
                                                                    rootView, params);
                                                            // A positive unread count puts a badge on the
                                                            // collapsed strip.
                                                            if (unreadCount > 0) {
                                                                showBadge(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        unreadCount,
                                                                        ResourceUtil.getDrawableId(
                                                                                context,
                                                                                "dk_suspension_right_window_tvbg"));
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                        break;
                    case 2:
                        // Top edge: y goes to -iconHeight, then to -iconHeight + iconHeight/3 with
                        // integer division, e.g. -140 to -94, since 140/3 is 46; the window size
                        // is left unchanged for this edge.
                        animateProperty(iconView, "y", iconView.getY(), -iconHeight,
                                250, new AccelerateDecelerateInterpolator(),
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!isStopped) {
                                            resetIconView();

                                            animateProperty(iconView, "y", -iconHeight,
                                                    -iconHeight + iconHeight / 3,
                                                    250, new OvershootInterpolator(),
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            if (unreadCount > 0) {
                                                                showBadge(
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        unreadCount,
                                                                        ResourceUtil.getDrawableId(
                                                                                context,
                                                                                "dk_suspension_left_window_normal_last"));
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                        break;
                    case 3:
                        // Right edge: x goes to iconWidth, then eases back to iconWidth*11/14,
                        // e.g. 140 to 110.
                        animateProperty(iconView, "x", iconView.getX(), iconWidth,
                                250, new AccelerateDecelerateInterpolator(),
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!isStopped) {
                                            resetIconView();

                                            animateProperty(iconView, "x", iconWidth,
                                                    iconWidth * 11.0f / 14.0f, 250,
                                                    new OvershootInterpolator(),
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            if (rootView == null) {
                                                                return;
                                                            }

                                                            // For this edge the whole root is removed from the
                                                            // window and a new RelativeLayout is added with a 20
                                                            // by 70 dp window, so the touch and long-click
                                                            // listeners have to be attached again.
                                                            windowManager.removeView(rootView);

                                                            rootView = new RelativeLayout(
                                                                    context);
                                                            iconView = new ImageView(context);

                                                            iconView.setImageResource(ResourceUtil
                                                                    .getDrawableId(context,
                                                                            "dk_suspension_right_window_normal_last"));
                                                            rootView.setOnTouchListener(touchListener);
                                                            rootView.setOnLongClickListener(longclickListener);
                                                            rootView.addView(iconView,
                                                                    iconLayoutParams);
                                                            // 更改container宽度
                                                            windowParams.width = PlatformUtil
                                                                    .dipToPx(context, 20);
                                                            windowParams.height = PlatformUtil
                                                                    .dipToPx(context, 70);
                                                            windowManager.addView(rootView,
                                                                    windowParams);
                                                            // Applied again right after addView with the same
                                                            // params.
                                                            windowManager
                                                                    .updateViewLayout(rootView,
                                                                            windowParams);
                                                            if (unreadCount > 0) {
                                                                // The left margin is 20 dp minus the width of the
                                                                // previous badgeView, read before showBadge replaces
                                                                // it; e.g. 60 px minus a 45 px badge gives 15 px,
                                                                // pushing the badge to the strip's right side.
                                                                showBadge(
                                                                        PlatformUtil
                                                                                .dipToPx(
                                                                                        context,
                                                                                        20)
                                                                                - badgeView
                                                                                .getWidth(),
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        unreadCount,
                                                                        ResourceUtil.getDrawableId(
                                                                                context,
                                                                                "dk_suspension_left_window_tvbg"));
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                        break;
                    case 4:

                        // Bottom edge: y goes to iconHeight, then eases back to iconHeight*11/14,
                        // e.g. 140 to 110.
                        animateProperty(iconView, "y", iconView.getY(), iconHeight,
                                250, new AccelerateDecelerateInterpolator(),
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!isStopped) {
                                            resetIconView();

                                            animateProperty(iconView, "y", iconHeight,
                                                    iconHeight * 11.0f / 14.0f, 250,
                                                    new OvershootInterpolator(),
                                                    new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(
                                                                Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            if (rootView == null) {
                                                                return;
                                                            }

                                                            // As for the right edge the root is removed and
                                                            // rebuilt with fresh listeners, but the window
                                                            // becomes 70 dp wide and 20 dp tall.
                                                            windowManager.removeView(rootView);

                                                            rootView = new RelativeLayout(
                                                                    context);
                                                            iconView = new ImageView(context);

                                                            iconView.setImageResource(ResourceUtil
                                                                    .getDrawableId(context,
                                                                            "dk_suspension_window_normal_press_last"));
                                                            rootView.setOnTouchListener(touchListener);
                                                            rootView.setOnLongClickListener(longclickListener);
                                                            rootView.addView(iconView,
                                                                    iconLayoutParams);
                                                            // 更改container宽度
                                                            windowParams.width = PlatformUtil
                                                                    .dipToPx(context, 70);
                                                            windowParams.height = PlatformUtil
                                                                    .dipToPx(context, 20);
                                                            windowManager.addView(rootView,
                                                                    windowParams);

                                                            // 底部需要加上半个图标的高度
                                                            windowParams.y = (int) (windowParams.y + iconHeight / 2.0f);

                                                            windowManager
                                                                    .updateViewLayout(rootView,
                                                                            windowParams);

                                                            if (unreadCount > 0) {
                                                                // Margins of iconWidth minus the old badge's width
                                                                // and 20 dp minus its height put the badge in the
                                                                // strip's lower right corner.
                                                                showBadge(
                                                                        iconWidth
                                                                                - badgeView
                                                                                .getWidth(),
                                                                        PlatformUtil
                                                                                .dipToPx(
                                                                                        context,
                                                                                        20)
                                                                                - badgeView
                                                                                .getHeight(),
                                                                        0,
                                                                        0,
                                                                        unreadCount,
                                                                        ResourceUtil.getDrawableId(
                                                                                context,
                                                                                "dk_suspension_right_window_tvbg"));
                                                            }
                                                        }
                                                    });
                                        }

                                    }
                                });
                        break;
                }
            }
        }
    }

    /**
     * Handles press, drag and release on rootView; a drag consumes the gesture through isDragged,
     * and taps are not left to the view's own click handling but passed to clickListener from the
     * release branch.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The view's own handler sees every event first; its result is returned only for
            // actions outside down, up, cancel and move.
            boolean isSuperConsume = view.onTouchEvent(event);

            // Every touch is ignored during the entry sequence, although onTouchEvent above has
            // already handled it.
            if (isAnimating) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDragged = false;
                    // Any fade or slide step that fires while the finger is down is stopped by
                    // this flag.
                    isStopped = true;
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();

                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();

                    // delayedTask is removed here separately because it is not in pendingTasks.
                    handler.removeCallbacks(delayedTask);

                    //取消等待中的动画任务
                    cancelPendingTasks();

                    //取消正在进行的动画
                    cancelAnimations();

                    // Restores a full pressed icon so a collapsed strip is shown whole while it is
                    // held.
                    shrinkToIcon();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release or cancel: clears the touch flag, picks a target edge from the raw
                    // release point and animates windowParams there.
                    isStopped = false;
                    int paramsX = (int) event.getRawX();
                    int paramsY = (int) event.getRawY();

                    int mLayoutLocationX;
                    int mLayoutLocationY;
                    int[] location = new int[2];

                    if (rootView == null) {
                        return true;
                    }

                    setNormalIcon();

                    // On-screen position of the root at release, used for the edge distances
                    // below.
                    rootView.getLocationOnScreen(location);
                    mLayoutLocationX = location[0];
                    mLayoutLocationY = location[1];

                    // A jump of half the screen width or more since the last drag step takes a
                    // short path: x snaps to 0 when the view's left is on the left half and is
                    // kept otherwise, and no click or timer follows. E.g. on a 1080 px screen a
                    // 600 px jump with the view at 300 snaps to 0.
                    if (Math.abs(paramsX - lastRawX) >= display.getWidth() / 2) {
                        //设置x轴坐标为0
                        if (mLayoutLocationX < display.getWidth() / 2) {
                            windowParams.x = 0;
                            //设置显示在屏幕左侧
                            isLeftSide = true;
                        } else {
                            isLeftSide = false;
                        }
                        windowManager.updateViewLayout(view, windowParams);
                        return false;
                    }

                    // 计算斜率
                    float xrate = (float) ((float) paramsY / paramsX);
                    // xrate is y/x from the top-left corner and yrate is (height - y)/x from the
                    // bottom-left; comparing both with height/width tells which side of each
                    // diagonal the point is on. E.g. on 1080 by 1920 (rate 1.78), a release at
                    // (100, 900) gives 9.0 and 10.2, edge 1; at (900, 1800) it gives 2.0 and 0.13,
                    // edge 4.
                    float yrate = (float) ((float) (display.getHeight() - paramsY) / paramsX);
                    float standardRate = (float) ((float) display.getHeight() / (float) display
                            .getWidth());

                    // Pre-snap position, the start value for the snap animators.
                    int oldX = windowParams.x;
                    int oldY = windowParams.y;
                    // Both ratios above the screen rate mean the left region; only xrate above
                    // means the bottom region; only yrate above means the right edge, or the left
                    // edge on the left half; neither above means the right edge. Division is in
                    // float, so x of 0 yields infinity or NaN rather than an exception.
                    if (xrate > standardRate) {
                        if (yrate > standardRate) {
                            edgePosition = 1;
                            windowParams.x = 0;
                        } else {
                            edgePosition = 4;
                            // Adds the view's remaining gap to the screen bottom, e.g. height
                            // 1920, top at 1500 and a 210 px view add 210.
                            windowParams.y += display.getHeight()
                                    - mLayoutLocationY - view.getHeight();
                        }
                    } else {
                        if (yrate > standardRate) {
                            if (paramsX < display.getWidth() / 2) { // 左边贴边
                                windowParams.x = 0;
                                edgePosition = 1;
                            } else {
                                windowParams.x = display.getWidth();
                                edgePosition = 3;
                            }
                        } else {
                            edgePosition = 3;
                            windowParams.x = display.getWidth();
                        }
                    }

                    Logger.getLogger(TAG)
                            .d("reginType2:"
                                    + edgePosition
                                    + ":xRatio:"
                                    + xrate
                                    + ":yRatio:"
                                    + yrate
                                    + "screenRatio:"
                                    + standardRate
                                    + ":"
                                    + windowParams.x
                                    + ":"
                                    + windowParams.y);

                    // 移动距离很小时视为点击
                    if (!(Math.abs(paramsX - rawDownX) >= 10) && !(Math.abs(paramsY - rawDownY) >= 10)) {
                        // The click runs now, before the snap animation; clickPending then keeps
                        // the position check below from fading the icon at once.
                        isDragged = false;
                        clickListener.onClick(rootView);
                        clickPending = true;
                    } else {
                        isDragged = true;
                    }

                    // Each case animates from the pre-snap value to the target over 200 ms and
                    // updates the window every frame; adding the listener after start still works
                    // because updates come on later frames.
                    switch (edgePosition) {
                        case 1:
                            valueAnimator = ValueAnimator.ofInt(oldX,
                                    windowParams.x).setDuration(200);
                            valueAnimator.start();

                            valueAnimator
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int int_x = (Integer) (valueAnimator
                                                    .getAnimatedValue());
                                            windowParams.x = int_x;
                                            windowManager.updateViewLayout(rootView, windowParams);
                                        }
                                    });
                            break;
                        case 2:
                            // Moves y up by the view's on-screen top, bringing it flush with the
                            // top edge.
                            valueAnimator = ValueAnimator.ofInt(0, -mLayoutLocationY)
                                    .setDuration(200);
                            valueAnimator.start();

                            valueAnimator
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int int_y = (Integer) (valueAnimator
                                                    .getAnimatedValue());
                                            windowParams.y = oldY + int_y;
                                            windowManager.updateViewLayout(rootView, windowParams);
                                        }
                                    });
                            break;
                        case 3:
                            valueAnimator = ValueAnimator.ofInt(oldX,
                                    windowParams.x).setDuration(200);
                            valueAnimator.start();

                            valueAnimator
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int int_x = (Integer) (valueAnimator
                                                    .getAnimatedValue());
                                            windowParams.x = int_x;
                                            windowManager.updateViewLayout(rootView, windowParams);
                                        }
                                    });
                            break;
                        case 4:
                            // Offsets are added to oldY rather than the already updated
                            // windowParams.y, so the last frame lands on the same target set
                            // above.
                            valueAnimator = ValueAnimator.ofInt(0,
                                    display.getHeight() - mLayoutLocationY
                                            - view.getHeight()).setDuration(200);
                            valueAnimator.start();

                            valueAnimator
                                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                            int int_y = (Integer) (valueAnimator
                                                    .getAnimatedValue());
                                            windowParams.y = oldY + int_y;
                                            windowManager.updateViewLayout(rootView, windowParams);
                                        }
                                    });
                            break;
                    }

                    // && binds tighter than ||, so a pending tap alone takes this branch.
                    // Otherwise the icon must be at least 20 px from the left, right and bottom
                    // edges; then it stays full and the 2 s timer restarts, except after a tap.
                    if ((mLayoutLocationX >= 20)
                            && (mLayoutLocationX <= display.getWidth()
                            - view.getWidth() - 20)
                            && (mLayoutLocationY <= (display.getHeight()
                            - view.getHeight() - 20)) || (clickPending)) {

                        iconResId = getEdgeIconResId();
                        if (!clickPending) {
                            restartFadeTimer();
                        }
                        clickPending = false;

                        isStopped = false;

                    } else {// 靠近边缘，立即淡化
                        // Near an edge the fade starts at once through a 0 ms FadeTask, so the
                        // slide-out follows right after the 200 ms fade.
                        scheduleFadeNow();

                        Logger.getLogger(TAG)
                                .d("吸附：mLayoutLocationX:"
                                        + mLayoutLocationX + "---mLayoutLocationY:"
                                        + mLayoutLocationY);
                        isStopped = false;

                        // Leaves early with the same isDragged value the final return would give.
                        return isDragged;
                    }

                    break;
                // The window follows the finger only after it moves more than 10 px from the last
                // applied position, which filters jitter and keeps taps from moving it.
                case MotionEvent.ACTION_MOVE:
                    int paramsX1 = (int) event.getRawX();
                    int paramsY1 = (int) event.getRawY();

                    if (rootView == null) {
                        return false;
                    }

                    int[] mLayoutLocation = new int[2];
                    rootView.getLocationOnScreen(mLayoutLocation);
                    int mLayoutLocationY1 = mLayoutLocation[1];

                    if ((Math.abs(paramsX1 - lastRawX) > 10)
                            || (Math.abs(paramsY1 - lastRawY) > 10)) {
                        // x keeps the press offset under the finger, while y moves by the raw
                        // delta, which keeps the vertical offset too.
                        windowParams.x = paramsX1 - touchDownX;

                        // Upward moves stop once the view's top is within statusBarHeight + 10 px
                        // of the screen top, e.g. 60 px with a 50 px status bar; downward moves
                        // stop only when the top equals exactly height minus view height.
                        if ((mLayoutLocationY1 < statusBarHeight + 10)
                                && (paramsY1 - lastRawY < 0)) {
                            windowParams.y += 0;
                        } else if (mLayoutLocationY1 == (display.getHeight() - view
                                .getHeight()) && (paramsY1 - lastRawY > 0)) {
                            windowParams.y += 0;
                        } else {
                            windowParams.y += (paramsY1 - lastRawY);
                        }

                        if (windowManager != null) {
                            windowManager.updateViewLayout(view, windowParams);
                        }

                        // Stored only when a step was applied, so small moves add up until one
                        // passes 10 px.
                        lastRawX = paramsX1;
                        lastRawY = paramsY1;

                        isDragged = true;

                    } else {
                        isDragged = false;
                    }
                    break;
                default:
                    // Any other action, such as an extra pointer, clears the touch flag and
                    // returns the view's own result.
                    isStopped = false;

                    return isSuperConsume;
            }

            return isDragged;
        }
    };

    /**
     * 立即发送淡化任务
     */
    private void scheduleFadeNow() {
        // The 0 ms task is not added to pendingTasks, so cancelPendingTasks cannot remove it;
        // isStopped still blocks it during a press.
        FadeTask task = new FadeTask(0);
        handler.postDelayed(task, 0);
    }

    /**
     * 重新开始淡化处理
     */
    private void restartFadeTimer() {
        // Does not cancel an earlier timer; each call adds one more 2 s FadeTask, so callers that
        // need a single timer cancel pending tasks first.
        scheduleFadeTask();
    }

    private void scheduleFadeTask() {
        // E.g. after a release at time t the fade starts at t + 2000 ms, takes 200 ms, and the
        // slide-out task runs 2000 ms later, at about t + 4200 ms.
        FadeTask task = new FadeTask(2000);
        pendingTasks.add(task);
        handler.postDelayed(task, 2000);
    }

    /**
     * 登录广告回调接口
     */
    public interface LoginAdCallbackListener extends DkNoProguard {
        /**
         * The implementation passed in createFloatView schedules the bubble when the login ad step
         * calls this.
         */
        void callBack();
    }

    /**
     * @param delayMs 淡化完成后到收起图标的延时
     */
    private void fadeToHalfAlpha(final long delayMs) {
        // Checked before and after the 200 ms fade, because a press or hide can land in between
        // and a cancelled fade still reaches onAnimationEnd.
        if (!isFloatVisible() || isStopped) {
            return;
        }

        // Linear fade from full to half opacity over 200 ms.
        animateProperty(iconView, "alpha", 1f,
                0.5f, 200,
                new LinearInterpolator(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (!isFloatVisible() || isStopped) {
                            return;
                        }

                        // Tracked so a later press or rebuild can remove the slide-out before it
                        // runs.
                        SlideOutTask task = new SlideOutTask();
                        pendingTasks.add(task);
                        handler.postDelayed(task, delayMs);
                    }
                });
    }

    /**
     * 当前是否显示
     *
     * @return true 正在显示
     */
    public boolean isFloatVisible() {
        // A null rootView counts as hidden, and so does a root that mHandler set to GONE.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            isWindowShown = true;
        } else {
            isWindowShown = false;
        }
        return isWindowShown;
    }

    /**
     * 删除悬浮图标
     *
     */
    public void destroyFloatView() {
        // Animators and tasks stop first so no callback touches views after they are removed;
        // iconView and rootView are used without null checks, so createFloatView must have run and
        // this must be called only once.
        cancelAnimations();
        cancelPendingTasks();

        iconView.setImageResource(0);
        iconView = null;

        if (bubbleDialog != null) {
            bubbleDialog.dismiss();
            bubbleDialog = null;
        }
        rootView.removeAllViews();
        windowManager.removeView(rootView);
        rootView = null;
        // With rootView null, refreshFloatView and the other rebuild methods return early
        // afterwards.
        windowManager = null;

        unregisterActionReceiver();
    }

    /**
     * 长按监听器
     *
     */
    private View.OnLongClickListener longclickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    /**
     * 单击监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A click that ended a drag is ignored.
            if (isDragged) {
                return;
            }
            {
                // Without a login a change-user callback carrying DK_CHANGE_USER, encoded by
                // ParamEncoder, is sent instead of opening anything.
                if (!DkPlatformBridge.getInstance().isLoggedIn(context)) {
                    DKProCallbackListener.onSuspendWindowChangeUser(ParamEncoder
                            .getInstance().encode(DkErrorCode.DK_CHANGE_USER, null, null, null));
                } else {
                    // A guest starts a visitor bind through handleLoginResult; any other user
                    // reports the click stats and opens the container at floatUrl.
                    if (userType == 0) { // 游客用户
                        handleLoginResult();
                    } else {
                        // 点击图标统计
                        StatReporter.getInstance().reportEvent("68");
                        StatReporter.getInstance().reportAppEvent(
                                context, "cp_floatwindow_click");
                        openContainer(floatUrl);
                    }
                }
            }
        }
    };

    /**
     * Shows or hides rootView on the thread that created this handler; other message codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SHOW:
                    if (rootView != null) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_HIDE:
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    public void onUnreadChanged(int count) {
        // The icon is rebuilt through refreshFloatView, where loadFloatConfig reloads unreadCount
        // from userInfo.
        refreshFloatView();
    }

    public void onGiftRefresh() {
        // Rebuilds the icon from the reloaded config.
        refreshFloatView();
    }

    public void initWindow() {

        // Runs from the constructor; the receiver is registered before the window and view exist.
        registerActionReceiver();
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        windowParams = new WindowManager.LayoutParams();
        // With LEFT gravity windowParams.x counts from the left screen edge, which is why 0 means
        // the left edge throughout.
        windowParams.gravity = Gravity.LEFT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not-touch-modal and not-focusable let touches outside the icon and key input reach the
        // app window beneath; keep-screen-on holds the screen on while shown.
        windowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // An application window, tied to the app's own window rather than a system overlay.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        createFloatView();

        // A hidden badge with count 2 is added so badgeView exists before the right and bottom
        // slide-outs read its size.
        showBadge(0, 0, 0, 0, 2, ResourceUtil.getDrawableId(context, // 未读消息的布局。
                "dk_suspension_left_window_tvbg"));
        // 第一次启动，不显示未读消息
        badgeView.setVisibility(View.INVISIBLE);
    }

    /**
     * 打开容器页面
     */
    private void openContainer(String url) {

        // 执行动画，并且返回正常模式
        cancelAnimations();
        // Stops queued work and slides the icon off its edge before the container screen starts,
        // so the idle chain cannot move it meanwhile.
        cancelPendingTasks();

        animateOutToEdge();
        Intent intent_home = new Intent(context, DKContainerActivity.class);
        // The function code is passed as-is and dk_operate_url is added only for a non-empty URL;
        // the intent goes through the core manager rather than a direct startActivity.
        intent_home.putExtra("function_code", 10001);

        if (!TextUtils.isEmpty(url)) {
            intent_home.putExtra("dk_operate_url", url);
        }
        DKPlatformInternal.getInstance().getCoreManager()
                .handleIntent(context, intent_home, null);
        // Cleared locally; the next loadFloatConfig with userInfo set restores both from userInfo.
        isHintMode = false;
        unreadCount = 0;
    }

    private int getEdgeIconResId() {
        // Maps edgePosition 1 to 4 to that edge's selector; any other value returns 0.
        int resId = 0;
        switch (edgePosition) {
            case 1:
                resId = ResourceUtil
                        .getDrawableId(context,
                                "dk_suspension_btn_left_selector");
                break;

            case 2:
                resId = ResourceUtil
                        .getDrawableId(context,
                                "dk_suspension_btn_top_selector");
                break;
            case 3:
                resId = ResourceUtil
                        .getDrawableId(context,
                                "dk_suspension_btn_right_selector");
                break;

            case 4:
                resId = ResourceUtil
                        .getDrawableId(context,
                                "dk_suspension_btn_bottom_selector");
                break;
        }
        return resId;
    }

    /**
     * 弹窗显示
     */
    private void showBigBubble() {
        // Shows only when bubbleType is "1" or "2", both content and button text are set, and no
        // bubble is on screen.
        if (TextUtils.isEmpty(bubbleType)) {
            return;
        }

        if (!"1".equals(bubbleType) && !"2".equals(bubbleType)) {
            return;
        }

        if (TextUtils.isEmpty(bubbleContent) || TextUtils.isEmpty(bubbleButtonText)) {
            // 如果内容或按钮文字为空，返回
            return;
        }

        if (bubbleDialog == null || !bubbleDialog.isShowing()) {
            // 显示对话框
            bubbleShowing = true;
            // Each show builds a new popup around the same bubbleView.
            bubbleDialog = new BubblePopup(
                    context, bubbleView);

            // 224 dp wide with height fitted to the content.
            bubbleDialog.setWidth(PlatformUtil.dipToPx(context, 224));
            bubbleDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置样式模式
            bubbleDialog.setAnimationStyle(ResourceUtil
                    .getStyleId(context, "dk_floatbigbubble"));
            // Touches outside the popup close it.
            bubbleDialog.setOutsideTouchable(true);
            bindBubbleViews();

            // Anchored to iconView with gravity 3, which is Gravity.LEFT, at 65 dp right and 10 dp
            // down, so it sits beside the icon.
            bubbleDialog
                    .showAtLocation(iconView, 3,
                            PlatformUtil
                                    .dipToPx(context, 65),
                            PlatformUtil
                                    .dipToPx(context, 10));

            // 显示弹窗埋点
            StatReporter.getInstance().reportEvent("69");
            StatReporter.getInstance().reportAppEvent(
                    context,
                    "cp_bigbubble_show");
            // 5 秒自动消失
            bubbleDismissTask = new BubbleDismissTask();
            // Five-second auto-dismiss; the stored reference lets the bubble click listeners
            // remove it first.
            handler.postDelayed(bubbleDismissTask, 5000);
        }

    }

    /**
     * Looks up the bubble's children again on every show and sets text and listeners by
     * bubbleType; it returns true on every path.
     */
    public boolean bindBubbleViews() {
        bubbleContentView = (TextView) bubbleView
                .findViewById(ResourceUtil
                        .getId(context, "tv_float_big_bubble_content"));
        bubbleCloseView = (TextView) bubbleView
                .findViewById(ResourceUtil
                        .getId(context, "tv_float_big_bubble_close"));
        bubbleGoView = (TextView) bubbleView
                .findViewById(ResourceUtil
                        .getId(context, "tv_float_big_bubble_go"));
        View containBubbleView = bubbleView
                .findViewById(ResourceUtil.getId(context,
                        "ll_float_big_bubble_contain"));

        if ("1".equals(bubbleType)) {
            // Type "1": the close view is hidden and the go button only closes the bubble.
            bubbleCloseView.setVisibility(View.INVISIBLE);
            bubbleGoView.setOnClickListener(closeBubbleListener);
            bubbleContentView.setText(bubbleContent);
            bubbleGoView.setText(bubbleButtonText);
        } else if ("2".equals(bubbleType)) {
            // Type "2": the close view closes, while the go button and the whole body act on
            // bubbleAction.
            bubbleContentView.setText(bubbleContent);
            bubbleGoView.setText(bubbleButtonText);
            bubbleCloseView.setOnClickListener(closeBubbleListener);
            bubbleGoView.setOnClickListener(bubbleClickListener);
            containBubbleView.setOnClickListener(bubbleClickListener);
        }
        return true;

    }

    View.OnClickListener closeBubbleListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // 移除自动隐藏
            handler.removeCallbacks(bubbleDismissTask);
            // 需要判断一下是否是显示的，不然的话无法更新
            if (bubbleDialog != null && bubbleDialog.isShowing()) {
                // Closes and reports the close stats only when the popup is still showing.
                bubbleDialog.dismiss();
                bubbleDialog = null;
                bubbleShowing = false;
                // 关闭按钮埋点
                StatReporter.getInstance().reportEvent("71");
                StatReporter
                        .getInstance()
                        .reportAppEvent(
                                context,
                                "cp_bigbubble_close_click");
            }
        }
    };

    View.OnClickListener bubbleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 移除自动隐藏
            handler.removeCallbacks(bubbleDismissTask);
            if ("2".equals(bubbleAction)) { // 打开网页
                openContainer(bubbleUrl);
            } else if ("3".equals(bubbleAction)) { // 启动或下载游戏
                launchOrDownload();
            }

            // The bubble closes in every case, even for actions other than "2" and "3".
            dismissBubble();

            // 点击事件
            StatReporter.getInstance().reportEvent("70");
            StatReporter.getInstance().reportAppEvent(context,
                    "cp_bigbubble_click");
        }

        private void launchOrDownload() { // 如果包名存在，并且可以直接启动那么启动，否则下载
            // With no package name nothing is launched or downloaded.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            PackageInfo packageInfo = null;
            // getPackageInfo throws NameNotFoundException when the package is not installed,
            // sending control to the download path; an installed app without a launch intent falls
            // through to it as well.
            try {
                packageInfo = context.getPackageManager()
                        .getPackageInfo(packageName, 0);
                // 如果存在，
                if (packageInfo != null) {
                    // 尝试启动已经安装的应用
                    Intent resovlerIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (context != null && resovlerIntent != null) {
                        context.startActivity(resovlerIntent);
                        return;
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Constants.isDownloadNative chooses the SDK's own download task, with the package
            // name as both of its first two arguments, over opening downloadUrl in a browser.
            if (Constants.isDownloadNative) {
                //启动本地下载器
                ToastUtil.showToast(context, "已添加到下载管理器");

                DKPlatformInternal.getInstance().getDownloadTasks()
                        .startDownloadGame(packageName, packageName, downloadTitle,
                                downloadSize, downloadUrl, downloadExtra);
            } else {
                // 在浏览器中打开下载地址
                BrowserOpener.openUrl(context, downloadUrl);
            }
        }
    };

    /**
     * 隐藏弹窗
     */
    private void dismissBubble() {
        // Closes only a popup that is showing; the posted auto-dismiss stays queued and later
        // finds nothing to close.
        if (bubbleDialog != null && bubbleDialog.isShowing()) {
            bubbleDialog.dismiss();
            bubbleDialog = null;
            bubbleShowing = false;
        }
    }

    /**
     * 设置为普通的图标
     */
    private void setNormalIcon() {
        // Plain icon used on release and rebuild, in the hint variant under hint mode; does
        // nothing before an icon exists.
        if (iconView != null) {
            if (!isHintMode) {
                iconView.setImageResource(ResourceUtil.getDrawableId(context,
                        "dk_suspension_window_normal"));
            } else {
                iconView.setImageResource(ResourceUtil.getDrawableId(context,
                        "dk_suspension_window_normal_hint"));
            }
        }
    }

}
