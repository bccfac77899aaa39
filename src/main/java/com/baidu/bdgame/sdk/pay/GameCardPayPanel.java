/*
 * Builds the game-card payment screen for one orientation and forwards the user's choices to
 * GameCardPayController. fillContent adds one item per card, fillList and fillFooter look up the
 * views, and onContentBuilt wires the pay button and performs the first bindViews. bindViews is
 * the central refresh: it highlights the selected card, rebuilds the amount chips, shows the card
 * tip, clears the inputs and resets their hints, and updates the titles. The selection lives in
 * selectedCardIndex and selectedAmountIndex, which match the ids of the item views. On an
 * orientation switch, onExitOldScreenOrientation saves the selection and inputs to the controller,
 * and onEnterNewScreenOrientation restores them.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;

import java.util.List;

/**
 * 游戏点卡的默认布局
 *
 */
public class GameCardPayPanel extends PayCenterContentController {
    private GameCardPayController presenter;

    /**
     * 金额提示
     */
    private TextView selectTitleView;
    /**
     * 金额选择提示
     */
    private TextView selectContentView;
    /**
     * 账户余额提示
     */
    private LinearLayout surplusInfoLayout;

    /**
     * 账户余额提示
     */
    private TextView surplusInfoView;
    /**
     * 温馨提示
     */
    private TextView sweetInfoView;
    /**
     * 点卡面额
     */
    private BDPFlowLayout amountFlowLayout;
    /**
     * 点卡序列号
     */
    private EditText cardNumberInput;
    /**
     * 点卡密码
     */
    private EditText cardPasswordInput;
    /**
     * 支付
     */
    private Button payButton;
    /**
     * 点卡布局
     */
    private ViewGroup gameCardListLayout;

    private String[] amountValues;
    private ScrollView listParentScroll;
    private LinearLayout currentItemsLayout;
    private TextView currentItemNameView;

    public GameCardPayPanel(ViewControllerManager manager, GameCardPayController presenter) {
        super(manager, presenter);
        this.presenter = presenter;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResIdUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        // The portrait body layout switches on the number of filtered cards: 9 or more uses the
        // full layout, fewer uses the small-card one.
        if (presenter.getCardCount() >= 9) {
            return ResIdUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card");
        }
        return ResIdUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_smallcard");
    }

    @Override
    protected void fillContent(ViewGroup layout) {
        gameCardListLayout = (ViewGroup) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_layout_game_card_list"));
        addGameCardItems(gameCardListLayout);
    }

