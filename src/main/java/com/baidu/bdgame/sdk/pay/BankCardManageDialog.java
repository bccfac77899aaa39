/*
 * Shows the user's bound bank cards in a dialog and lets them pick one to unbind, passing the
 * confirmed card to a CompleteListener. The card list must be set through setCards before the
 * content view is created, because createContentView binds the views and then initWindow picks
 * either the card list or the empty state from that list. Each card row's remove button selects
 * the card and switches the bottom area from the close button to a cancel/confirm pair. Cancel
 * clears the selection, and confirm dismisses the dialog and then reports the selected card.
 * refreshCards rebuilds the rows from a new list.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BankCardManageDialog extends PayCenterBaseDialog {
	
	private ImageView closeIcon;
	private LinearLayout bindCardLayout;
	private LinearLayout cardLayout;
	private Button closeButton;
	private LinearLayout ensureLayout;
	private TextView removeTipsText;
	private Button cancelButton;
	private Button ensureButton;
	
	private LinearLayout unbindLayout;
	private Button closeButton1;
	
	private TextView manageTitleText, bindedTitleText, unbindCardText;
	
	/**
	 * Chooses between the credit-card and cash-card strings for the titles and the removal
	 * confirmation text.
	 */
	private CardType cardType;
	
	private List<BankCardInfo> cards;
	/**
	 * One holder per inflated row, in the same order as cards; highlightSelected and
	 * clearSelection walk it to restyle the remove buttons.
	 */
	private List<CardItemHolder> cardViews;
	private CompleteListener cardSelectListener;
	/**
	 * Set by a row's remove button and cleared by cancel; the confirm button reports nothing while
	 * it is null.
	 */
	private BankCardInfo selectedCard;

	public BankCardManageDialog(Context context, CardType cardType) {
		super(context);
		this.cardType = cardType;
	}

	private void bindViews(View view){
		closeIcon = (ImageView)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_dialog_iv_close"));
		bindCardLayout = (LinearLayout)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_bind_card_parent"));
		cardLayout = (LinearLayout)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_card_parent"));
		closeButton = (Button)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_close"));
		ensureLayout = (LinearLayout)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_ensure_parent"));
		removeTipsText = (TextView)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_remove_tips"));
		cancelButton = (Button)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_cancel"));
		ensureButton = (Button)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_ensure"));
		
		unbindLayout = (LinearLayout)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_layout_unbind_parent"));
		closeButton1 = (Button)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_btn_dialog_close1"));
		manageTitleText = (TextView)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_dialog_tip_title"));
		bindedTitleText = (TextView)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_tip_title"));
		unbindCardText = (TextView)view.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_unbind_card"));

		// Only the two listed card types set text; for any other value the title views keep their
		// layout text.
		switch (cardType) {
		case creditCard:
			manageTitleText.setText(ResourceHelper.getString(context, "bdp_paycenter_credit_card_manage"));
			bindedTitleText.setText(ResourceHelper.getString(context, "bdp_paycenter_credit_binded_card"));
			unbindCardText.setText(ResourceHelper.getString(context, "bdp_paycenter_credit_unbind_card"));
			break;
		case cashCard:
			manageTitleText.setText(ResourceHelper.getString(context, "bdp_paycenter_yibao_cash_card_manage"));
			bindedTitleText.setText(ResourceHelper.getString(context, "bdp_paycenter_yibao_cash_card_binded_card"));
			unbindCardText.setText(ResourceHelper.getString(context, "bdp_paycenter_yibao_cash_card_unbind_card"));
			break;
		}
		
		// Runs after every view is found, because initWindow and the state methods use
		// bindCardLayout, unbindLayout and the buttons.
		initWindow();
		
		closeIcon.setOnClickListener(this);
	}
	
	private void initWindow(){
		// A null list and an empty list both lead to the "no bound card" layout, so addCardItems
		// never runs with cards null.
		if(cards == null || cards.size()==0){
	        bindCardLayout.setVisibility(View.GONE);
	        unbindLayout.setVisibility(View.VISIBLE);
	        
	        showUnbindState();
		}else{
			bindCardLayout.setVisibility(View.VISIBLE);
	        unbindLayout.setVisibility(View.GONE);
	        showBindState();
		}
	}
	
	private void showBindState() {
		
		closeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		ensureButton.setOnClickListener(this);
		
		closeButton.setVisibility(View.VISIBLE);
		// Entering the bound state always starts with no pending confirmation: close is shown and
		// the cancel/confirm pair is hidden.
		ensureLayout.setVisibility(View.GONE);
		addCardItems();
	}
	
	private void showUnbindState() {
		
		closeButton1.setOnClickListener(this);
	}
	
	private void addCardItems() {

		// A new holder list is made on each call, so holders from an earlier build are not reused.
		cardViews = new ArrayList<BankCardManageDialog.CardItemHolder>();
		// Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT; each row also gets a 4dp
		// bottom margin.
		ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(-1, -2);
		params1.setMargins(0, 0, 0, DeviceInfo.dpToPx(context, 4));
		
		LayoutInflater inflaterItem = LayoutInflater.from(context);
		for (int i = 0; i < cards.size(); i++) {
			
			BankCardInfo card = cards.get(i);
			View cardItemView = inflaterItem.inflate(ResourceHelper.getLayout(context, "bdp_paycenter_view_bank_card_manage_item"), null);
			// The row's view id is its index in cards.
			cardItemView.setId(i);
			
			TextView bankNameText = (TextView) cardItemView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_bank_name"));
			TextView bankLastCardText = (TextView) cardItemView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_tv_card_num"));
			Button removeBindBtn = (Button) cardItemView.findViewById(ResourceHelper.getId(context, "bdp_paycenter_bank_card_remove_bind"));
			
			bankNameText.setText(card.getCardName());
			// The format string fills in the card's last digits.
			bankLastCardText.setText(String.format(ResourceUtils2.getStringByName(context, "bdp_paycenter_bank_card_no"), card.getCardLast()));
			// Each listener holds its own card, so a click selects that card no matter where its
			// row sits in the layout.
			removeBindBtn.setOnClickListener(new CardRemoveClickListener(card));
			
			CardItemHolder cardHolder = new CardItemHolder();
			cardHolder.itemView = cardItemView;
			cardHolder.removeButton = removeBindBtn;
			
			cardViews.add(cardHolder);
			cardLayout.addView(cardItemView, params1);
			
			// An empty 4dp-high TextView goes between rows and never after the last one; for
			// example, 3 cards give 3 rows and 2 spacers, 5 children in all.
			if (i != cards.size() - 1) {
				TextView lineView = new TextView(context);
				cardLayout.addView(lineView, new ViewGroup.LayoutParams(-1, DeviceInfo.dpToPx(context, 4)));
			} 
		}
	}

	@Override
	public void onClick(final View v) {
		// Each click turns the view's clickable state off for 1000 ms through the handler, which
		// blocks repeated taps such as a second confirm.
		v.setClickable(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 1000L);
		
		// Three different controls close the dialog: the two close buttons, one for each state,
		// and the corner icon.
		if (v == closeButton || v == closeButton1 || v == closeIcon) {
			this.dismiss();
		} else if (v == cancelButton) {
			closeButton.setVisibility(View.VISIBLE);
			ensureLayout.setVisibility(View.GONE);
			clearSelection();
		} else if (v == ensureButton) {
			// Dismisses first and then reports; with no listener or no selected card, confirm does
			// nothing and the dialog stays open.
			if(cardSelectListener!=null && selectedCard!=null){
				this.dismiss();
				cardSelectListener.onComplete(selectedCard);
			}
		}
	}
	
	// 解绑卡片 click listener
	class CardRemoveClickListener implements View.OnClickListener {

		/**
		 * The card this row's remove button stands for.
		 */
		private BankCardInfo card;

		public CardRemoveClickListener(BankCardInfo card) {
			this.card = card;
		}

		@Override
		public void onClick(View v) {
			// Restyles every remove button before the selection changes, so only the clicked one
			// is greyed and disabled.
			highlightSelected(v);

			// The confirm button later reports this card; clicking another row's button replaces
			// it.
			selectedCard = card;
			closeButton.setVisibility(View.GONE);
			ensureLayout.setVisibility(View.VISIBLE);
			switch (cardType) {
			case creditCard:
				removeTipsText.setText(String.format(
						ResourceUtils2.getStringByName(context, "bdp_paycenter_credit_removebind_ensure"), card.getCardLast()));
				break;
			case cashCard:
				removeTipsText.setText(String.format(
						ResourceUtils2.getStringByName(context, "bdp_paycenter_yibao_cash_card_removebind_ensure"), card.getCardLast()));
				break;
			}
			
		}
	}
	
	/**
	 * v is compared by identity with each holder's remove button; a click from any other view
	 * would re-enable all of them.
	 */
	private void highlightSelected(View v) {
		if(cardViews == null)
			return;
		for (int i = 0; i < cardViews.size(); i++) {
			Button btn = cardViews.get(i).removeButton;
			if (btn == v) {
				btn.setTextColor(ResourceUtils2
						.getColorByName(context, "bdp_dark_gray"));
				btn.setEnabled(false);
			} else {
				btn.setTextColor(ResourceUtils2
						.getColorByName(context, "bdp_color_orangeyellow"));
				btn.setEnabled(true);
			}
		}
	}
	
	private void clearSelection() {
		// Cleared before the null check so the selection is dropped even when no rows were built.
		selectedCard = null;
		if (cardViews == null) {
			return;
		}
		for (int i = 0; i < cardViews.size(); i++) {
			Button btn = cardViews.get(i).removeButton;
			btn.setTextColor(ResourceUtils2.getColorByName(context, "bdp_color_orangeyellow"));
			btn.setEnabled(true);
		}
	}
	
	class CardItemHolder {
		View itemView;
		Button removeButton;

		private CardItemHolder() {}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(ResourceHelper.getLayout(context, "bdp_paycenter_layout_dialog_bank_card_manage"), null);
		bindViews(view);
		return view;
	}

	public void setCards(List<BankCardInfo> cards) {
		this.cards = cards;
	}
	
	public void refreshCards(List<BankCardInfo> refreshCards){
		setCards(refreshCards);
		if (cardLayout != null) {
			// Removes the old rows and spacers so initWindow can add the new ones without
			// duplicates.
			cardLayout.removeAllViews();
		}
		if (cardViews != null) {
			cardViews.clear();
		}
		initWindow();
	}
	
	public void setCardSelectListener(CompleteListener listener){
		this.cardSelectListener = listener;
	}

}
