/*
 * Serves fee queries by picking one of three paths: single-area pricing through PreFeeHandleChain,
 * nested-area pricing through OutAreaPreFeeHandleChain, or a direct response. The direct response
 * is either the free-after-pay result for a sub channel or a fixed fee for orders flagged as
 * having no entry. queryFee is the entry point. It sets a short-lived Redis marker per order
 * number and removes it in a finally block. Each path that runs without an order id fills it from
 * the exit-channel lookup, and returns that lookup's cached fee when one exists. Both chain paths
 * first remove the order's two discount keys in Redis.
 */
package com.ellerix.park.service.queryfee.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.cloudcenter.api.QueryExitPlateNumService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryExitPlateNumResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.constant.RedisDiscountKeyConstant;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.queryfee.BaseQueryFeeChain;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.chain.PreFeeHandleChain;
import com.ellerix.park.service.queryfee.multipleareachain.OutAreaPreFeeHandleChain;
import com.ellerix.third.utils.RedisUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class P2cQueryFeeServiceImpl extends BaseQueryFeeChain {
    private static final Logger log = LoggerFactory.getLogger(P2cQueryFeeServiceImpl.class);

    @Autowired
    private ParkService parkService;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private QueryExitPlateNumService queryExitPlateNumService;
    @Autowired
    private PreFeeHandleChain preFeeChainHandleChain;
    @Autowired
    private OutAreaPreFeeHandleChain outAreaPreFeeHandleChain;

    public ObjectResponse<QueryOrderFeeResponse> queryFee(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                                          Park park, ParkConfig parkConfig) {
        QueryOrderFeeResponse queryOrderFeeResponse;
        // The marker is only used when the order number is longer than 10 characters. For example,
        // a 12-character number sets "lock:queryFee:<number>" to "1" with the argument 3000; a
        // null order or a short number skips it.
        boolean lock = orderInfo != null && orderInfo.getOrderNum() != null && orderInfo.getOrderNum().length() > 10;
        try {
            if (lock) {
                redisUtils.set("lock:queryFee:" + orderInfo.getOrderNum(), "1", 3000L);
            }
            // Single-area pricing is used when the park's interior flag is null or 0, or when the
            // order has no region id. Only an interior park with a region-assigned order, or with
            // a null order, goes to the nested-area path.
            if (null == park.getIsInterior()
                    || park.getIsInterior().intValue() == 0 || (orderInfo != null && orderInfo.getRegionId() == null)) {
                queryOrderFeeResponse = queryFeeObject(queryOrderFeeRequest, orderInfo, park, parkConfig);
            } else {
                queryOrderFeeResponse = queryMultiFeeObject(queryOrderFeeRequest, orderInfo, park, parkConfig);
            }
        } finally {
            // Removal sits in finally so the marker is cleared even when fee calculation throws.
            if (lock) {
                redisUtils.remove("lock:queryFee:" + orderInfo.getOrderNum());
            }
        }
        return ObjectResponse.success(queryOrderFeeResponse);
    }

    public QueryOrderFeeResponse queryMultiFeeObject(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                                     Park park, ParkConfig parkConfig) {
        String channelCode = queryOrderFeeRequest.getChannelId();
        // isMasterChannel stays null when the request carries no channel, and that case takes the
        // same branch as a master channel.
        Boolean isMasterChannel = null;
        if (channelCode != null) {
            ParkInoutdevice parkChannel = parkService.getInoutDeviceByCode(channelCode).getData();
            // Only isMaster equal to 1 counts as master; null or any other value makes the channel
            // a sub channel.
            isMasterChannel = Integer.valueOf(1).equals(parkChannel.getIsMaster());
        }
        if (isMasterChannel != null && !isMasterChannel) {
            // On a sub channel, an order without an id is resolved from the exit-channel lookup,
            // as in the other paths.
            if (orderInfo.getId() == null) {
                ObjectResponse<QueryExitPlateNumResponse> queryResponse = queryExitPlateNumService
                        .query(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
                ObjectResponse.notError(queryResponse, "当前通道未找到车辆");
                QueryExitPlateNumResponse data = queryResponse.getData();
                QueryOrderFeeResponse cacheFee = data.getCacheFee();
                if (cacheFee != null) {
                    log.info("直接从出口缓存获取费用，cacheFee：{}", cacheFee);
                    return cacheFee;
                }
                String orderNum = data.getOrderNum();
                Long exitTime = data.getExitTime();
                orderInfo = new OrderInfo();
                orderInfo.setOrderNum(orderNum);
                orderInfo.setParkId(park.getId());
                orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
                // Unlike the other paths, this one asserts that the DAO found an order, failing
                // with code 3001 before the exit time is set on it.
                AssertTools.notNull(orderInfo, "3001", "未查询到订单信息");
                orderInfo.setExitTime(exitTime);
            }

            // With no exit time on the order, parking is measured up to now. For example, enter
            // 1000 and end 4600 give a parkTime of 3600, in the units of the stored timestamps.
            Long endTime = orderInfo.getExitTime() == null ? DateTools.unixTimestamp() : orderInfo.getExitTime();//出场时间
            long parkTime = endTime - orderInfo.getEnterTime();//停车时长
            // The log below multiplies this value by 60 to show seconds, so a config value of 15
            // is logged as 900.
            int freeTimeAfterPay = parkConfig.getIsfreeAfterpay(15);
            log.info("预留免费时长为[{}]秒, 子通道无需缴费返回, 车牌号[{}]", freeTimeAfterPay * 60, orderInfo.getPlateNum());
            //未缴费的正常返回金额，可直接放行
            return getFreeRetWithPaidPrice(orderInfo, endTime, parkTime, freeTimeAfterPay, park.getParkName());
        } else {
            // An order with an id whose hasSon converts to 0 through NumberUtils.toPrimitive is
            // priced as a single area. Orders without an id, and orders with a non-zero hasSon,
            // take the nested-area flow.
            if (orderInfo.getId() != null && NumberUtils.toPrimitive(orderInfo.getHasSon()) == 0) {
                return queryFeeObject(queryOrderFeeRequest, orderInfo, park, parkConfig);
            }
            return multipleAreaQueryOrderFee(queryOrderFeeRequest, orderInfo, parkConfig, park);
        }
    }


    public QueryOrderFeeResponse queryFeeObject(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                                Park park, ParkConfig parkConfig) {
        Long parkId = park.getId();
        // Without an order id, the vehicle, order number and exit time come from the exit-channel
        // lookup, and a cached fee short-circuits everything below.
        if (orderInfo.getId() == null) {
            ObjectResponse<QueryExitPlateNumResponse> queryResponse = queryExitPlateNumService
                    .query(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
            ObjectResponse.notError(queryResponse, "当前通道未找到车辆");
            QueryExitPlateNumResponse data = queryResponse.getData();
            QueryOrderFeeResponse cacheFee = data.getCacheFee();
            if (cacheFee != null) {
                log.info("直接从出口缓存获取费用，cacheFee[{}]", cacheFee);
                return cacheFee;
            }
            String orderNum = data.getOrderNum();
            Long exitTime = data.getExitTime();
            orderInfo = new OrderInfo();
            orderInfo.setOrderNum(orderNum);
            orderInfo.setParkId(parkId);
            orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
            orderInfo.setExitTime(exitTime);
        } else {
            // An existing order not in service status 1 is priced up to the current time.
            if (!orderInfo.getServiceStatus().equals(1)) {
                orderInfo.setExitTime(DateTools.unixTimestamp());
            }
            // An order with noneEnterFlag 1 returns the fixed-fee response straight away, before
            // the discount keys are cleared and without running the chain.
            if (Integer.valueOf(1).equals(orderInfo.getNoneEnterFlag())) {
                return fixedFeeHandle(queryOrderFeeRequest, orderInfo, park, parkConfig);
            }
        }
        // The usage and payment discount keys for this park and order are removed before the chain
        // runs; a blank order number skips this.
        if (StringUtils.isNotBlank(orderInfo.getOrderNum())) {
            redisUtils.remove(RedisDiscountKeyConstant.DISCOUNT_USE_PRE + parkId + ":" + orderInfo.getOrderNum());
            redisUtils.remove(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderInfo.getOrderNum());
        }
        // PreFeeHandleChain receives the request, the resolved order, the config and the park
        // together in a FeeParamHolder.
        return preFeeChainHandleChain.queryFee(new FeeParamHolder(queryOrderFeeRequest, orderInfo, parkConfig, park));
    }

    //【场中场】区域计费处理流程
    public QueryOrderFeeResponse multipleAreaQueryOrderFee(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                                           ParkConfig parkConfig, Park park) {
        log.info("[场中场计费] 请求参数[{}]", queryOrderFeeRequest);

        // Same resolution as queryFeeObject, but there is no null check on the DAO result and no
        // fixed-fee branch.
        if (orderInfo.getId() == null) {
            ObjectResponse<QueryExitPlateNumResponse> queryResponse = queryExitPlateNumService
                    .query(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
            ObjectResponse.notError(queryResponse, "当前通道未找到车辆");
            QueryExitPlateNumResponse data = queryResponse.getData();
            QueryOrderFeeResponse cacheFee = data.getCacheFee();
            if (cacheFee != null) {
                log.info("直接从出口缓存获取费用，cacheFee：{}", cacheFee);
                return cacheFee;
            }
            String orderNum = data.getOrderNum();
            Long exitTime = data.getExitTime();
            orderInfo = new OrderInfo();
            orderInfo.setOrderNum(orderNum);
            orderInfo.setParkId(park.getId());
            orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
            orderInfo.setExitTime(exitTime);
        } else if (!orderInfo.getServiceStatus().equals(1)) {
            orderInfo.setExitTime(DateTools.unixTimestamp());
        }
        if (StringUtils.isNotBlank(orderInfo.getOrderNum())) {
            redisUtils.remove(RedisDiscountKeyConstant.DISCOUNT_USE_PRE + park.getId() + ":" + orderInfo.getOrderNum());
            redisUtils.remove(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + park.getId() + ":" + orderInfo.getOrderNum());
        }
        // Nested-area orders are priced by OutAreaPreFeeHandleChain through a
        // MultipleAreaFeeParamHolder instead of the single-area chain.
        return outAreaPreFeeHandleChain
                .queryFee(new MultipleAreaFeeParamHolder(queryOrderFeeRequest, orderInfo, parkConfig, park));
    }

    private QueryOrderFeeResponse fixedFeeHandle(QueryOrderFeeRequest queryOrderFeeRequest, OrderInfo orderInfo,
                                                 Park park, ParkConfig parkConfig) {
        // Builds a fee response without running a chain. Parking time is 0, the total and unpaid
        // amounts both equal the fixed fee, the paid and discount fields are "0", and the status
        // is 2.
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        queryOrderFeeResponse.setOrderNum(orderInfo.getOrderNum());
        queryOrderFeeResponse.setParkName(park.getParkName());
        queryOrderFeeResponse.setPlateNum(orderInfo.getPlateNum());
        queryOrderFeeResponse.setEnterTime(orderInfo.getEnterTime());
        queryOrderFeeResponse.setCarType(orderInfo.getCarType());
        // The query time is the request's exit time when given, otherwise the current timestamp.
        queryOrderFeeResponse.setQueryTime(queryOrderFeeRequest.getExitTime() == null ?
                DateTools.unixTimestamp() : queryOrderFeeRequest.getExitTime());
        queryOrderFeeResponse.setParkTime(0L);
        // The float is turned into text with String.valueOf, so 20 becomes "20.0" and the
        // no-fixed-fee result -1 becomes "-1.0".
        String fixedFee = String.valueOf(fixedFee(parkConfig, orderInfo.getCarType()));
        queryOrderFeeResponse.setTotalAmount(fixedFee);
        queryOrderFeeResponse.setUnpayPrice(fixedFee);
        queryOrderFeeResponse.setPaidAmount(String.valueOf(0));
        queryOrderFeeResponse.setDiscountAmount(String.valueOf(0));
        queryOrderFeeResponse.setDiscountPrice(String.valueOf(0));
        queryOrderFeeResponse.setStatus(2);
        // The free time is copied from the same getIsfreeAfterpay(15) value used on the
        // sub-channel path.
        queryOrderFeeResponse.setFreeTime(parkConfig.getIsfreeAfterpay(15).longValue());
        queryOrderFeeResponse.setIsFixedFee(true);
        return queryOrderFeeResponse;
    }

    /**
     * Returns -1 when there is no config. A fixed fee applies only when noenterHandleType is 3, or
     * when it is 2 and isfixedfees is 1; any other combination also returns -1.
     */
    private float fixedFee(ParkConfig parkConfig, Integer carType) {
        if (parkConfig == null) {
            return -1f;
        }
        if (Integer.valueOf(3).equals(parkConfig.getNoenterHandleType())
                || (Integer.valueOf(2).equals(parkConfig.getNoenterHandleType())
                && Integer.valueOf(1).equals(parkConfig.getIsfixedfees()))) {
            // Car type 1 uses getFixedfeevalue and every other car type uses getFixedFeeValueBig.
            // For example, with car type 2 and a big-vehicle value of 30, the result is 30.0.
            int fixedFee = carType == 1 ? parkConfig.getFixedfeevalue() : parkConfig.getFixedFeeValueBig();
            return fixedFee;
        }
        return -1f;
    }
}
