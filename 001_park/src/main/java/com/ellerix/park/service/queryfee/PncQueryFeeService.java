package com.ellerix.park.service.queryfee;

import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;

/**
 * Fee of an order in a PNC park, asked of the park's PNC server (PncQueryFeeServiceImpl).
 */
public interface PncQueryFeeService {

    ObjectResponse<Void> queryFee(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo, Park park);
}
