/*
 * Shows the NoticeLoader's notices in one scrolling MarqueeTextView inside an inflated layout, and
 * hides itself while the loader has none. The constructor inflates and binds once. After the
 * loader's list changes, refresh must be called, and it rebuilds the marquee from scratch. The
 * marquee reads the loader's list through a MarqueeDataSource, and tapping a notice that has a URL
 * opens that URL in WebActivity.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.pay.cashier.activity.MarqueeTextView;

@SuppressLint("NewApi")
public class NoticeView extends LinearLayout  {

    private LinearLayout container;
    private NoticeLoader notices;
    private MarqueeTextView marquee;

    public NoticeView(Context context, NoticeLoader notices) {
        super(context);
        this.notices = notices;

        // Inflation runs before the visibility check so that container exists when bindNotices
        // adds to it.
        inflateLayout();
        if (notices.hasNotices()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public void refresh() {
        if (notices.hasNotices()) {
            setVisibility(View.VISIBLE);
            bindNotices();
        } else {
            setVisibility(View.GONE);
        }
    }

    private void inflateLayout() {
        addView(LayoutInflater.from(getContext()).inflate(
                ResourceUtils.getLayoutId(getContext(), "bdp_paycenter_layout_activity_notices"), null),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        container = (LinearLayout) findViewById(
                ResourceUtils.getId(getContext(), "bdp_paycenter_layout_notice_content"));
        // This runs from the constructor, so a loader that already holds notices shows them on
        // first display.
        bindNotices();
    }

    private void bindNotices() {
        if (notices.getNotices() == null || notices.getNotices().isEmpty()) {
            return;
        }

        // The old marquee has its scroll reset and is dropped, and removeAllViews detaches it, so
        // container then holds only the new marquee.
        if (marquee != null) {
            marquee.resetScroll();
            marquee = null;
        }
        createMarquee();
        container.removeAllViews();
        container.addView(marquee, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        marquee.scroll();
    }

    private void createMarquee() {
    	marquee = new MarqueeTextView(getContext());
    	marquee.setOnTextClickListener(new MarqueeTextView.OnTextClickListener() {
			
			@Override
			public void onTextClick(int index, String url) {
				// Notices without a URL ignore taps; if WebActivity cannot be opened, a short
				// toast is shown instead of letting the exception escape.
				if(TextUtils.isEmpty(url)){
					return;
				}
				try {
					WebActivity.open(getContext(), ResourceUtils2.getStringByName(getContext(),"bdp_paycenter_payment_notice"), url);
				} catch (Exception e) {
					ToastUtils2.showShortToast(getContext(),
							ResourceUtils2.getStringByName(getContext(), "bdp_paycenter_tips_cannot_open_webapp"));
				}
			}
		});
        marquee.setDataSource(new MarqueeDataSource() {
            @Override
            public String getValue(int position) {
                // Each call reads the loader's current list rather than a copy made when the
                // marquee was built.
                return notices.getNotices().get(position).getValue();
            }

            @Override
            public int getCount() {
                return notices.getNotices().size();
            }

            @Override
            public String getLabel(int position) {
                return notices.getNotices().get(position).getLabel();
            }

            @Override
            public boolean hasValue(int position) {
                // True only for a non-empty value; "" or null gives false.
                return !TextUtils.isEmpty(getValue(position));
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // marquee stays null until notices have been bound at least once.
        if (marquee != null) {
            marquee.resetScroll();
        }
    }
}
