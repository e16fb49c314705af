package com.ellerix.park.service.order.impl;

import com.ellerix.cloudcenter.api.QueryExitPlateNumService;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.QueryExitPlateNumResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.handle.CacheHandle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 出口通道当前车辆: 通道出场缓存中的订单号、出场时间及通道费用缓存
 */
@Service
public class QueryExitPlateNumServiceImpl implements QueryExitPlateNumService {

    @Autowired
    private CacheHandle cacheHandle;

    @Override
    public ObjectResponse<QueryExitPlateNumResponse> query(String parkCode, String channelId) {
        CarExitRequest exitRequest = cacheHandle.getExit(parkCode, channelId);
        if (exitRequest == null) {
            return ObjectResponse.failed("3004");
        }
        QueryExitPlateNumResponse response = new QueryExitPlateNumResponse();
        response.setOrderNum(exitRequest.getOrderNum());
        response.setExitTime(exitRequest.getExitTime());
        response.setCacheFee(cacheHandle.getChannelFee(parkCode, channelId));
        return ObjectResponse.success(response);
    }
}
