/*
 * Works out the fee for the vehicle at a channel in a nested-area car park. If the order has no
 * id, it asks the exit-channel lookup which vehicle is there. It returns that lookup's cached fee
 * when one exists. Otherwise it loads the newest matching order and gives it the lookup's exit
 * time. A car type in the request overrides the order's. The order then goes, wrapped in a
 * MultipleAreaFeeParamHolder, to the out-area pre-fee chain, which produces the response.
 */
package com.ellerix.park.service.queryfee.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.QueryExitPlateNumService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryExitPlateNumResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.multipleareachain.OutAreaPreFeeHandleChain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 【场中场】主通道针对车辆校验的处理
 */
@Deprecated
public class MasterChannelQueryFeeHandler extends BaseQueryFeeTools {

    private static final Logger log = LoggerFactory.getLogger(MasterChannelQueryFeeHandler.class);

    @Autowired
    private QueryExitPlateNumService queryExitPlateNumService;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private OutAreaPreFeeHandleChain preFeeChainHandleChain;

    public QueryOrderFeeResponse queryOrderFee(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                               ParkConfig parkConfig, Park park) {
        log.info("场中场车场计费：{}", queryOrderFeeRequest);
        if (orderInfo.getId() == null) {
            // An order without an id has no stored exit details, so the vehicle and its exit time
            // are taken from what the exit service reports for this park code and channel.
            ObjectResponse<QueryExitPlateNumResponse> queryResponse = queryExitPlateNumService
                    .query(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
            // The response is checked with notError before getData() is read, so the data below is
            // only used after this check.
            ObjectResponse.notError(queryResponse, "当前通道未找到车辆");
            QueryExitPlateNumResponse data = queryResponse.getData();
            QueryOrderFeeResponse cacheFee = data.getCacheFee();
            // A cached fee from the exit lookup is returned as-is: no order is loaded, and the car
            // type and chain steps are skipped.
            if (cacheFee != null) {
                log.info("直接从出口缓存获取费用，cacheFee：{}", cacheFee);
                return cacheFee;
            }
            String orderNum = data.getOrderNum();
            Long exitTime = data.getExitTime();
            orderInfo = new OrderInfo();
            orderInfo.setOrderNum(orderNum);
            orderInfo.setParkId(park.getId());
            // The probe carrying the order number and park id is replaced by the stored order the
            // DAO returns, and the lookup's exit time is then set on that order.
            orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
            orderInfo.setExitTime(exitTime);
        } else if (!orderInfo.getServiceStatus().equals(1)) {
            orderInfo.setExitTime(DateTools.unixTimestamp());
        }
        Integer carType = queryOrderFeeRequest.getCarType();
        // A null car type in the request leaves the order's own car type unchanged.
        if (carType != null) {
            orderInfo.setCarType(carType);
        }
        return preFeeChainHandleChain.queryFee(new MultipleAreaFeeParamHolder(queryOrderFeeRequest, orderInfo, parkConfig, park));
    }
}
