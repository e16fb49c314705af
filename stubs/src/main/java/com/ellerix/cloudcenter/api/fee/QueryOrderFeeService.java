package com.ellerix.cloudcenter.api.fee;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.List;

/**
 * Stand-in for the remote interface of order fee queries.
 */
public interface QueryOrderFeeService {
    ObjectResponse<QueryOrderFeeResponse> queryOrderFee(QueryOrderFeeRequest queryOrderFeeRequest);

    ObjectResponse<QueryOrderFeeResponse> updateAndGetChannelFee(String parkCode, String channelCode, String plateNum, List<String> notPayOrderNums);

    QueryOrderFeeResponse queryNotPay(QueryOrderFeeRequest queryOrderFeeRequest, String plateNum, ParkConfig parkConfig, QueryOrderFeeResponse queryOrderFeeResponse, String parkName);
}
