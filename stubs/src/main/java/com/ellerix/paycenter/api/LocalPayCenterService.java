package com.ellerix.paycenter.api;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the pay centre: records each request and answers unpaid (orders) and refused (refunds),
 * unless a caller has set another refund answer with {@link #setRefundAnswer}.
 */
@Service
public class LocalPayCenterService implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(LocalPayCenterService.class);

    private final List<UnifiedOrderRequest> unifiedOrderRequests = new CopyOnWriteArrayList<>();
    private final List<RefundRequest> refundRequests = new CopyOnWriteArrayList<>();
    private volatile ObjectResponse<RefundResponse> refundAnswer;

    @Override
    public ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest request) {
        log.info("[支付中心替身] 下单未受理: {}", request);
        unifiedOrderRequests.add(request);
        return ObjectResponse.failed("400", "支付中心未接入, 未支付");
    }

    @Override
    public ObjectResponse<RefundResponse> refund(RefundRequest request) {
        log.info("[支付中心替身] 退款请求: {}", request);
        refundRequests.add(request);
        ObjectResponse<RefundResponse> answer = refundAnswer;
        return answer != null ? answer : ObjectResponse.failed("400", "支付中心未接入, 退款未受理");
    }

    @Override
    public ObjectResponse<Set<String>> selectDigitalRmbPaidOutTradeNos(List<String> outTradeNos) {
        return ObjectResponse.success(Collections.emptySet());
    }

    /** The answer given to the following refunds; null restores the refused answer. */
    public void setRefundAnswer(ObjectResponse<RefundResponse> refundAnswer) {
        this.refundAnswer = refundAnswer;
    }

    public List<RefundRequest> getRefundRequests() {
        return refundRequests;
    }

    public List<UnifiedOrderRequest> getUnifiedOrderRequests() {
        return unifiedOrderRequests;
    }
}
