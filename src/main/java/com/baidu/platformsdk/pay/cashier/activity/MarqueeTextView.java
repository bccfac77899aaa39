/*
 * Draws labels from a data source as one horizontal line that scrolls left. It pauses whenever a
 * label boundary reaches the left edge and wraps back in from the right once all the text has
 * passed. scroll reschedules itself on a main-looper handler and moves scrollOffset one small step
 * per frame. draw places each label using that offset and the widths cached by measureTexts.
 * Labels the data source marks as having a value are underlined and can be tapped, which reports
 * their index and value to the click listener.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.bdgame.sdk.pay.DeviceInfo;
import com.baidu.bdgame.sdk.pay.MarqueeDataSource;
import com.baidu.bdgame.sdk.pay.ResourceUtils2;

public class MarqueeTextView extends View {

	/**
	 * Each call moves one step and posts the next call, so after one external call the loop keeps
	 * itself running; at density 2 a step is 30*2/66, about 0.91 px.
	 */
	public void scroll() {
		if (handler == null) {
			return;
		}
		// 当前可见范围内有文字起点时停留
		boolean shouldPause = false;
		// True when scrollOffset lies in [0, scrollStep), meaning the first label's start is
		// within one step of the left edge.
		if (0 < -scrollOffset + scrollStep && 0 >= -scrollOffset) {
			shouldPause = true;
		} else {
			float accumulatedTextWidth = 0.0f;
			// Walks cumulative label widths plus spacing. With widths 50 and 70 and spacing 100,
			// the boundaries tested are 150 and 220, and a boundary that falls inside the next
			// step triggers the pause.
			for (int i = 0; i < textWidths.length; i++) {
				accumulatedTextWidth += textWidths[i];
				if (i != textWidths.length - 1) {
					accumulatedTextWidth += spacing;
				}
				if (accumulatedTextWidth < -scrollOffset + scrollStep
						&& accumulatedTextWidth >= -scrollOffset) {
					shouldPause = true;
					break;
				}
			}
		}
		// Moving one step before the long delay pushes the boundary past the test window, so the
		// next call scrolls normally instead of pausing again.
		if (shouldPause) {
			postInvalidate();
			scrollOffset = scrollOffset - scrollStep;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll();
				}
			}, SCROLL_PAUSE_MS);
		} else {
			scrollOffset = scrollOffset - scrollStep;
			// Once the whole content has passed the left edge, the offset jumps to the view width
			// so the text re-enters from the right.
			if (-scrollOffset > contentWidth) {
				scrollOffset = viewWidth;
			}
			postInvalidate();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scroll();
				}
			}, 8);
		}
	}

	private void initView() {
		handler = new Handler(getContext().getMainLooper());
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setLinearText(true);
		setTextSizePx(DeviceInfo.dpToPx(getContext(), 12f));
		setTextColor(ResourceUtils2.getColorByName(getContext(), "bdp_color_ff3300"));
		computeScrollStep();//滚动的速度  *30/66
	}
	
	/**
	 * A null or empty source clears the labels but keeps the previous data source object.
	 * Otherwise the widths start at zero and are filled in on the next measure, because measured
	 * is reset.
	 */
	public void setDataSource(MarqueeDataSource dataSource) {
		if (dataSource == null || dataSource.getCount() == 0) {
			clearTexts();
			resetScroll();
			return;
		}
		this.dataSource = dataSource;
		
		String[] array = new String[this.dataSource.getCount()];
		for (int i = 0; i < this.dataSource.getCount(); ++i) {
			array[i] = this.dataSource.getLabel(i);
		}
		texts = new String[array.length];
		System.arraycopy(array, 0, texts, 0, array.length);
		textWidths = new float[texts.length];
		measured = false;
	}
	
	protected void applyUnderline(Paint paint) {
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width and text metrics are computed once per data source. viewWidth is the screen width
		// minus 55 dp in orientation 0 and minus 219 dp otherwise.
		if (!measured) {
			if (DeviceInfo.getOrientation(getContext()) == 0) {
				viewWidth = DeviceInfo.getScreenWidth(getContext()) - DeviceInfo.dpToPx(getContext(), 55f);
			} else {
				viewWidth = DeviceInfo.getScreenWidth(getContext()) - DeviceInfo.dpToPx(getContext(), 219f);
			}
			measureTexts();
		}
		
		// The view is at least as wide as all the content, so long text is not clipped, and it is
		// 1.5 text heights tall.
		setMeasuredDimension(viewWidth > (int) contentWidth ? viewWidth : (int) contentWidth, (int) (textHeight * 1.5f));
	}

	/**
	 * contentWidth is reset here before each measurement, so repeated measurements do not accumulate. It
	 * equals the sum of the widths plus spacing between texts; for example, widths 50 and 70 with
	 * spacing 100 give 220.
	 */
	private void measureTexts() {
		contentWidth = 0;
		for (int i = 0; i < textWidths.length; i++) {
			textWidths[i] = paint.measureText(texts[i]);
			contentWidth += textWidths[i];
			contentWidth += spacing;
		}
		contentWidth -= spacing;

		textHeight = getTextHeight();
		measured = true;
	}

	public float getTextHeight() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Rounded up so the height covers the full glyph extent in whole pixels.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (backgroundColor != NO_COLOR) {
			canvas.drawColor(backgroundColor);
		}
		if (texts == null) {
			return;
		}
		// x combines the offset with the widths of earlier labels. The translate at the end of
		// each pass shifts the canvas by spacing cumulatively, so label i lands at offset plus
		// earlier widths plus i times spacing.
		float x = 0;
		for (int i = 0; i < texts.length; i++) {
			x = scrollOffset;
			for (int k=0;k<i;k++) {
				x += textWidths[k];
			}
			Paint linePaint = new Paint();
			linePaint.set(paint);
			// Two lines drawn one pixel apart make the underline two pixels thick.
			if (shouldUnderline(i)) {
				canvas.drawLine(x, textHeight + linePaint.getFontMetrics().descent, x + textWidths[i],
						textHeight + linePaint.getFontMetrics().descent, linePaint);
				canvas.drawLine(x, textHeight + linePaint.getFontMetrics().descent - 1, x + textWidths[i],
						textHeight + linePaint.getFontMetrics().descent - 1, linePaint);
			}
			canvas.drawText(texts[i], x, textHeight * 1.1f, linePaint);
			canvas.translate(spacing, 0);
		}
	}
	
	public void setTextSizePx(int px) {
		paint.setTextSize(px);
	}
	
	public void setTextColor(int color) {
		paint.setColor(color);
	}

	private boolean shouldUnderline(int i) {
		return dataSource.hasValue(i);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Taps that come within one second of the last accepted tap are ignored.
			if (System.currentTimeMillis() - lastClickTime > 1000) {
				lastClickTime = System.currentTimeMillis();
				float accumulatedTextWidth = 0f;
				for (int i = 0; i < textWidths.length; ++i) {
					accumulatedTextWidth += textWidths[i];
					if (i != textWidths.length - 1) {
						accumulatedTextWidth += spacing;
					}
					// Subtracting scrollOffset converts the tap to content coordinates. With
					// widths 50 and 70, spacing 100, offset -30 and a tap at x 100, the position
					// is 130, which lies before the first boundary 150, so index 0 is chosen.
					if (accumulatedTextWidth > event.getX() - scrollOffset) {
						if (clickListener != null && shouldUnderline(i)) { //如果是可点击的文字
							clickListener.onTextClick(i, dataSource.getValue(i));
						}
						break;
					}
				}
			}
			break;
		default:
			break;
		}

		// Always returns true, so the view keeps receiving the gesture through ACTION_UP.
		return true;
	}
	
	public void resetScroll() {
		scrollOffset = 0;
		postInvalidate();
		handler.removeMessages(0);
	}
	
	public void pauseScroll() {
		postInvalidate();
		handler.removeMessages(0);
	}

	/**
	 * 清除和view相关的信息
     */
	private void clearTexts() {
		//清除原内容
		scrollOffset = 0;
		texts = null;
	}
	
	private void computeScrollStep() {
		// Spreads 30 dp over 66 steps; at density 3 this gives about 1.36 px per step.
		scrollStep = SCROLL_SPEED_DP * getContext().getResources().getDisplayMetrics().density / 66f;
	}

	public void setCanvasColor(int color){
		backgroundColor = color;
	}

	public void setTextSpacing(int pixel) {
		spacing = pixel;
	}

	public void setOnTextClickListener(OnTextClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Sum of all label widths plus the gaps between them, rebuilt by measureTexts.
	 */
	private float contentWidth = 0;
	private int viewWidth = 0;
	private float textHeight;
	private float[] textWidths = new float[0];
	private String[] texts;
	private Handler handler;
	private int backgroundColor = NO_COLOR;
	/**
	 * Horizontal shift of the content. It becomes negative as the text moves left and is set to
	 * viewWidth on wrap.
	 */
	private float scrollOffset = 0;
	private float scrollStep;//滚动的速度  *30/66  一次滚动的距离
	private static final int SCROLL_PAUSE_MS = 3000;//停留时间
	private static final int FRAME_DELAY_MS = 33;
	private int spacing = 100;
	private static final int SCROLL_SPEED_DP = 30;
	private long lastClickTime;
	private Paint paint;
	private MarqueeDataSource dataSource;
	private boolean measured = false;
	private OnTextClickListener clickListener;
	private static final int NO_COLOR = -1;
	public interface OnTextClickListener {
		public void onTextClick(int index, String text);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MarqueeTextView(Context context) {
		super(context);
		initView();
	}
}
