/*
 * Runs a card recharge. startPay builds a CardPayScreen, configures it from payConfig and shows
 * it. When the user pays, the listener passes the channel, amount and card details to submitCard,
 * which fills payConfig and starts the request through SdkApi.startPagedTask. The request callback
 * closes the loading view and maps the result code to a success or fail result, or to a
 * network-error tip.
 */
package com.baidu.bdgame.sdk.pay;

public class CardPayFlow extends AbstractPayListController {
    private CardPayScreen cardScreen;
    private CardRechargeResult payResult;

    @Override
    public void startPay() {
        cardScreen = new CardPayScreen(viewManager);
        StatReporter.report(cardScreen.getContext(), LogTag.newTag(22));
        showCardPage();
    }

    private void showCardPage() {
        cardScreen.setListener(new CardPayListener() {
            @Override
            public void onCardPay(PayProduct<CardPayChannel> payChannel, long moneyCent,
                                  String cardNumber, String cardPwd) {
                Logger.verboseFor(getClass(), "payChannel name :" + payChannel.getDescription() + ",money cent :" + moneyCent);
                StatReporter.report(cardScreen.getContext(), LogTag.newTag(23));
                submitCard(payChannel, cardNumber, cardPwd, moneyCent);
            }
        });
        // With a fixed order amount, the threshold is startTime when isUseStartTime() holds and
        // otherwise the order total; without a fixed amount it is 0.
        cardScreen.setCardMode(payConfig.hasAmount());
        if (payConfig.hasAmount()) {
            if (isUseStartTime()) {
                cardScreen.setThreshold(startTime);
            } else {
                cardScreen.setThreshold(payConfig.getTotalPriceCent());
            }
        } else {
            cardScreen.setThreshold(0);
        }
        // init must come after setThreshold, because it filters channels and amounts against the
        // threshold in place at that moment.
        cardScreen.init(channelSet, payConfig);
        viewManager.showNext(cardScreen, null);
    }

    private void submitCard(final PayProduct<CardPayChannel> ppc, String num, String pwd, long cent) {
        // Without a fixed amount, the chosen card value becomes the order total.
        if (!payConfig.hasAmount()) {
            payConfig.setTotalPriceCent(cent);
        }
        channel = ppc;
        payConfig.setPaidCent(cent);
        cardScreen.showPayLoading();
        ToastUtils.logOrder(this.getClass(), payConfig);
        // A false return is handled below by closing the loading view and showing a
        // request-failure tip.
        boolean started = SdkApi.startPagedTask(cardScreen.getContext(), ppc,
                extraListener, tracker, listener, payConfig,
                num, pwd,
                new ResultCallback4<CardRechargeResult>() {
                    @Override
                    public void onResult(int code, String msg, CardRechargeResult data) {
                        cardScreen.hideLoading();
                        // Code 0 is success. Codes accepted by ResultCodeUtils.isNotErrorCode
                        // report a failed payment, and any other code only shows a network-error
                        // tip. payResult is set only on success, so the fail branch uses an
                        // earlier result's serial, or "" when there is none.
                        if (code == 0) {
                            payResult = data;
                            startRequest(PayResultType.success, msg, payResult == null ? "" : payResult.getCashOrderSerial());
                        } else if (ResultCodeUtils.isNotErrorCode(code)) {
                            startRequest(PayResultType.fail, msg, payResult == null ? "" : payResult.getCashOrderSerial());
                        } else {
                            ToastUtils.showNetworkErrorTip(cardScreen.getContext());
                        }
                    }
                });
        if (!started) {
            cardScreen.hideLoading();
            ToastUtils.showRequestFailTip(cardScreen.getContext());
        }
    }
}
