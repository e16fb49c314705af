package com.ellerix.partner.api;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.partner.api.request.ThirdAutoPayRequest;
import com.ellerix.third.domain.entity.third.ThirdInfo;

/** Stand-in for the partner service's third-party auto-pay (ETC) interface. */
public interface ThirdAutoPayService {

    ObjectResponse<Object> cancelAutoPay(ThirdAutoPayRequest request, ThirdInfo thirdInfo);
}
