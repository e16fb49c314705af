package com.ellerix.paycenter.api;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

import java.util.List;
import java.util.Set;

/** Stand-in for the pay centre's payment interface. */
public interface IPayCenterService {

    ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest request);

    ObjectResponse<RefundResponse> refund(RefundRequest request);

    ObjectResponse<Set<String>> selectDigitalRmbPaidOutTradeNos(List<String> outTradeNos);
}
