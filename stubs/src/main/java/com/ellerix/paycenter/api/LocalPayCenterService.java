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
 * unless a caller has set another answer with {@link #setUnifiedOrderAnswer} or {@link #setRefundAnswer}.
 */
@Service
public class LocalPayCenterService implements IPayCenterService {

    private static final Logger log = LoggerFactory.getLogger(LocalPayCenterService.class);

    private final List<UnifiedOrderRequest> unifiedOrderRequests = new CopyOnWriteArrayList<>();
    private final List<RefundRequest> refundRequests = new CopyOnWriteArrayList<>();
    private volatile ObjectResponse<RefundResponse> refundAnswer;
    private volatile ObjectResponse<UnifiedOrderResponse> unifiedOrderAnswer;

    @Override
    public ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest request) {
        log.info("[支付中心替身] 下单: {}", request);
        unifiedOrderRequests.add(request);
        ObjectResponse<UnifiedOrderResponse> answer = unifiedOrderAnswer;
        return answer != null ? answer : ObjectResponse.failed("400", "支付中心未接入, 未支付");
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

    /** The answer given to the following orders; null restores the unpaid answer. */
    public void setUnifiedOrderAnswer(ObjectResponse<UnifiedOrderResponse> unifiedOrderAnswer) {
        this.unifiedOrderAnswer = unifiedOrderAnswer;
    }

    public List<RefundRequest> getRefundRequests() {
        return refundRequests;
    }

    public List<UnifiedOrderRequest> getUnifiedOrderRequests() {
        return unifiedOrderRequests;
    }
}
