package com.ellerix.cloudcenter.api.order;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.request.OrderRefundParam;
import com.ellerix.park.domain.request.RefundParam;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the remote interface of order refunds.
 */
public interface OrderRefundService {
    ObjectResponse<Object> orderRefund(OrderRefundParam param);

    ObjectResponse<Map<String, Object>> getOrderRefundList(RefundParam param, List<Long> parkIds);
}
