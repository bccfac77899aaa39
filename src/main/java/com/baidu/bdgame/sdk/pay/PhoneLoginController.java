/*
 * Presents login panels as ViewPager tabs under a sliding tab strip: one tab for the main account
 * panel, plus a second for dkPanel when SdkPreferences reports that entrance open. Two adapters
 * are built once and the pager switches between them, at setup and again in refreshAdapter. The
 * first resume chooses the starting tab from the arguments or from the platform type.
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

public class PhoneLoginController extends ViewController {

	/**
	 * Bundle key that onResume reads for the starting page; the two constants below are the
	 * matching page positions.
	 */
	public static final String KEY_PAGE_INDEX = "bundle_key_index";
	public static final int TAB_BAIDU = 0;
	public static final int TAB_DK = 1;

	private PagerSlidingTabStrip tabStrip;
	private ImageView closeButton;
	private ViewPager viewPager;

	private AccountLoginController baiduPanel;
	private PagerAdapter fullAdapter;
	private PagerAdapter singleAdapter;
	private AccountLoginView2 dkPanel;

	public PhoneLoginController(ViewControllerManager controllerManager) {
		super(controllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
				"bdp_view_controller_account_login_dk"), null);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceUtils
				.getViewId(activity, "pstsTitle"));
		closeButton = (ImageView) view.findViewById(ResourceUtils.getViewId(
				activity, "imgClose"));
		viewPager = (ViewPager) view.findViewById(ResourceUtils.getViewId(
				activity, "vpView"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View view) {
		// Both panels are created even when only one tab is shown, so refreshAdapter can add the
		// second tab later without rebuilding them.
		dkPanel = new AccountLoginView2(this, true);
		baiduPanel = new AccountLoginController(this, false);

		this.fullAdapter = new TabPagerAdapter(true);
		this.singleAdapter = new TabPagerAdapter(false);

		if (SdkPreferences.isDkLoginEntranceOpen(getContext())) {
			this.viewPager.setAdapter(this.fullAdapter);
		} else {
			this.viewPager.setAdapter(this.singleAdapter);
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
		tabStrip.setIndicatorColor(Color.rgb(0x28, 0x7b, 0xf3));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivityFromController();
			}
		});
	}

	@Override
	protected void onResume(boolean firstTime, Bundle args) {
		super.onResume(firstTime, args);

		if (firstTime) {
			// An index in the arguments wins; otherwise platform type 0 starts on page 0 and any
			// other type on page 1. With the one-tab adapter, ViewPager clamps page 1 to the last
			// page, page 0.
			if (args != null && args.containsKey(KEY_PAGE_INDEX)) {
				viewPager.setCurrentItem(args.getInt(KEY_PAGE_INDEX));
			} else if (PlatformSdk.getPlatformType(getContext()) == 0) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(1);
			}
		}
	}

	public void refreshAdapter() {
		if (SdkPreferences.isDkLoginEntranceOpen(getContext())) {
			this.viewPager.setAdapter(this.fullAdapter);
		} else {
			this.viewPager.setAdapter(this.singleAdapter);
		}
		// The strip reads its titles from the adapter, so it must rebuild its tabs after the swap.
		this.tabStrip.notifyDataSetChanged();
	}

	class TabPagerAdapter extends PagerAdapter {

		private String[] titles;

		public TabPagerAdapter(boolean showAll) {
			// The title count is getCount: 2 when showAll, else 1, so the one-tab adapter never
			// requests the second panel.
			titles = new String[showAll ? 2 : 1];
			titles[0] = getContext().getString(
					ResourceUtils.getStringId(getContext(),
							"bdp_account_login_title_baidu"));
			if (showAll) {
				titles[1] = getContext().getString(
						ResourceUtils.getStringId(getContext(),
								"bdp_account_login_title_dk"));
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
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == obj;
		}

		/**
		 * Pages are never removed here; instantiateItem detaches a reused view from the pager
		 * before adding it again, since a view cannot have two parents.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			// Position 0 is the main panel; any other position is dkPanel.
			if (position == 0) {
				view = baiduPanel.getView();
			} else {
				view = dkPanel.getView();
			}
			if (view.getParent() != null) {
				viewPager.removeView(view);
			}
			container.addView(view);
			return view;
		}
	}
}
