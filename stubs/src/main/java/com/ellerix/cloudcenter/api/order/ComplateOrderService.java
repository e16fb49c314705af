package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.request.ComplateOrderRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the order service's remote interface of completed orders reported by PNC parks.
 */
public interface ComplateOrderService {
    ObjectResponse complateOrder(ComplateOrderRequest complateOrderRequest);
}
