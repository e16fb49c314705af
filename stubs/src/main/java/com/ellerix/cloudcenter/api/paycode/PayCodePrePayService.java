package com.ellerix.cloudcenter.api.paycode;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of lane pay-code (scanner) payments.
 */
public interface PayCodePrePayService {
    ObjectResponse<Void> prePay(String parkCode, String deviceNo, String channelCode, String payCode);

    ObjectResponse<Void> pncPrePay(String parkCode, String channelCode, String orderId, String payCode, String price);
}
