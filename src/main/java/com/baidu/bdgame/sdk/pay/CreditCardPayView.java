/*
 * Builds the amount-picking body for an OtherPayScreen. It shows one tappable tile per amount
 * label and keeps one tile selected; when the pay button is pressed, it passes the amount at the
 * selected index back to that screen. The base controller drives the hooks: prepareContent must
 * run before fillList, because the tiles are built from amountOptions, and fillFooter must run
 * before onContentBuilt, which writes into the tip view fillFooter finds. On an orientation change
 * the selected index is handed to the screen on exit and applied again on entry.
 */
package com.baidu.bdgame.sdk.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;

public class CreditCardPayView extends PayCenterContentController {

	/**
	 * Labels read from the screen in prepareContent; tiles are added in this order, so a tile's
	 * index is the same index later given to getAmountAt.
	 */
	private String[] amountOptions;

	private BDPFlowLayout amountFlowLayout;
	private TextView payModeView;
	
	private TextView outMoneyTipView;
	
	private Button payButton;
	
	/**
	 * The same object handed to the base constructor, kept with its concrete type for the
	 * screen-specific calls.
	 */
	private OtherPayScreen payController;

	public CreditCardPayView(ViewControllerManager viewControllerManager,
			OtherPayScreen controller) {
		super(viewControllerManager, controller);
		this.payController = controller;
	}

	@Override
	protected void fillContent(ViewGroup rootView) {
		payModeView = (TextView) rootView.findViewById(ResourceHelper.getId(activity, 
				"bdp_paycenter_tv_paymode_name"));
		payModeView.setText(ResourceUtils2.getStringByName(activity, 
				"bdp_paycenter_mo9_card"));
	}

	@Override
	protected void fillList(ViewGroup rootView) {
		payButton = (Button) rootView.findViewById(ResourceHelper.getId(activity, 
				"bdp_paycenter_btn_pay"));
		amountFlowLayout = (BDPFlowLayout) rootView
				.findViewById(ResourceHelper.getId(activity, 
						"bdp_paycenter_layout_line_feed_panel"));
		View payByAmount = rootView.findViewById(ResourceHelper.getId(activity, 
				"bdp_paycenter_layout_othermoney"));
		// The free-amount entry is hidden and the out-money area shown, so only the fixed tiles
		// can choose the amount.
		payByAmount.setVisibility(View.GONE);
		
		View payBetoken = rootView.findViewById(ResourceHelper.getId(activity, 
				"bdp_paycenter_layout_out_money"));
		payBetoken.setVisibility(View.VISIBLE);
		
		TextView selectTipView = (TextView) rootView.findViewById(ResourceHelper.getId(activity, 
				"bdp_paycenter_tv_tip_select_content"));
		selectTipView.setText(payController.getExchangeRatioText());
		
		// With an empty label array no tile is added, and the setSelectedIndex(0) below has
		// nothing to select.
		for (int i = 0; i < amountOptions.length; i++) {
			TextView amountView = (TextView) inflater.inflate(
					ResourceHelper.getLayout(activity, 
							"bdp_paycenter_item_game_amount"), null);
			// Each label is placed into the unit format string as it stands; the tile text is
			// whatever that format makes of it.
			amountView.setText(String.format(ResourceUtils2.getStringByName(activity, 
					"bdp_paycenter_pay_money_unit"), amountOptions[i]));
			amountView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					amountFlowLayout.setSelectedView(v);
				}
			});
			amountFlowLayout.addView(amountView);
		}
		/*默认选择第一个支付金额*/
		amountFlowLayout.setSelectedIndex(0);
	}

	@Override
	protected void onContentBuilt() {
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// Maps the selected tile back to an amount by index, so the order of
				// getAmountLabels and getAmountAt must stay aligned.
				payController.notifyAmount(
						payController.getAmountAt(amountFlowLayout.getSelectedIndex()));
			}
		});
		
		// outMoneyTipView is set in fillFooter; which view it is depends on isLandscape().
		outMoneyTipView.setText(String.format(ResourceUtils2.getStringByName(activity, 
				"bdp_paycenter_pay_big_tips"), payController.getMaxText()));
	}

	@Override
	protected void prepareContent() {
		amountOptions = payController.getAmountLabels();
	}

	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Replaces the default first-tile selection made in fillList with the index the screen
		// returns from initHandler; the exit hook below hands the old index to the screen through
		// setSelectedIndex.
		amountFlowLayout.setSelectedIndex(payController.initHandler());
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		payController.setSelectedIndex(amountFlowLayout.getSelectedIndex());
	}

	@Override
	protected int getLandscapeLayoutId() {
		return ResourceHelper.getLayout(activity, 
				"bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getPortraitLayoutId() {
		return ResourceHelper.getLayout(activity, 
				"bdp_paycenter_pay_body");
	}

	@Override
	protected void fillFooter(ViewGroup footerView) {
		// Landscape writes to the paymode tip and hides the lower tip; portrait uses the lower tip
		// itself, so the text set in onContentBuilt appears in one place only.
		if(isLandscape()){
			outMoneyTipView = (TextView) footerView.findViewById(ResourceHelper.getId(activity, 
					"bdp_paycenter_paymode_tv_out_money_tip"));
			View outMoneyDownTip = footerView.findViewById(ResourceHelper.getId(activity, 
					"bdp_paycenter_tv_out_money_tip"));
			outMoneyDownTip.setVisibility(View.GONE);
		}else{
			outMoneyTipView = (TextView) footerView.findViewById(ResourceHelper.getId(activity, 
					"bdp_paycenter_tv_out_money_tip"));
		}
	}
}
