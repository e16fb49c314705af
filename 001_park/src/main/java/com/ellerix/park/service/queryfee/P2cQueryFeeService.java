package com.ellerix.park.service.queryfee;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;

/**
 * Fee of an order in a camera (P2C) park, computed by the fee chain (P2cQueryFeeServiceImpl).
 */
public interface P2cQueryFeeService {

    ObjectResponse<QueryOrderFeeResponse> queryFee(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                                   Park park, ParkConfig parkConfig);
}
