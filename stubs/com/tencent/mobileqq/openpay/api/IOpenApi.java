// Stand-in for the QQ wallet open-pay SDK's IOpenApi (com.tencent.mobileqq.openpay.api), with only
// the members the SDK calls.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);
}
