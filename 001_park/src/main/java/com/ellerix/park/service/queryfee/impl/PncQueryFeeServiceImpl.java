/*
 * Builds a QueryFeeRequest from the park's identity and the incoming query and sends it through
 * QueryFeeService. It does not compute a fee or return one itself.
 */
package com.ellerix.park.service.queryfee.impl;

import com.ellerix.cloudcenter.api.QueryFeeService;
import com.ellerix.cloudcenter.domain.request.QueryFeeRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 端网云计费: 费用由车场PNC计算, 查费请求经缴费查询下发到车场, 结果异步回调
 */
@Service
public class PncQueryFeeServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(PncQueryFeeServiceImpl.class);

    @Autowired
    private QueryFeeService queryFeeService;

    /**
     * orderInfo may be null. In that case no order id is set and the plate number comes only from
     * the incoming request.
     */
    public ObjectResponse<Void> queryFee(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo, Park park) {
        QueryFeeRequest queryFeeRequest = new QueryFeeRequest();
        queryFeeRequest.setKey(park.getKey());
        queryFeeRequest.setParkId(park.getId());
        queryFeeRequest.setParkCode(park.getParkCode());
        queryFeeRequest.setChannelId(queryOrderFeeRequest.getChannelId());
        queryFeeRequest.setPlateNum(queryOrderFeeRequest.getPlateNum());
        queryFeeRequest.setCarType(queryOrderFeeRequest.getCarType());
        queryFeeRequest.setTopic(queryOrderFeeRequest.getTopic());
        queryFeeRequest.setExtraInfo(queryOrderFeeRequest.getExtraInfo());
        // 云端有在场订单时按车场本地订单号查费
        if (orderInfo != null) {
            queryFeeRequest.setOrderId(orderInfo.getLocalOrderNum());
            // The order's plate is used only when the request carried none, so a plate given by
            // the caller takes precedence.
            if (queryFeeRequest.getPlateNum() == null) {
                queryFeeRequest.setPlateNum(orderInfo.getPlateNum());
            }
        }
        log.info("[端网云查费] 请求参数[{}]", queryFeeRequest);
        // The service response is returned unchanged. It carries no data (Void), only success or
        // failure.
        return queryFeeService.queryFee(queryFeeRequest);
    }
}
