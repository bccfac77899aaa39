package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.bdgame.sdk.pay.BankCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the user's bound cards, one row per card (card name and last digits); tapping a row
 * selects it.
 */
public class BankCardChooseLayout extends LinearLayout {

    private List<BankCardInfo> cards = new ArrayList<BankCardInfo>();
    private int selectedIndex = -1;

    public BankCardChooseLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BankCardChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows; the first card is selected, or none when the list is empty.
     */
    public void setCards(List<BankCardInfo> cardList) {
        removeAllViews();
        cards = cardList == null ? new ArrayList<BankCardInfo>() : cardList;
        for (int i = 0; i < cards.size(); i++) {
            BankCardInfo card = cards.get(i);
            TextView row = new TextView(getContext());
            row.setText(card.getCardName() + " (" + card.getCardLast() + ")");
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(indexOfChild(v));
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setSelectedIndex(cards.isEmpty() ? -1 : 0);
    }

    /**
     * An index outside the cards clears the selection.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = (index >= 0 && index < cards.size()) ? index : -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The selected card, or null when none is selected.
     */
    public BankCardInfo getSelectedCard() {
        return selectedIndex < 0 ? null : cards.get(selectedIndex);
    }
}
