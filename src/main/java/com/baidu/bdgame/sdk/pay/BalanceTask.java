/*
 * Queries an account balance (command 301, request mode 4) and turns the reply into one of three
 * objects, chosen by the balance type the factory set. Each factory builds an anonymous subclass
 * whose configureBalance sets ratio and type on the PayOrder2. It also stores a balanceType, which
 * buildRequestBody sends and parseResponse branches on. parseResponse fills a PayOrder2 from
 * AccountMoney, the optional voucher and kudian lists and two flags, then calls configureBalance
 * and converts the amount to cents plus a divisor. It then wraps the PayOrder2 in a PaymentInfo or
 * a MoneyInfo, or returns it bare; any missing required field sets reason.first and returns false.
 */
package com.baidu.bdgame.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTask extends BaseRequest<Object> {

    /**
     * All three factories use this command; only the BalanceType in the body tells the requests
     * apart.
     */
    private static final short REQUEST_CODE = 301;
    private static final int BALANCE_TYPE_ORIGINAL = 0;
    private static final int BALANCE_TYPE_CASH = 1;
    private static final int BALANCE_TYPE_KUDIAN = 2;

    private String accessToken;
    /**
     * Holds one of the three BALANCE_TYPE constants, which selects both the BalanceType value sent
     * and the kind of result parseResponse produces.
     */
    private int balanceType;
    /**
     * Key name used only in the invalid-field messages for PayPasswordSet.
     */
    private final String payPasswordSetKey = "PayPasswordSet";

    private BalanceTask(Context context, String url, RequestContext requestContext) {
        super(context, url, requestContext);
    }

    /**
     * Hook called once in parseResponse, after the lists and flags are filled and before amount
     * and channel are set. The base version does nothing, and each factory overrides it.
     */
    protected void configureBalance(PayOrder2 payOrder2) {
    }

    public static BalanceTask createOriginal(Context context, String accessToken) {
        // Ratio 1.0 and PayOrder2 type 0; balanceType 0 makes parseResponse return a PaymentInfo.
        BalanceTask task = new BalanceTask(context, SdkConstants.activeApiUrl, RequestContext.create()) {
            @Override
            protected void configureBalance(PayOrder2 payOrder2) {
                payOrder2.setRatio(1.0f);
                payOrder2.setType(0);
            }
        };
        task.setCommand(REQUEST_CODE);
        task.setRequestMode(4);
        task.accessToken = accessToken;
        task.balanceType = BALANCE_TYPE_ORIGINAL;
        return task;
    }

    public static BalanceTask createCash(Context context, String accessToken) {
        // Sets PayOrder2 type 2 and balanceType BALANCE_TYPE_KUDIAN (2), so the body carries
        // BalanceType "2" and parseResponse returns a MoneyInfo.
        BalanceTask task = new BalanceTask(context, SdkConstants.activeApiUrl, RequestContext.create()) {
            @Override
            protected void configureBalance(PayOrder2 payOrder2) {
                payOrder2.setRatio(1.0f);
                payOrder2.setType(2);
            }
        };
        task.setCommand(REQUEST_CODE);
        task.setRequestMode(4);
        task.accessToken = accessToken;
        task.balanceType = BALANCE_TYPE_KUDIAN;
        return task;
    }

    public static BalanceTask createKudian(Context context, String accessToken) {
        // Sets PayOrder2 type 1 and balanceType BALANCE_TYPE_CASH (1), so the body carries
        // BalanceType "1" and parseResponse returns the bare PayOrder2.
        BalanceTask task = new BalanceTask(context, SdkConstants.activeApiUrl, RequestContext.create()) {
            @Override
            protected void configureBalance(PayOrder2 payOrder2) {
                payOrder2.setRatio(1.0f);
                payOrder2.setType(1);
            }
        };
        task.setCommand(REQUEST_CODE);
        task.setRequestMode(4);
        task.accessToken = accessToken;
        task.balanceType = BALANCE_TYPE_CASH;
        return task;
    }

    @Override
    protected JSONObject buildRequestBody(RequestContext requestContext) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("AccessToken", accessToken);
        // Sent as a string, for example "0", not as a number.
        jo.put("BalanceType", String.valueOf(balanceType));
        return jo;
    }

    @Override
    protected String getServiceUrl() {
        // Uses the current activeApiUrl when it is non-empty, otherwise the base class URL.
        if (!TextUtils.isEmpty(SdkConstants.activeApiUrl)) {
            return SdkConstants.activeApiUrl;
        }
        return super.getServiceUrl();
    }

    @Override
    protected boolean parseResponse(RequestContext requestContext, int command,
            Pair<String, Object> reason, JSONObject data) {

        // A nonzero command returns true without setting a result.
        if (command != 0) {
            return true;
        }

        String accountMoney = JsonUtils.getString(data, "AccountMoney");
        // AccountMoney is required, but it is trimmed here and parsed only after both lists, so
        // list errors are reported before a badly formed amount.
        if (TextUtils.isEmpty(accountMoney)) {
            reason.first = missingField("AccountMoney");
            return false;
        }
        accountMoney = accountMoney.trim();
        PayOrder2 dto = new PayOrder2();
        JSONArray vouchers = JsonUtils.getJSONArray(data, "VouchersList");
        // An absent or empty VouchersList leaves the items unset on dto, rather than set to an
        // empty list.
        if (vouchers != null && vouchers.length() > 0) {
            List<VoucherInfo> voucherInfos = new ArrayList<VoucherInfo>();
            dto.setItems(voucherInfos);

            for (int i = 0; i < vouchers.length(); i++) {

                JSONObject voucher = vouchers.optJSONObject(i);
                // A non-object entry fails the whole parse and is reported as a missing
                // VouchersList.
                if (voucher == null) {
                    reason.first = missingField("VouchersList");
                    return false;
                }

                // VouchersMoney, ExpireTime and ActionInfo are each required for every voucher,
                // and the first missing one ends the parse.
                Number vouchersMoney = JsonUtils.getNumber(voucher, "VouchersMoney");
                if (vouchersMoney == null) {
                    reason.first = missingField("VouchersMoney");
                    return false;
                }

                String expireTime = JsonUtils.getString(voucher, "ExpireTime");
                if (TextUtils.isEmpty(expireTime)) {
                    reason.first = missingField("ExpireTime");
                    return false;
                }

                String actionInfo = JsonUtils.getString(voucher, "ActionInfo");
                if (TextUtils.isEmpty(actionInfo)) {
                    reason.first = missingField("ActionInfo");
                    return false;
                }

                Number voucherType = JsonUtils.getNumber(voucher, "VoucherType");
                VoucherInfo.VoucherType vType = null;
                // VoucherType is optional: 1 maps to Original_Voucher and 2 to Balance_Voucher. An
                // absent field or any other value leaves the type null.
                if (voucherType != null) {
                    int vt = voucherType.intValue();
                    switch (vt) {
                        case 1:
                            vType = VoucherInfo.VoucherType.Original_Voucher;
                            break;
                        case 2:
                            vType = VoucherInfo.VoucherType.Balance_Voucher;
                            break;
                        default:
                            break;
                    }
                }

                VoucherInfo info = new VoucherInfo();
                info.setAmount(vouchersMoney.doubleValue());
                info.setExpireTime(expireTime);
                info.setType(vType);
                info.setActionInfo(ActionBundle.ofSecondaryInfo(actionInfo));

                voucherInfos.add(info);
            }
        }

        Number isVoucherSupFloat = JsonUtils.getNumber(data, "VoucherIsSupFloat");
        // enabled is true only when VoucherIsSupFloat is present and equals 0; an absent field or
        // any other value gives false.
        if (isVoucherSupFloat != null) {
            if (isVoucherSupFloat.intValue() == 0) {
                dto.setEnabled(true);
            } else {
                dto.setEnabled(false);
            }
        } else {
            dto.setEnabled(false);
        }

        Number isBalanceSupFloat = JsonUtils.getNumber(data, "KudianSupFloat");
        // The same rule applies to KudianSupFloat, which drives selected.
        if (isBalanceSupFloat != null) {
            if (isBalanceSupFloat.intValue() == 0) {
                dto.setSelected(true);
            } else {
                dto.setSelected(false);
            }
        } else {
            dto.setSelected(false);
        }

        JSONArray kudians = JsonUtils.getJSONArray(data, "KudianList");
        // Checked like the voucher list: every entry must be an object with KudianMoney,
        // ExpireTime and ActionInfo.
        if (kudians != null && kudians.length() > 0) {
            List<PayInfo> kudianInfos = new ArrayList<PayInfo>();
            dto.setExtras(kudianInfos);

            for (int i = 0; i < kudians.length(); i++) {

                JSONObject voucher = kudians.optJSONObject(i);
                if (voucher == null) {
                    reason.first = missingField("KudianList");
                    return false;
                }

                Number kudianMoney = JsonUtils.getNumber(voucher, "KudianMoney");
                if (kudianMoney == null) {
                    reason.first = missingField("KudianMoney");
                    return false;
                }

                String expireTime = JsonUtils.getString(voucher, "ExpireTime");
                if (TextUtils.isEmpty(expireTime)) {
                    reason.first = missingField("ExpireTime");
                    return false;
                }

                String actionInfo = JsonUtils.getString(voucher, "ActionInfo");
                if (TextUtils.isEmpty(actionInfo)) {
                    reason.first = missingField("ActionInfo");
                    return false;
                }

                Number kudianType = JsonUtils.getNumber(voucher, "KudianType");
                PayInfo.KudianType vType = null;
                if (kudianType != null) {
                    int kType = kudianType.intValue();
                    switch (kType) {
                        case 1:
                            vType = PayInfo.KudianType.Original_Kudian;
                            break;
                        case 2:
                            vType = PayInfo.KudianType.Balance_Kudian;
                            break;
                        default:
                            break;
                    }
                }

                PayInfo info = new PayInfo();
                info.setAmount(kudianMoney.doubleValue());
                // The ExpireTime string is stored as the PayInfo name.
                info.setName(expireTime);
                info.setType(vType);
                // Kudian entries are built with ofTertiaryInfo, while vouchers use
                // ofSecondaryInfo.
                info.setAction(ActionBundle.ofTertiaryInfo(actionInfo));

                kudianInfos.add(info);
            }
        }

        // Runs before the amount block, so configureBalance cannot see amount or channel.
        configureBalance(dto);

        try {
            // If yuanToCent returns 1230 for "12.30", the loop below makes it 123 with channel 10.
            // For 500 it gives 50 and then 5, stopping once channel reaches 1. 7 and 0 keep
            // channel 100. A non-numeric amount throws and fails as an invalid AccountMoney.
            long cent = AmountUtils.yuanToCent(Double.parseDouble(accountMoney));
            int channel = 100;
            // drop trailing zeros of the cent amount, shrinking the divisor down to 1 at most
            while (cent != 0 && cent % 10 == 0) {
                cent = cent / 10;
                channel = channel / 10;
                if (channel == 1) break;
            }
            dto.setAmount(cent);
            dto.setChannel(channel);
        } catch (Exception e) {
            reason.first = invalidField("AccountMoney");
            return false;
        }

        // PayPasswordSet must parse to 0, 1 or 2, which is copied as the PaymentInfo status. Any
        // other value, or a missing one (parseInt throws on null), fails with an invalid-field
        // message.
        if (balanceType == BALANCE_TYPE_ORIGINAL) {

            PaymentInfo payment = new PaymentInfo();
            payment.setMoney(dto);

            String payPasswordSet = JsonUtils.getString(data, "PayPasswordSet");
            try {

                int passwordSet = Integer.parseInt(payPasswordSet);

                if (passwordSet == 0) {
                    payment.setStatus(0);
                } else if (passwordSet == 1) {
                    payment.setStatus(1);
                } else if (passwordSet == 2) {
                    payment.setStatus(2);
                } else {
                    reason.first = invalidField(payPasswordSetKey);
                    return false;
                }
            } catch (Exception e) {
                reason.first = invalidField(payPasswordSetKey);
                return false;
            }

            reason.second = payment;

        } else if (balanceType == BALANCE_TYPE_KUDIAN) {

            // Here only 0 (enabled false) and 2 (enabled true) are accepted, so 1 fails the parse.
            MoneyInfo money = new MoneyInfo();
            money.setMoney(dto);

            String payPasswordSet = JsonUtils.getString(data, "PayPasswordSet");
            try {
                int set = Integer.parseInt(payPasswordSet);
                if (set == 0) {
                    money.setEnabled(false);
                } else if (set == 2) {
                    money.setEnabled(true);
                } else {
                    reason.first = invalidField(payPasswordSetKey);
                    return false;
                }
            } catch (Exception e) {
                reason.first = invalidField(payPasswordSetKey);
                return false;
            }

            reason.second = money;

        } else {

            // Any other balanceType returns the PayOrder2 itself, with no PayPasswordSet check.
            reason.second = dto;

        }

        return true;
    }
}
