/*
 * Static entry points for account, order, balance, card and payment requests. Nearly every method
 * first reads the current account from LoginManager. With no account or a guest account it returns
 * false, sends nothing and never calls back. Otherwise it builds a request object, fills in user
 * id or order and payment details, hands the request to the shared HttpClient with the callback,
 * and returns true. Only requestStringResult and requestItemList skip that check and go through
 * ChannelInfoFetcher. A true return means only that the request was handed to HttpClient, not that
 * it succeeded.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;

import java.util.List;

/**
 * 游戏通用API的接口类。
 * 所有的请求都需要用户登录帐号后进行，调用此类的方法之前
 * 请保证用户已经调用登录接口成功返回。
 */

public class SdkApi {

    /**
     * These are compile-time constants, so other classes that read them get the value inlined and
     * must be recompiled to see a change. Both hold the same value.
     */
    public static final int VERSION_CODE = 360101;
    public static final int BUILD_CODE = 360101;

    /** 注意不提供默认的构造函数 */
    private SdkApi() {
    }

    /**
     * 获取当前用户会话<br>
     *
     * @return 若未登录则返回null
     */
    public static UserInfo getSession(Context context) {
        // Guest accounts are treated like no login: both cases return null. Only a full account is
        // turned into a UserInfo.
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return null;
        }
        if (account.isGuest()) {
            return null;
        }
        return UserInfo.fromAccountInfo(account);
    }

    public static void requestStringResult(Context context, int type, ResultCallback<String> callback) {
        // There is no login check here. A new ChannelInfoFetcher is created per call and always
        // started. It receives the application context rather than the caller's context, and the
        // callback wrapped by CallbackUtil.
        new ChannelInfoFetcher().fetchPayPassword(context.getApplicationContext(), type, CallbackUtil.wrap(callback));
    }

    public static void requestItemList(Context context, ResultCallback<List<LabelValue>> callback) {
        // Same pattern as requestStringResult, but it runs fetchAnnouncements and delivers a list
        // of LabelValue.
        new ChannelInfoFetcher().fetchAnnouncements(context.getApplicationContext(), CallbackUtil.wrap(callback));
    }



    /**
     * @return 已登录则返回true开始执行请求，否则返回false不执行回调
     */

    public static boolean requestOrderInfo(Context context, ResultCallback<ActionResult> callback) {

        // The account is checked for null before isGuest is called, so a logged-out state returns
        // false instead of throwing.
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The user id is read again from LoginManager rather than taken from the account object
        // checked above.
        ActionInfoTask request = ActionInfoTask.createActionInfo(
                context, LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same guard as requestOrderInfo; builds the activity-list request from the current user id.
     */
    public static boolean requestPayInfo(Context context, ResultCallback<ActivityListResult> callback) {

        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        ActivityListTask request = ActivityListTask.createActivityList(
                context, LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Sends a BalanceTask built by createOriginal. HttpClient delivers an untyped Object, which
     * the inner callback casts to PaymentInfo before passing it on.
     */
    public static boolean requestAccountInfo(Context context, ResultCallback4<PaymentInfo> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BalanceTask request = BalanceTask.createOriginal(
                context, LoginManager.getInstance().getUserId());
        // An anonymous ResultCallback<Object> adapts the untyped result to the caller's typed
        // ResultCallback4. It wraps the caller's callback through CallbackUtil again on each
        // result.
        HttpClient.getInstance().send(request, new ResultCallback<Object>() {
            @Override
            public void onResult(int statusCode, String message, Object result) {
                // A null result casts to null without error. A result of any other type throws
                // ClassCastException here, inside HttpClient's callback, before the caller's code
                // sees it.
                CallbackUtil.wrap(callback).onResult(statusCode, message, (PaymentInfo) result);
            }
        });
        return true;
    }

    /**
     * Sends the request built by PayPasswordTask.createPayPasswordSet from the current user id and
     * cardNo. Unlike the two methods below, its callback is a ResultCallback4.
     */
    public static boolean bindAccount(Context context, String cardNo, ResultCallback4<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayPasswordTask request = PayPasswordTask.createPayPasswordSet(context,
                LoginManager.getInstance().getUserId(), cardNo);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape as bindAccount, but the request comes from createPayPasswordCheck.
     */
    public static boolean unbindAccount(Context context, String cardNo, ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayPasswordTask request = PayPasswordTask.createPayPasswordCheck(context,
                LoginManager.getInstance().getUserId(), cardNo);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape again, with the request from createPayPasswordReset. These three methods differ
     * only in that factory and in the callback type.
     */
    public static boolean verifyAccount(Context context, String cardNo, ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayPasswordTask request = PayPasswordTask.createPayPasswordReset(context,
                LoginManager.getInstance().getUserId(), cardNo);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Like requestAccountInfo, but the BalanceTask comes from createKudian and the result is cast
     * to PayOrder2.
     */
    public static boolean requestUserProfile(Context context, ResultCallback<PayOrder2> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BalanceTask request = BalanceTask.createKudian(context,
                LoginManager.getInstance().getUserId());
        // Same adapter as requestAccountInfo: the Object result is cast before the wrapped
        // callback sees it, so a wrong type fails inside this callback.
        HttpClient.getInstance().send(request, new ResultCallback<Object>() {
            @Override
            public void onResult(int statusCode, String message, Object result) {


                CallbackUtil.wrap(callback).onResult(statusCode, message, (PayOrder2) result);
            }
        });
        return true;
    }

    /**
     * Third BalanceTask variant: createCash, with the result cast to MoneyInfo. A non-null result
     * of another type throws ClassCastException in the callback.
     */
    public static boolean requestBalance(Context context, ResultCallback<MoneyInfo> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BalanceTask request = BalanceTask.createCash(context,
                LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, new ResultCallback<Object>() {
            @Override
            public void onResult(int statusCode, String message, Object result) {
                CallbackUtil.wrap(callback).onResult(statusCode, message, (MoneyInfo) result);
            }
        });
        return true;
    }

    /**
     * The caller's order object is changed in place before any request exists, so the change stays
     * even if sending later fails. A null order throws NullPointerException here, after the login
     * guard has passed.
     */
    public static boolean submitRecordA(Context context, PayProduct<?> product, PayOrder3 order,
                               LabelValue2 item, ActionBundle actionBundle,
                               ResultCallback<CashPayResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        // The paid amount is set to the full total before newDirectPay creates the request from
        // the order. For example, a total of 1999 cents gives paidCent 1999.
        order.setPaidCent(order.getTotalPriceCent());
        CashPayRequest request = CashPayRequest.newDirectPay(context, product, order);
        // Action info and callback info are attached after creation and before send, so the
        // request carries them when HttpClient receives it.
        request.setActionInfo(actionBundle);
        request.setCallbackInfo(item);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));

        return true;
    }

    /**
     * Unlike submitRecordA, C and D, this leaves the order's paid amount untouched. The
     * account-pay request is built from whatever paidCent the caller set: a total of 1999 with
     * paidCent 500 stays at 500.
     */
    public static boolean submitRecordB(Context context, PayProduct<?> product, PayOrder3 order,
                               LabelValue2 item, ActionBundle actionBundle,
                               ResultCallback<CashPayResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashPayRequest request = CashPayRequest.newAccountPay(context, product, order);
        request.setActionInfo(actionBundle);
        request.setCallbackInfo(item);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same steps as submitRecordA, with the request from newCardPay.
     */
    public static boolean submitRecordC(Context context, PayProduct<?> product, PayOrder3 order,
                               LabelValue2 item, ActionBundle actionBundle,
                               ResultCallback<CashPayResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        order.setPaidCent(order.getTotalPriceCent());
        CashPayRequest request = CashPayRequest.newCardPay(context, product, order);
        request.setActionInfo(actionBundle);
        request.setCallbackInfo(item);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same steps as submitRecordA, with the request from newBalancePay.
     */
    public static boolean submitRecordD(Context context, PayProduct<?> product, PayOrder3 order,
                               LabelValue2 item, ActionBundle actionBundle,
                               ResultCallback<CashPayResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        order.setPaidCent(order.getTotalPriceCent());
        CashPayRequest request = CashPayRequest.newBalancePay(context, product, order);
        request.setActionInfo(actionBundle);
        request.setCallbackInfo(item);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * The startTask methods share one shape: guard, create a request from product and order,
     * attach action info, callback info and the ApiVersion, then send. Only the request class and
     * the result type differ. Here the request is a PayParamRequest that delivers PayParams.
     * Product and order are not null-checked here; they go to the factory as given.
     */
    public static boolean startTaskA(Context context, PayProduct<?> product, ApiVersion apiVersion,
                            LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
                            ResultCallback<PayParams> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayParamRequest request = PayParamRequest.create(context, product,order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        // The ApiVersion is stored through setMergePayment; a null apiVersion is passed along
        // unchanged.
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape as startTaskA with a CashOrderRequest; the result arrives as CashOrderResult.
     */
    public static boolean startTaskB(Context context, PayProduct<?> product, ApiVersion apiVersion, LabelValue2 feature,
                            ActionBundle bundle, PayOrder3 order, ResultCallback<CashOrderResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashOrderRequest request = CashOrderRequest.create(context, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape with a PayOrderRequest; the result arrives as PayResult2.
     */
    public static boolean startTaskC(Context context, PayProduct<?> product, ApiVersion apiVersion, LabelValue2 feature,
                            ActionBundle bundle, PayOrder3 order, ResultCallback<PayResult2> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayOrderRequest request = PayOrderRequest.create(context, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape with a CashPayJumpRequest; the result arrives as JumpUrlResult.
     */
    public static boolean startTaskD(Context context, PayProduct<?> product, ApiVersion apiVersion,
                            LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
                            ResultCallback<JumpUrlResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashPayJumpRequest request = CashPayJumpRequest.create(context, product,order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape with a CashJumpTask built by createCashJump; the result arrives as
     * CashJumpResult.
     */
    public static boolean startTaskE(Context context, PayProduct<?> product, ApiVersion apiVersion,
                            LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
                            ResultCallback<CashJumpResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashJumpTask request = CashJumpTask.createCashJump(context, product,order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape, plus a card number and password on a PwdCardRechargeRequest. The
     * PayProduct<CardPayChannel> parameter means only products of that type argument compile here,
     * and the callback is a ResultCallback4.
     */
    public static boolean startPagedTask(Context context, PayProduct<CardPayChannel> product, ApiVersion apiVersion,
                                  LabelValue2 feature, ActionBundle bundle, PayOrder3 order, String cardNo, String cardPwd,
                                  ResultCallback4<CardRechargeResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PwdCardRechargeRequest request = PwdCardRechargeRequest.create(context, product, order);
        // Card number and password are set after creation and before send. Both go onto the
        // request as given, with no null or empty check here.
        request.setCardNo(cardNo);
        request.setCardPwd(cardPwd);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape with a PayParamQueryRequest; the result arrives as KeyValueBean.
     */
    public static boolean startTaskF(Context context, PayProduct<?> product, ApiVersion apiVersion,
                            LabelValue2 feature, ActionBundle bundle, PayOrder3 order, ResultCallback<KeyValueBean> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayParamQueryRequest request = PayParamQueryRequest.create(context, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Mirrors startPagedTask but builds a CardRechargeRequest and takes a product typed with
     * PayChannelInfo instead.
     */
    public static boolean startPagedTaskB(Context context, PayProduct<PayChannelInfo> product, ApiVersion apiVersion,
                                  LabelValue2 feature, ActionBundle bundle, PayOrder3 order, String cardNo, String cardPwd,
                                  ResultCallback4<CardRechargeResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CardRechargeRequest request = CardRechargeRequest.create(context, product, order);
        request.setCardNo(cardNo);
        request.setCardPwd(cardPwd);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape with a CashParamTask from createCashParameter; the result arrives as
     * CashParamResult.
     */
    public static boolean startTaskG(Context context, PayProduct<?> product, ApiVersion apiVersion,
                            LabelValue2 feature, ActionBundle bundle, PayOrder3 order, ResultCallback<CashParamResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashParamTask request = CashParamTask.createCashParameter(context, product,order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same shape with an OrderRequest; the result arrives as PayOrder.
     */
    public static boolean startTaskH(Context context, PayProduct<?> product,ApiVersion apiVersion,
                            LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
                            ResultCallback<PayOrder> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        OrderRequest request = OrderRequest.create(context, product,order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * firstValue, secondValue and paramsJson go to the request's create method by position, in
     * that order. Swapping arguments here changes what the request carries.
     */
    public static boolean startTaskWithThreeStrings(Context context, PayProduct<?> product, ApiVersion apiVersion,
                              LabelValue2 feature, ActionBundle bundle, PayOrder3 order, String firstValue,
                              String secondValue, String paramsJson, ResultCallback<WeixinOrder> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        WeixinVersionRequest request = WeixinVersionRequest.create(context,
                product, order, firstValue, secondValue, paramsJson);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * pageSize and pageIndex become decimal strings by concatenation: 20 and 3 become "20" and
     * "3", and -1 becomes "-1" without being rejected. The callback goes to send as given, not
     * through CallbackUtil.wrap.
     */
    public static boolean requestPagedList(Context context, String cardNo, String startDate, int pageSize,
                                         int pageIndex, ResultCallback<OrderPage> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        OrderPageRequest request = OrderPageRequest.create(context, LoginManager.getInstance().getUserId(),
                cardNo, startDate, "" + pageSize, pageIndex + "");
        HttpClient.getInstance().send(request, callback);
        return true;
    }

    /**
     * Like requestPagedList, but the ints go to ConsumeOrderPageRequest unchanged. The callback is
     * again sent without wrapping.
     */
    public static boolean requestPagedListB(Context context, String cardNo, String startDate, int pageSize,
                                         int pageIndex, ResultCallback4<ConsumeOrderPage> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        ConsumeOrderPageRequest request = ConsumeOrderPageRequest.create(
                context, LoginManager.getInstance().getUserId(), cardNo, startDate, pageSize, pageIndex);
        HttpClient.getInstance().send(request, callback);
        return true;
    }

    /**
     * Looks up one order by orderNo through CashOrderTask.createCashOrderSerial with the current
     * user id.
     */
    public static boolean requestDetail(Context context, String orderNo,
                                      ResultCallback4<PayOrderInfo2> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashOrderTask request = CashOrderTask.createCashOrderSerial(context,
                LoginManager.getInstance().getUserId(), orderNo);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same as requestDetail, but orderNo goes to createCooperatorOrderSerial.
     */
    public static boolean requestDetailB(Context context, String orderNo,
                                      ResultCallback4<PayOrderInfo2> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        CashOrderTask request = CashOrderTask.createCooperatorOrderSerial(context,
                LoginManager.getInstance().getUserId(), orderNo);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Builds the card-list request with BankCardListRequest.create from product and the current
     * user id.
     */
    public static boolean requestRecordList(Context context, PayProduct<?> product, ResultCallback<List<BankCardInfo>> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardListRequest request = BankCardListRequest.create(context, product,
                LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Same startTask shape with a BankCardBindRequest from createBind, which also takes the chosen
     * BankCardInfo.
     */
    public static boolean startItemTask(Context context, PayProduct<?> product, BankCardInfo info, ApiVersion apiVersion,
                               LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
                               ResultCallback<PayOrderResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardBindRequest request = BankCardBindRequest.createBind(context, info, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Passes bankId, cardNo, cardPwd and cvn2 by position to createPaymentRequest, then attaches
     * the usual action, callback and ApiVersion data.
     */
    public static boolean startStringTask(Context context, PayProduct<?> product, String bankId, String cardNo,
                            String cardPwd, String cvn2, ApiVersion apiVersion, LabelValue2 feature,
                            ActionBundle bundle, PayOrder3 order, ResultCallback<PayOrderResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardPayRequest request = BankCardPayRequest.createPaymentRequest(context,
                bankId, cardNo, cardPwd, cvn2, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Builds a PayQueryRequest with createQuery from the earlier PayOrderResult r, the product and
     * the current user id.
     */
    public static boolean cancelTask(Context context, PayOrderResult r, PayProduct<?> product, PayOrder3 order, ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayQueryRequest request = PayQueryRequest.createQuery(context, product,
                r, LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Confirmation step: createConfirm gets product, order, the earlier PayOrderResult, the user
     * id and confirmId. The usual extras are attached afterwards.
     */
    public static boolean startFileTask(Context context, PayProduct<?> product,
                                         ApiVersion apiVersion, PayOrderResult payOrderResult,
                                         String confirmId, LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
                                         ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayConfirmRequest request = PayConfirmRequest.createConfirm(context,
                product, order,
                payOrderResult, LoginManager.getInstance().getUserId(), confirmId);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Sends an unbind request for the given BankCardInfo, built by createUnbind with the current
     * user id.
     */
    public static boolean deleteItem(Context context, PayProduct<?> product, BankCardInfo info, ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardUnbindRequest request = BankCardUnbindRequest.createUnbind(context,
                product, info, LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Like submitRecordA, it sets paidCent to the total in place before creating the order
     * request, but no product is involved. A null order throws NullPointerException once the login
     * guard passes.
     */
    public static boolean submitSimpleRecord(Context context, LabelValue2 value, ActionBundle bundle,
                               PayOrder3 order, ResultCallback<CashOrderCreateResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        order.setPaidCent(order.getTotalPriceCent());
        CashOrderCreateTask request = CashOrderCreateTask.createCashOrder(context, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(value);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));

        return true;
    }
    /**
     * Differs from requestRecordList only in using createRetry for the request.
     */
    public static boolean requestRecordListB(Context context, PayProduct<?> product, ResultCallback<List<BankCardInfo>> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardListRequest request = BankCardListRequest.createRetry(context, product,
                LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Differs from startItemTask only in using createBindRetry.
     */
    public static boolean startItemTaskB(Context context, PayProduct<?> product, BankCardInfo info, ApiVersion apiVersion,
            LabelValue2 feature, ActionBundle bundle, PayOrder3 order, ResultCallback<PayOrderResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardBindRequest request = BankCardBindRequest.createBindRetry(context, info, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Card variant of startStringTask: cardType, cardNo, cvn2 and validDate go by position to
     * createCardRequest, and no password is taken.
     */
    public static boolean startStringTaskB(Context context, PayProduct<?> product, String cardType, String cardNo,
                          String cvn2, String validDate, ApiVersion apiVersion, LabelValue2 feature,
                          ActionBundle bundle, PayOrder3 order, ResultCallback<PayOrderResult> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardPayRequest request = BankCardPayRequest.createCardRequest(context,
                cardType, cardNo, cvn2, validDate, product, order);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Differs from cancelTask only in using createQueryRetry.
     */
    public static boolean cancelTaskB(Context context, PayOrderResult r, PayProduct<?> product, PayOrder3 order, ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayQueryRequest request = PayQueryRequest.createQueryRetry(context, product,
                r, LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Like startFileTask, but uses createConfirmSms and passes cardNo in the position where
     * startFileTask passes confirmId.
     */
    public static boolean startFileTaskB(Context context, PayProduct<?> product,
            ApiVersion apiVersion, PayOrderResult payOrderResult,
            String cardNo, LabelValue2 feature, ActionBundle bundle, PayOrder3 order,
            ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        PayConfirmRequest request = PayConfirmRequest.createConfirmSms(context,
                product, order,
                payOrderResult, LoginManager.getInstance().getUserId(), cardNo);
        request.setActionInfo(bundle);
        request.setCallbackInfo(feature);
        request.setMergePayment(apiVersion);
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

    /**
     * Differs from deleteItem only in using createUnbindRetry.
     */
    public static boolean deleteItemB(Context context, PayProduct<?> product, BankCardInfo info, ResultCallback<Void> callback) {
        UserAccount account = LoginManager.getInstance().getAccount();
        if (account == null) {
            return false;
        }
        if (account.isGuest()) {
            return false;
        }
        BankCardUnbindRequest request = BankCardUnbindRequest.createUnbindRetry(context,
                product, info, LoginManager.getInstance().getUserId());
        HttpClient.getInstance().send(request, CallbackUtil.wrap(callback));
        return true;
    }

}