    @Override
    protected void fillList(ViewGroup layout) {
        //amount
        amountFlowLayout = (BDPFlowLayout) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));
        //tip
        selectTitleView = (TextView) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_tv_tip_select_title"));
        selectContentView = (TextView) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        surplusInfoLayout = (LinearLayout) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        surplusInfoView = (TextView) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_tv_tip_pay_surplus_info"));
        sweetInfoView = (TextView) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_tv_tip_sweet_info"));
        //input
        cardNumberInput = (EditText) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_et_card_number"));
        cardPasswordInput = (EditText) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_et_card_password"));
        //pay
        payButton = (Button) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_btn_game_card_pay"));
    }

    @Override
    protected void onContentBuilt() {
        //底部，余额显示
        addContentView();
        //request
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                String cardNumber = cardNumberInput.getText().toString().trim();

                String cardPassword = cardPasswordInput.getText().toString().trim();

                // The && short-circuits, so the password is checked only when the card number
                // passes, and at most one error toast appears.
                if (isCardNumberValid(cardNumber) && isCardPasswordValid(cardPassword)) {
                    presenter.pay(selectedCardIndex, selectedAmountIndex, cardNumber, cardPassword);
                }
            }
        });

        //第一次的绑定
        bindViews();
    }

    private void updateTitle() {
        selectTitleView.setText(presenter.getConsumeTip(selectedCardIndex));
        selectContentView.setText(presenter.getAmountText(selectedCardIndex));
    }

    private void addContentView() {
        // The balance-info row is visible only in balance mode.
        if (!presenter.isBalanceMode()) {
            surplusInfoLayout.setVisibility(View.GONE);
            return;
        }
        surplusInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 校验用户点卡序列号是否有效。
     */
    private boolean isCardNumberValid(String cardNumber) {
        // The card's getCardDenominations list is used here as the set of allowed card-number
        // lengths.
        List<Integer> limits = presenter.getCardDenominations(selectedCardIndex);
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(activity, ResIdUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Valid when matchesCode accepts the trimmed length against the card's list. An empty
        // input has already been rejected with the same toast.
        if (ResultCodeUtils.matchesCode(cardNumber.length(), limits)) {
            return true;
        }
        Toast.makeText(activity, ResIdUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 校验用户点卡密码是否有效
     */
    private boolean isCardPasswordValid(String cardPassword) {
        List<Integer> limits = presenter.getCardPassLimits(selectedCardIndex);
        if (TextUtils.isEmpty(cardPassword)) {
            Toast.makeText(activity, ResIdUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Same check as for the card number, using the card's password length list.
        if (ResultCodeUtils.matchesCode(cardPassword.length(), limits)) {
            return true;
        }
        Toast.makeText(activity, ResIdUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    protected void prepareContent() {
        // Picks the default denomination for the current card before the content is built.
        selectedAmountIndex = presenter.getDefaultAmountIndex(selectedCardIndex);
    }

    /**
     * Indexes into the controller's lists; the card index equals the id of the card item view that
     * was tapped.
     */
    private int selectedCardIndex = 0;
    private int selectedAmountIndex = 0;

    protected void addGameCardItems(ViewGroup addView) {
        for (int i = 0; i < presenter.getCardCount(); i++) {
            TextView itemView = (TextView) inflater.inflate(ResIdUtils.getLayoutId(activity, "bdp_paycenter_item_game_card"), null);
            // The id is the card's list index, so the click handler can recover the index from the
            // view.
            itemView.setId(i);
            itemView.setText(presenter.getCardName(i));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedCardIndex = v.getId();
                    // Switching cards resets the amount to that card's default and refreshes the
                    // whole screen, which also clears both inputs.
                    selectedAmountIndex = presenter.getDefaultAmountIndex(selectedCardIndex);
                    bindViews();
                }
            });
            addView.addView(itemView);
        }
    }

    protected String buildContent() {
        return presenter.getCardName(selectedCardIndex);
    }

    protected void bindViews() {
        //cardName;
        for (int i = 0; i < gameCardListLayout.getChildCount(); i++) {
            //convert
            TextView textView = (TextView) gameCardListLayout.getChildAt(i);
            // Padding is read before the background changes and set again afterwards, because
            // setting a background on an Android view can replace its padding with the drawable's
            // padding.
            int paddingBottom = textView.getPaddingBottom();
            int paddingTop = textView.getPaddingTop();
            int paddingRight = textView.getPaddingRight();
            int paddingLeft = textView.getPaddingLeft();
            if (textView.getId() == selectedCardIndex) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(ResIdUtils.getDrawableId(activity, "bdp_paycenter_selector_info"));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
        refreshAmountItems();
        showTipForCard(selectedCardIndex);
        refreshInputHints();
        updateTitle();

        // Hides the keyboard for both inputs only when DeviceInfo reports orientation 0.
        clearContent();
    }

    private void clearContent() {
        if (DeviceInfo.getOrientation(activity) == 0) {
            KeyboardUtils.hideKeyboard(cardNumberInput, activity);
            KeyboardUtils.hideKeyboard(cardPasswordInput, activity);
        }
    }

    /**
     * 刷新所有的支付金额选择.
     */
    private void refreshAmountItems() {
        amountValues = presenter.getAmountLabels(selectedCardIndex);
        // Chips are rebuilt on every bind. A chip whose id equals selectedAmountIndex is selected
        // right after it is added; if the index is -1 or past the end, no chip is selected.
        amountFlowLayout.removeAllViews();
        for (int i = 0; i < amountValues.length; i++) {
            TextView v = (TextView) inflater.inflate(ResIdUtils.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
            v.setId(i);
            v.setText(String.format(ResourceUtils2.getStringByName(activity, "bdp_paycenter_pay_money_unit"), amountValues[i]));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAmountSelected(v);
                }
            });
            amountFlowLayout.addView(v);
            if (i == selectedAmountIndex) {
                //update
                onAmountSelected(v);
            }
        }
    }

    private void showTipForCard(int cardIndex) {
        String title = ResourceUtils2.getStringByName(activity, "bdp_paycenter_tip_card_info_title");
        String tipForCard = title + presenter.getCardDesc(cardIndex);
        // Only the title part, characters 0 to title.length(), gets the highlight color.
        ToastUtils.setColorSpan(sweetInfoView, tipForCard, ResourceUtils2.getColorByName(activity, "bdp_color_ff3300"), 0, title.length());
    }

    private void refreshInputHints() {
        refreshCardNumberHint();
        refreshPasswordHint();
    }

    private void refreshCardNumberHint() {
        // Clearing the text here means any refresh wipes the entries, which is why restoring after
        // an orientation change sets the text after bindViews.
        cardNumberInput.setText("");
        List<Integer> limits = presenter.getCardDenominations(selectedCardIndex);
        StringBuffer hintBuilder = new StringBuffer(ResourceUtils2.getStringByName(activity, "bdp_paycenter_pay_card_number_limit"));
        // The explicit length is added to the hint only when the card allows exactly one length.
        if (isSingleLimit(limits)) {
            String string = String.format(ResourceUtils2.getStringByName(activity, "bdp_paycenter_tip_card_number"), limits.get(0));
            hintBuilder.append("(" + string + ")");
        }
        cardNumberInput.setHint(hintBuilder);
        cardNumberInput.setHintTextColor(ResourceUtils2.getColorByName(activity, "bdp_color_text_hint"));
    }

    private void refreshPasswordHint() {
        cardPasswordInput.setText("");
        List<Integer> limits = presenter.getCardPassLimits(selectedCardIndex);
        StringBuffer hintBuilder = new StringBuffer(ResourceUtils2.getStringByName(activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (isSingleLimit(limits)) {
            String format = String.format(ResourceUtils2.getStringByName(activity, "bdp_paycenter_tip_card_pass"), limits.get(0));
            hintBuilder.append("(" + format + ")");
        }
        cardPasswordInput.setHint(hintBuilder);
        cardPasswordInput.setHintTextColor(ResourceUtils2.getColorByName(activity, "bdp_color_text_hint"));
    }

    private boolean isSingleLimit(List<Integer> limits) {
        return limits != null && limits.size() == 1;
    }

    private void onAmountSelected(View v) {
        // Records the tapped chip's id as the selected amount index and marks it selected in the
        // flow layout.
        selectedAmountIndex = v.getId();
        amountFlowLayout.setSelectedView(v);
        //set the effect
        String tip;
        // The tip depends on whether the chip's face value reaches the controller's minAmount.
        if (presenter.isAmountEnough(selectedCardIndex, v.getId())) {
            tip = ResourceUtils2.getStringByName(activity, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            tip = ResourceUtils2.getStringByName(activity, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        // Colors characters from index 1 up to one before the end of the tip.
        ToastUtils.setColorSpanExclusive(surplusInfoView, tip, ResourceUtils2.getColorByName(activity, "bdp_color_666666"), 1, tip.length() - 1);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // Restores only when the content exists and a state was saved. bindViews runs first
        // because it clears both inputs, and the saved text is set afterwards.
        if (isContentBuilt() && presenter.getSavedState() != null) {
            ResponseInfo info = presenter.getSavedState();
            //update with saved state.
            selectedCardIndex = info.errorCode;
            selectedAmountIndex = info.status;

            bindViews();
            //update the edit text state.
            cardNumberInput.setText(info.message);
            cardPasswordInput.setText(info.detail);
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        //save the state for the edit text.
        ResponseInfo info = new ResponseInfo();
        info.message = cardNumberInput.getText().toString();
        info.detail = cardPasswordInput.getText().toString();
        info.errorCode = selectedCardIndex;
        info.status = selectedAmountIndex;
        presenter.setSavedState(info);
    }

    private void updateCurrentItemVisibility(boolean showCurrentItem) {
        // The footer views are looked up only in portrait, and this method is called only from the
        // listener registered there.
        currentItemNameView.setText(buildContent());
        listParentScroll.setVisibility(showCurrentItem ? View.GONE : View.VISIBLE);
        currentItemsLayout.setVisibility(showCurrentItem ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void fillFooter(ViewGroup layout) {
        // Only portrait looks up the footer views and registers the listener, so in input mode the
        // card list is swapped for a one-line view of the current card's name.
        if (!isLandscape()) {
            listParentScroll = (ScrollView) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_layout_list_parent_sc"));
            currentItemsLayout = (LinearLayout) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_layout_curr_items"));
            currentItemNameView = (TextView) layout.findViewById(ResIdUtils.getViewId(activity, "bdp_paycenter_tv_curr_item_name"));

            setInputModeListener(new ScreenSizeObRelativeLayout.OnInputModeChangeListener() {
                @Override
                public void onInputModeChanged(boolean inputMode) {
                    updateCurrentItemVisibility(inputMode);
                }
            });
        }
    }
}
