package com.ellerix.cloudcenter.api.fee;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.pnc.EtcPayStatusRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.pnc.EtcPayStatusResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.Park;
import java.util.List;

/**
 * Stand-in for the remote interface of order fee queries.
 */
public interface QueryOrderFeeService {
    ObjectResponse<QueryOrderFeeResponse> queryOrderFee(QueryOrderFeeRequest queryOrderFeeRequest);

    ObjectResponse<QueryOrderFeeResponse> updateAndGetChannelFee(String parkCode, String channelCode, String plateNum, List<String> notPayOrderNums);

    QueryOrderFeeResponse queryNotPay(QueryOrderFeeRequest queryOrderFeeRequest, String plateNum, ParkConfig parkConfig, QueryOrderFeeResponse queryOrderFeeResponse, String parkName);

    ObjectResponse<QueryOrderFeeResponse> queryOrderFeeWithNotPay(QueryOrderFeeRequest queryOrderFeeRequest);

    ObjectResponse<EtcPayStatusResponse> etcPayStatus(EtcPayStatusRequest etcPayStatusRequest, Long parkId, String topic);

    QueryOrderFeeResponse queryNotPay(QueryOrderFeeRequest queryOrderFeeRequest, ParkConfig parkConfig, Park park);
}
