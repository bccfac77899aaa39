/*
 * Shows the credit-card choice page of a pay flow and forwards each user action to the
 * CreditCardPayScreen it was built with. Views are looked up in fillContent, fillList and
 * fillFooter, and listeners are set in onContentBuilt and fillFooter. The screen owns the card
 * list, amounts and selected index. This controller reads them when filling views and reloads the
 * list when the screen raises REQUEST_CARDS_CHANGED. It also hands the selected index back and
 * forth around an orientation switch so the choice survives it.
 */
package com.baidu.bdgame.sdk.pay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;

public class CreditCardChooseViewController extends PayCenterContentController {

	// 页面
	private CreditCardPayScreen payScreen;

	// 信用卡 选中布局
	private BankCardChooseLayout cardChooseLayout;
	// 其他银行卡
	private RelativeLayout otherCardLayout;
	// 支付按钮
	private Button payButton;
	// 支持银行卡信息按钮
	private Button supportBankButton;

	private TextView payMoneyText;

	private Button cardManageButton;

    private TextView outMoneyTipLand;

    /**
     * Set by the screen, 1 for the landscape instance and 0 for the portrait one, and passed on to
     * the bank support dialog through showUpperLimitDialog.
     */
    private int requestCode;

	private Button cardManageLandButton;

	public CreditCardChooseViewController(ViewControllerManager roomViewMgr, CreditCardPayScreen viewCtrl) {
		super(roomViewMgr, viewCtrl);
		payScreen = viewCtrl;
		setContentLayoutId(ResourceUtils.e(activity, "bdp_paycenter_paycontent_credit_choose"));
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	protected void onContentBuilt() {

		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				payScreen.showUpperLimitDialog(requestCode);
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// With nothing selected the tap does nothing; otherwise the card goes to the
				// screen, which hands it to its selection listener.
				BankCardInfo card = cardChooseLayout.getSelectedCard();
				if (card == null) {
					return;
				}
				payScreen.selectCard(card);
			}
		});

		otherCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// Tapping the other-card row counts as cancelling: the screen reports onError to
				// its selection listener.
				payScreen.onCancelSelection();
			}
		});
	}

	/**
	 * Formats the screen's clamped minimum amount for the landscape tip text built in fillFooter.
	 */
	protected String buildContent() {
		return AmountUtils.formatCentDisplay(payScreen.getMinAmount());
	}

    @Override
    protected void prepareContent() {

    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.e(activity, "bdp_paycenter_pay_body_landscape");
    }
	
	/**
	 * Both card-manage buttons wired in fillFooter call this; it opens the screen's card-manage
	 * dialog, reusing the one already built if it exists.
	 */
	protected void bindViews() {
		payScreen.showCardManageDialog();
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.e(activity, "bdp_paycenter_pay_body");
    }

    @Override
	protected void fillContent(ViewGroup pageView) {
		supportBankButton = (Button) pageView.findViewById(ResourceUtils.a(activity, "btn_support_bank"));
	}

	@Override
	protected void fillList(ViewGroup pageView) {
		payMoneyText = (TextView) pageView.findViewById(ResourceUtils.a(activity, "txt_pay_money"));
		cardChooseLayout = (BankCardChooseLayout) pageView.findViewById(ResourceUtils.a(activity, "cccl_choose"));
		payButton = (Button) pageView.findViewById(ResourceUtils.a(activity, "btn_pay"));
		otherCardLayout = (RelativeLayout) pageView.findViewById(ResourceUtils.a(activity, "txt_other_card"));

		// The screen's amount, formatted by AmountUtils, is inserted into a format string
		// resource.
		payMoneyText.setText(activity.getString(ResourceUtils.b(activity, "bdp_paycenter_credit_pay_money"),
				payScreen.getAmountText()));
		// Cards are read once here; later changes arrive through onPartOperation.
		cardChooseLayout.setCards(payScreen.getCards());
	}

	@Override
	protected void onPartOperation(int request) {
		super.onPartOperation(request);
		// Matches the code CreditCardPayScreen passes to onPartOperation after a resume with cards
		// or a successful bind, so the list is reloaded in place without rebuilding the page.
		if (request == CreditCardPayScreen.REQUEST_CARDS_CHANGED) {
			cardChooseLayout.setCards(payScreen.getCards());
		}
	}

	@Override
	protected void onPartOperationUnCurrShowViewCtrl(int operation) {
		super.onPartOperationUnCurrShowViewCtrl(operation);
	}

	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Restores the choice that the other orientation's controller saved in
		// onExitOldScreenOrientation; initHandler just returns the screen's stored index.
		cardChooseLayout.setSelectedIndex(payScreen.initHandler());
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		// Saved on the shared screen because landscape and portrait use separate controller
		// instances.
		payScreen.setSelectedIndex(cardChooseLayout.getSelectedIndex());
	}

	@Override
	protected void fillFooter(ViewGroup pageView) {

		// In landscape the content-area card-manage button is made invisible, keeping its space,
		// and a landscape-only button opens the dialog instead; the tip text is filled and then
		// hidden.
		if (isLandscape()) {
            outMoneyTipLand = (TextView) pageView.findViewById(ResourceUtils.a(activity,
                    "txt_layout_land_out_money_tip"));
            cardManageLandButton = (Button) pageView.findViewById(ResourceUtils.a(activity,
                    "btn_layout_land_card_manage"));
            cardManageButton = (Button) pageView.findViewById(ResourceUtils.a(activity,
                    "btn_content_card_manage"));
            outMoneyTipLand.setText(activity.getString(ResourceUtils.b(activity, "bdp_paycenter_pay_big_tips"),
                    buildContent()));
            outMoneyTipLand.setVisibility(View.GONE);
            cardManageButton.setVisibility(View.INVISIBLE);

            cardManageLandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindViews();
                }
            });
        } else {
            // Portrait wires the content-area button directly.
            cardManageButton = (Button) pageView.findViewById(ResourceUtils.a(activity,
                    "btn_content_card_manage"));
            cardManageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindViews();
                }
            });
        }
	}

}
