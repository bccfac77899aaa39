/*
 * Payment channel panel with a recommended section for the presenter's recommended channel and a
 * second section for the remaining channels, each shown through a PayChannelListLayout backed by
 * VoucherListAdapter. bindPresenter builds both sections from a PayChannelPresenter. updateState
 * then decides whether the remaining list starts hidden behind a clickable tip or stays shown with
 * the arrow removed. refreshChannels redraws the lists and re-runs that decision, and markChannel
 * puts a priority badge on a matching item.
 */
package com.baidu.bdgame.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelItem;
import com.baidu.platformsdk.pay.cashier.paychannel.PayChannelListLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PayChannelView extends LinearLayout{
	private PayChannelPresenter presenter;
	/**
	 * Passed to each adapter; stays 2 unless bindPresenter supplies another value.
	 */
	private int type = 2;
		
	private View recommendSection;
	private LinearLayout recommendContent;
	private View paymodeSection;
	private View tipLayout;
	private TextView selectTips;
	private ImageView selectArrow;
			
	private LinearLayout otherChannelsLayout;
	/**
	 * Set from canPayWithSelected only in bindPresenter; updateState can clear it but never sets
	 * it back to true.
	 */
	private boolean available;
	private PayChannelListLayout recommendList;
	private PayChannelListLayout otherList;
	
	public PayChannelView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context){
		addView(LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_channel"), null),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		bindViews();
	}
	
	private void bindViews(){
		recommendSection = findViewById(ResourceUtils.getIdByName(getContext(), 
				"bdp_paycenter_layout_recommend_payment"));
		recommendContent = (LinearLayout) findViewById(ResourceUtils.getIdByName(getContext(), 
				"bdp_paycenter_layout_recommend_content"));
		paymodeSection = findViewById(ResourceUtils.getIdByName(getContext(), 
				"bdp_paycenter_layout_paymode"));
		tipLayout = findViewById(ResourceUtils.getIdByName(getContext(), 
				"bdp_paycenter_channel_tip_layout"));
		selectTips = (TextView) findViewById(ResourceUtils.getIdByName(getContext(), 
				"bdp_paycenter_channel_select_tips"));
		selectArrow = (ImageView) findViewById(ResourceUtils.getIdByName(getContext(), 
				"bdp_paycenter_channel_select_image"));
		otherChannelsLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(
				getContext(), "bdp_paycenter_channel_adapter_layout"));
	}

	public void bindPresenter(PayChannelPresenter presenter, int type){
		this.presenter = presenter;
		this.type = type;
		available = presenter.canPayWithSelected();
		// presenter must be set first, since every fill and state step reads from it.
		fillRecommended();
		fillOtherChannels();
		updateState();
	}

	/**
	 * Reuses the existing lists and adapters rather than rebuilding them.
	 */
	public void refreshChannels(){
		if(recommendList != null){
			recommendList.refresh();
		}
		if(otherList != null){
			otherList.refresh();
		}
		updateState();
	}

	private void updateState() {
		// A missing or unavailable recommended channel makes the panel unavailable, which keeps
		// the remaining list visible and the tip inert.
		if(presenter.getRecommended() == null
			|| !presenter.isChannelAvailable(presenter.getRecommended())){
			available = false;
		}
		
		if(available){
			unfoldChannels();
			setTipClickable(true);
			selectArrow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));
		} else {
			foldChannels();
			setTipClickable(false);
			selectArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * True while the remaining-channel list is visible; the tip click reads it to toggle between
	 * the two states.
	 */
	private boolean unfolded = false;
	
	private void setTipClickable(boolean clickable){
		tipLayout.setClickable(clickable);
		if(clickable){
			tipLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With the list hidden this shows it, and with it shown this hides it.
					if(!unfolded){
						foldChannels();
					} else{
						unfoldChannels();
					}
				}
			});
		}
	}

	private void foldChannels(){
		otherChannelsLayout.setVisibility(View.VISIBLE);
		selectArrow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_fold_selector"));
		
		unfolded = true;
	}
	
	private void unfoldChannels(){
		otherChannelsLayout.setVisibility(View.GONE);
		selectArrow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_unfold_selector"));

		unfolded = false;
	}
	
	/**
	 * The single recommended channel is wrapped in a one-element list for its adapter; the tip
	 * text also depends on whether one exists.
	 */
	private void fillRecommended() {
		if (presenter.getRecommended() != null) {
			recommendList = new PayChannelListLayout(getContext());
			List<PayChannel> channelList = new ArrayList<PayChannel>();
			channelList.add(presenter.getRecommended());
			recommendList.setChannelAdapter(new VoucherListAdapter(getContext(),  channelList, type, presenter));
			recommendContent.addView(recommendList, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			recommendSection.setVisibility(View.VISIBLE);
			selectTips.setText(ResourceUtils2.getStringByName(getContext(), 
					"bdp_paycenter_recommend_pay_other_mode_select"));
		} else{
			selectTips.setText(ResourceUtils2.getStringByName(getContext(),
					"bdp_paycenter_pay_mode_select"));
			recommendSection.setVisibility(View.GONE);
		}
	}
	
	private void fillOtherChannels() {
		// The previous list is removed first, so a second bind does not stack two lists.
		if (otherList != null) {
			otherChannelsLayout.removeView(otherList);
			otherList = null;
		}
		if (presenter.getChannels() != null && !presenter.getChannels().isEmpty()) {
			otherList = new PayChannelListLayout(getContext());
			otherList.setChannelAdapter(new VoucherListAdapter(getContext(), presenter.getChannels(), type, presenter));
			otherChannelsLayout.addView(otherList, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			paymodeSection.setVisibility(View.VISIBLE);
		} else {
			paymodeSection.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks in the recommended list first and then in the others; a null channel, or one found in
	 * neither, changes nothing.
	 */
	public void markChannel(PayChannel channel){
		if(channel == null){
			return;
		}
		PayChannelItem item = null;
		if(recommendList != null){
			item = recommendList.findItem(channel);
		}
		if(item == null && otherList != null){
			item = otherList.findItem(channel);
		}
		if(item != null){
			item.setMarkIcon(ChannelIconMapper.getMarkIcon(getContext(), channel));
		}
	}
}
