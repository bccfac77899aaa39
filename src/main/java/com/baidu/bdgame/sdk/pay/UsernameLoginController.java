/*
 * View controller for a username login screen with one or two tabs in a ViewPager under a sliding
 * tab strip. onInitView builds both page objects and both adapters once. It picks the two-tab
 * adapter when SdkPreferences reports the second entrance open, and the one-tab adapter otherwise;
 * refreshTabs repeats that choice and tells the strip to redraw. On first resume, the starting tab
 * comes from the bundle's KEY_INDEX, or else from the platform type. Changing pages hides the soft
 * keyboard, and the close button finishes the activity.
 */
package com.baidu.bdgame.sdk.pay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.widget.PagerSlidingTabStrip;

public class UsernameLoginController extends ViewController {
	/**
	 * Bundle key read on first resume; its value is passed to setCurrentItem as a page index.
	 */
	public static final String KEY_INDEX = "bundle_key_index";
	public static final int TAB_BAIDU = 0;
	public static final int TAB_91 = 1;

	private PagerSlidingTabStrip tabStrip;
	private ImageView closeButton;
	private ViewPager viewPager;

	private PagerAdapter dualTabAdapter;
	private PagerAdapter singleTabAdapter;

	private AccountLoginController baiduPage;
	private AccountLoginView login91Page;

	public UsernameLoginController(ViewControllerManager vcm) {
		super(vcm);
	}

	@Override
	protected View onCreateView(Activity context) {
		View decor = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_account_login_91"),
				null);

		tabStrip = (PagerSlidingTabStrip) decor.findViewById(ResourceUtils.getIdRes(context, "pstsTitle"));
		closeButton = (ImageView) decor.findViewById(ResourceUtils.getIdRes(context, "imgClose"));
		viewPager = (ViewPager) decor.findViewById(ResourceUtils.getIdRes(context, "vpView"));

		return decor;
	}

	@Override
	protected void onInitView(Activity context, View view) {
		baiduPage = new AccountLoginController(this, false);
		login91Page = new AccountLoginView(this, true);

		dualTabAdapter = new TabAdapter(true);
		singleTabAdapter = new TabAdapter(false);
		// The preference is read only here and in refreshTabs, so a later change shows only after
		// refreshTabs is called.
		if (SdkPreferences.is91DkLoginEntranceOpen(getContext())) {
			viewPager.setAdapter(dualTabAdapter);
		} else {
			viewPager.setAdapter(singleTabAdapter);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				getViewControllerManager().hideSoftInput();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColor(Color.rgb(40, 123, 243));

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
	}

	@Override
	protected void onResume(boolean fromCreate, Bundle data) {
		super.onResume(fromCreate, data);
		if (fromCreate) {
			if (null != data && data.containsKey(KEY_INDEX)) {
				viewPager.setCurrentItem(data.getInt(KEY_INDEX));
			} else {
				// Platform type 0 opens on TAB_BAIDU and any other value on TAB_91. With only one
				// tab, ViewPager clamps that index to its single page.
				if (PlatformSdk.getPlatformType(getContext()) == 0) {
					viewPager.setCurrentItem(TAB_BAIDU);
				} else {
					viewPager.setCurrentItem(TAB_91);
				}
			}
		}
	}
	
	public void refreshTabs() {
		if (SdkPreferences.is91DkLoginEntranceOpen(getContext())) {
			viewPager.setAdapter(dualTabAdapter);
		} else {
			viewPager.setAdapter(singleTabAdapter);
		}
		tabStrip.notifyDataSetChanged();
	}

	class TabAdapter extends PagerAdapter {
		/**
		 * One title per tab; the array length is the page count.
		 */
		private String[] titles;

		public TabAdapter(boolean withTab91) {
			// withTab91 true gives two titles, in TAB_BAIDU then TAB_91 order; false gives only
			// the first.
			titles = new String[withTab91 ? 2 : 1];
			titles[0] = getContext().getString(ResourceUtils.getStringRes(getContext(), "bdp_account_login_title_baidu"));
			if (withTab91) {
				titles[1] = getContext().getString(ResourceUtils.getStringRes(getContext(), "bdp_account_login_title_91"));
			}
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Nothing is removed here; instead, instantiateItem detaches a page's view from the pager
		 * before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Position TAB_BAIDU gets baiduPage's view, and any other position gets login91Page's
			// view.
			if (position == TAB_BAIDU) {
				view = baiduPage.getView();
			} else {
				view = login91Page.getView();
			}
			// A view can have only one parent, so a page view still attached from an earlier
			// instantiation is removed from viewPager before being added to container.
			if (null != view.getParent()) {
				viewPager.removeView(view);
			}
			container.addView(view);
			return view;
		}
	}
}
