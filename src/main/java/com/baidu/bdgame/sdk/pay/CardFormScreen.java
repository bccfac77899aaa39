/*
 * Builds the card-recharge form on top of a CardPayScreen. The form holds a row of channel
 * buttons, a flow of amount buttons for the chosen channel, card number and password fields, and
 * tip and balance texts. The current selection is kept in two indexes, selectedChannel and
 * selectedAmount, which are also the ids given to the channel and amount views. Clicking a channel
 * resets the amount and rebuilds everything through buildContent. Clicking pay checks both fields
 * against the channel's allowed lengths and hands the trimmed values to CardPayScreen.submitCard.
 * Across an orientation change, the selection and typed text are saved on the shared screen and
 * restored by the next form.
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;

import java.util.List;

public class CardFormScreen extends PayCenterContentController {
    private CardPayScreen screen;
    private TextView titleView2;
    private TextView contentView;
    private TextView surplusText, tipView;
    private Button payButton;
    private BDPFlowLayout amountLayout;
    private EditText cardNumberInput;
    private EditText passwordInput;
    private LinearLayout surplusLayout;
    private ViewGroup channelList;

    public CardFormScreen(ViewControllerManager vcm, CardPayScreen screen) {
        super(vcm, screen);
        this.screen = screen;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getResId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getResId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void fillContent(ViewGroup root) {
        // The container is kept in a field because buildContent walks its children to restyle the
        // selected channel.
        channelList = (ViewGroup) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_layout_game_card_list"));

        populateChannels(channelList);
    }

    @Override
    protected void fillList(ViewGroup root) {
        // onContentBuilt, buildContent and the click handlers all use these views, so they must be
        // found before the content is built.
        amountLayout = (BDPFlowLayout) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_layout_line_feed_panel"));
        titleView2 = (TextView) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_tip_select_title"));
        contentView = (TextView) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_tip_select_content"));
        surplusLayout = (LinearLayout) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        surplusText = (TextView) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_tip_pay_surplus_info"));
        tipView = (TextView) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_tip_sweet_info"));
        cardNumberInput = (EditText) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_et_card_number"));
        passwordInput = (EditText) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_et_card_password"));
        payButton = (Button) root.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_btn_game_card_pay"));
    }

    @Override
    protected void fillFooter(ViewGroup root) {

    }

    @Override
    protected void onContentBuilt() {
        // Whether the surplus layout shows depends only on card mode, so it is set once here
        // rather than on every rebuild.
        addContentView();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableClickBriefly(v);
                bindViews();
            }
        });

        // The first build draws the channel highlight and the amounts for selectedChannel, and
        // preselects selectedAmount.
        buildContent();
    }

    private void bindViews() {
        // Both values are trimmed, so surrounding spaces neither count toward the length check nor
        // reach submitCard.
        String number = cardNumberInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // The && short-circuits: a bad card number shows its toast and the password is not
        // checked, so only one error toast appears per click.
        if (isValidCardNumber(number) && isValidPassword(password)) {
            screen.submitCard(selectedChannel, selectedAmount, number, password);
        }
    }

    private void updateTitle() {
        titleView2.setText(screen.getTipText(selectedChannel));
        contentView.setText(screen.getTotalText(selectedChannel));
    }

    private void addContentView() {
        if (!screen.initHandler()) {
            surplusLayout.setVisibility(View.GONE);
        } else {
            surplusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty number and a length that ResultCodeUtils.matchesCode rejects against the selected
     * channel's lengths show the same toast; true is returned only when both checks pass.
     */
    private boolean isValidCardNumber(String number) {
        List<Integer> lengths = screen.getNumberLengths(selectedChannel);
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!ResultCodeUtils.matchesCode(number.length(), lengths)) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rules as isValidCardNumber, using the channel's password lengths and the password error
     * string.
     */
    private boolean isValidPassword(String password) {
        List<Integer> lengths = screen.getPasswordLengths(selectedChannel);
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!ResultCodeUtils.matchesCode(password.length(), lengths)) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void prepareContent() {
        // Picks the default amount for whichever channel is selected, which starts at 0.
        selectedAmount = screen.findAmountIndex(selectedChannel);
    }

    /**
     * Indexes into CardPayScreen's filtered channel list and into that channel's amount list; they
     * also equal the view ids of the matching buttons.
     */
    private int selectedChannel = 0;
    private int selectedAmount = 0;

    protected void populateChannels(ViewGroup root) {
        for (int i = 0; i < screen.getChannelCount(); i++) {
            TextView tv = (TextView) inflater.inflate(ResourceUtils.getResId(activity,
                    "bdp_paycenter_item_game_card"), null);
            // The loop index becomes the view id, which the click handler reads back as the
            // channel index and buildContent compares with selectedChannel.
            tv.setId(i);
            tv.setText(screen.getChannelName(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedChannel = v.getId();
                    // Amount indexes differ per channel, so the old amount choice is replaced by
                    // the new channel's default before rebuilding; the rebuild also clears both
                    // inputs.
                    selectedAmount = screen.findAmountIndex(selectedChannel);
                    buildContent();
                }
            });
            root.addView(tv);
        }
    }

    protected void buildContent() {
        for (int i = 0; i < channelList.getChildCount(); i++) {
            TextView tv = (TextView) channelList.getChildAt(i);
            // Padding is read before the background changes because setting a background drawable
            // can replace a view's padding; restoring it keeps selected and unselected items the
            // same size.
            int bottom = tv.getPaddingBottom();
            int top = tv.getPaddingTop();
            int right = tv.getPaddingRight();
            int left = tv.getPaddingLeft();
            if (tv.getId() == selectedChannel) {
                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(ResourceUtils.getDrawableId(activity,
                        "bdp_paycenter_selector_info"));
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(left, top, right, bottom);
            } else {
                tv.setTextColor(Color.BLACK);
                // Color 0 is fully transparent, which removes the selected-item background.
                tv.setBackgroundColor(0);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(left, top, right, bottom);
            }
        }

        // Amounts are rebuilt first, which also refreshes the balance text for selectedAmount. The
        // tip, the cleared inputs with their length hints, the title texts and keyboard hiding
        // follow.
        populateAmounts();
        updateTipText(selectedChannel);
        resetInputs();
        updateTitle();
        clearContent();
    }

    private void clearContent() {
        // The keyboard is hidden only when DeviceInfo.getOrientation returns 0.
        if (DeviceInfo.getOrientation(activity) == 0) {
            KeyboardUtils.hideKeyboard(cardNumberInput, activity);
            KeyboardUtils.hideKeyboard(passwordInput, activity);
        }
    }

    private String[] amountOptions;

    private void populateAmounts() {
        amountOptions = screen.getAmountStrings(selectedChannel);
        // Old amount buttons are removed so that switching channels does not append to the
        // previous set.
        amountLayout.removeAllViews();
        for (int i = 0; i < amountOptions.length; i++) {
            TextView view = (TextView) inflater.inflate(ResourceUtils.getResId(activity,
                    "bdp_paycenter_item_game_amount"), null);
            // As with channels, the id is the amount index, which onAmountSelected reads back.
            view.setId(i);
            view.setText(String.format(ResourceUtils2
                            .getStringByName(activity, "bdp_paycenter_pay_money_unit"),
                    amountOptions[i]));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAmountSelected(v);
                }
            });
            amountLayout.addView(view);
            // Only the button whose index equals selectedAmount is preselected; a selectedAmount
            // outside 0 to length - 1 leaves no button selected.
            if (i == selectedAmount) {
                onAmountSelected(view);
            }
        }
    }

    private void updateTipText(int item) {
        // Only the first tip.length() characters, the title prefix, get the highlight color; the
        // channel remark after it keeps the default color.
        String tip = ResourceUtils2
                .getStringByName(activity, "bdp_paycenter_tip_card_info_title");
        String desc = tip + screen.getChannelDesc(item);
        ToastUtils.setColorSpan(tipView, desc,
                ResourceUtils2.getColorByName(activity, "bdp_color_ff3300"),
                0, tip.length());
    }

    private void resetInputs() {
        resetCardNumberInput();
        resetPasswordInput();
    }

    private void resetCardNumberInput() {
        // The hint is the base limit text, plus a bracketed tip formatted with the length when the
        // channel allows exactly one length. For example, lengths [17] add a tip built from 17,
        // while zero, several or null lengths leave the base text alone.
        cardNumberInput.setText("");
        List<Integer> lengths = screen.getNumberLengths(selectedChannel);
        StringBuffer sb = new StringBuffer(ResourceUtils2
                .getStringByName(activity, "bdp_paycenter_pay_card_number_limit"));
        if (hasSingleLength(lengths)) {
            String tip = String.format(ResourceUtils2
                            .getStringByName(activity, "bdp_paycenter_tip_card_number"),
                    lengths.get(0));
            sb.append("(" + tip + ")");
        }
        cardNumberInput.setHint(sb);
        cardNumberInput.setHintTextColor(ResourceUtils2
                .getColorByName(activity, "bdp_color_text_hint"));
    }

    private void resetPasswordInput() {
        // Same hint rule as the card number, using the password lengths and password strings.
        passwordInput.setText("");
        List<Integer> lengths = screen.getPasswordLengths(selectedChannel);
        StringBuffer sb = new StringBuffer(ResourceUtils2
                .getStringByName(activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleLength(lengths)) {
            String tip = String.format(ResourceUtils2
                            .getStringByName(activity, "bdp_paycenter_tip_card_pass"),
                    lengths.get(0));
            sb.append("(" + tip + ")");
        }
        passwordInput.setHint(sb);
        passwordInput.setHintTextColor(ResourceUtils2
                .getColorByName(activity, "bdp_color_text_hint"));
    }

    private boolean hasSingleLength(List<Integer> lengths) {
        return lengths != null && lengths.size() == 1;
    }

    private void onAmountSelected(View v) {
        // The index is stored so a later pay click submits this amount.
        selectedAmount = v.getId();
        amountLayout.setSelectedView(v);
        String surplus = "";
        // Chooses between two balance messages by whether this amount reaches the screen's
        // threshold.
        if (screen.isAmountEnough(selectedChannel, v.getId())) {
            surplus = ResourceUtils2
                    .getStringByName(activity, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            surplus = ResourceUtils2
                    .getStringByName(activity, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        // The color span covers index 1 up to length - 1, leaving the first and last characters
        // uncolored.
        ToastUtils.setColorSpanExclusive(surplusText, surplus,
                ResourceUtils2.getColorByName(activity, "bdp_color_666666"), 1, surplus.length() - 1);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // There is nothing to restore before the content exists or before any state has been
        // saved.
        if (!isContentBuilt() || screen.getSavedState() == null) return;
        ResponseInfo ri = screen.getSavedState();
        // ResponseInfo is reused as a holder: errorCode carries the channel index, status the
        // amount index, message the card number and detail the password.
        selectedChannel = ri.errorCode;
        selectedAmount = ri.status;
        // The indexes are set first so the rebuild highlights and preselects them. The saved text
        // is written back only after the rebuild, because buildContent clears both inputs.
        buildContent();
        cardNumberInput.setText(ri.message);
        passwordInput.setText(ri.detail);
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        ResponseInfo ri = new ResponseInfo();
        ri.message = cardNumberInput.getText().toString();
        ri.detail = passwordInput.getText().toString();
        ri.errorCode = selectedChannel;
        ri.status = selectedAmount;
        // Both orientation forms are built around the same CardPayScreen, so state stored here is
        // readable by the next form.
        screen.setSavedState(ri);
    }
}
