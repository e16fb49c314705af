/*
 * Works out the parking fee for a vehicle from a park code with a channel or plate, or from an
 * order number, and can add unpaid earlier orders to the result. queryOrderFee checks the request,
 * calls execute and turns exceptions into failure codes. execute picks one of several sources: the
 * channel fee cached by park code and channel, the pnc fee service when the park's data collection
 * type is the DataCollectionEnum 端网云 type, or the p2c fee service otherwise. queryNotPay merges
 * unpaid records into a fee response with BigDecimal sums. updateAndGetChannelFee rewrites the
 * cached channel fee under a Redis lock, so it shares that cache with execute.
 */
package com.ellerix.park.service.order.impl;

import com.ellerix.basics.dao.park.ParkConfigDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.third.ThirdInfoService;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.request.ThirdFeeRequest;
import com.ellerix.cloudcenter.domain.request.pnc.EtcPayStatusRequest;
import com.ellerix.cloudcenter.domain.response.NotPayDetail;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.pnc.EtcPayStatusResponse;
import com.ellerix.common.constants.DataCollectionEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.park.domain.dto.jtc.JTCPackageDto;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.entity.park.ParkRecovery;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.pnc.impl.EtcPayStatusServiceImpl;
import com.ellerix.park.service.impl.QueryThirdFeeServiceImpl;
import com.ellerix.park.service.impl.third.JTCFeeServiceImpl;
import com.ellerix.park.service.park.ParkRecoveryService;
import com.ellerix.park.service.queryfee.impl.P2cQueryFeeServiceImpl;
import com.ellerix.park.service.queryfee.impl.PncQueryFeeServiceImpl;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("queryOrderFeeService")
public class QueryOrderFeeServiceImpl implements QueryOrderFeeService {
    private static final Logger log = LoggerFactory.getLogger(QueryOrderFeeServiceImpl.class);
    @Autowired
    private ParkConfigDao parkConfigDao;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private P2cQueryFeeServiceImpl p2cQueryFeeService;
    @Autowired
    private PncQueryFeeServiceImpl pncQueryFeeService;
    @Autowired
    protected ParkServiceImpl parkService;
    @Autowired
    protected CacheHandle cacheHandle;
    @Autowired
    protected RedisUtils redisUtils;
    @Autowired
    protected OrderNotpayService orderNotpayService;
    @Autowired
    protected EtcPayStatusServiceImpl etcPayStatusService;
    @Autowired
    protected OrderService orderService;
    @Autowired
    private ParkRecoveryService parkRecoveryService;
    @Autowired
    private ThirdInfoService thirdInfoService;
    @Autowired
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private QueryThirdFeeServiceImpl queryThirdFeeService;
    @Autowired
    private JTCFeeServiceImpl jtcFeeService;

    @Override
    public ObjectResponse<QueryOrderFeeResponse> queryOrderFee(QueryOrderFeeRequest queryOrderFeeRequest) {
        String parkCode = queryOrderFeeRequest.getParkCode();
        String channelId = queryOrderFeeRequest.getChannelId();
        String plateNum = queryOrderFeeRequest.getPlateNum();
        String orderNum = queryOrderFeeRequest.getOrderNum();
        // A request is accepted with an order number alone, or with a park code plus a channel id
        // or a plate. For example, park code "P1" with a blank channel, plate and order number
        // fails with 400 before any lookup.
        if((StringUtils.isNotBlank(parkCode) && (StringUtils.isNotBlank(channelId) || StringUtils.isNotBlank(plateNum))) || StringUtils.isNotBlank(orderNum)) {
            try {
                return this.execute(queryOrderFeeRequest);
            } catch (ResponseBodyException e) {
                // Business errors keep their own code and message, while any other exception is
                // reduced to the generic code 3001.
                log.warn("拉取费用错误: {}:{}. queryOrderFeeRequest[{}]", e.getErrCode(), e.getMessage(), queryOrderFeeRequest, e);
                return ObjectResponse.failed(e.getErrCode(), e.getMessage());
            } catch (Exception e) {
                log.error("拉取费用错误: {}. queryOrderFeeRequest[{}]", e.getMessage(), queryOrderFeeRequest, e);
                return ObjectResponse.failed("3001");
            }
        } else {
            return ObjectResponse.failed("400");
        }
    }

    public ObjectResponse<QueryOrderFeeResponse> queryOrderFeeWithNotPay(QueryOrderFeeRequest queryOrderFeeRequest) {
        // This sets the flag on the caller's own request object, and execute reads it to decide
        // whether unpaid records are merged in.
        queryOrderFeeRequest.setWithNotPay(true);
        return queryOrderFee(queryOrderFeeRequest);
    }

    public ObjectResponse<EtcPayStatusResponse> etcPayStatus(EtcPayStatusRequest queryOrderFeeRequest, Long parkId, String topic) {
        return etcPayStatusService.etcPayStatus(queryOrderFeeRequest, parkId, topic);
    }

    @Override
    public ObjectResponse<QueryOrderFeeResponse> updateAndGetChannelFee(String parkCode, String channelCode, String plateNum, List<String> notPayOrderNums) {
        // Only nulls are rejected here, so empty strings still go on to form the lock key and the
        // cache lookup.
        if (parkCode == null || channelCode == null) {
            throw new ResponseBodyException("400", "车场编号或通道编号未传");
        }
        // The lock is held per park and channel, so two updates to the same channel cannot
        // interleave, while different channels run at once. The value stored is the text form of
        // the order number list, and 1000 is passed as the lock duration.
        String key = "channelFee:" + parkCode + ":" + channelCode;
        boolean lock = redisUtils.tryLock(key, String.valueOf(notPayOrderNums), 1000L);
        // A second caller during the lock window gets 405 at once instead of waiting.
        if (!lock) {
            return ObjectResponse.failed("405", "操作太快，请稍后重试");
        }
        // From here on the finally block releases the lock on every return and every thrown
        // exception.
        try {
            QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(parkCode, channelCode);
            if (channelFee == null) {
                return ObjectResponse.failed("404", "车辆已离场");
            }
            // 判断车牌是否有变化
            if (!channelFee.getPlateNum().equals(plateNum)) {
                throw new ResponseBodyException("400", "当前通道车辆已发生变化，请刷新重试");
            }

            // 全部结清
            if (CollectionUtils.isEmpty(channelFee.getNotPayDetails()) && CollectionUtils.isEmpty(notPayOrderNums)) {
                return ObjectResponse.success(channelFee);
            } else if (CollectionUtils.isEmpty(notPayOrderNums)) {
                channelFee.setNotPayDetails(null);
                channelFee.setTotalNotPayPrice(String.valueOf(0.0));
                channelFee.setSumPrice(channelFee.getUnpayPrice());
                cacheHandle.setChannelFee(parkCode, channelCode, channelFee);
                return ObjectResponse.success(channelFee);
            }
            // Order numbers that match no unpaid record are handled the same way as an empty list:
            // the unpaid part is cleared.
            List<OrderNotpay> orderNotpays = orderNotpayService.getListByOrderNums(notPayOrderNums);
            if (CollectionUtils.isEmpty(orderNotpays)) {
                channelFee.setNotPayDetails(null);
                channelFee.setTotalNotPayPrice(String.valueOf(0.0));
                channelFee.setSumPrice(channelFee.getUnpayPrice());
                cacheHandle.setChannelFee(parkCode, channelCode, channelFee);
                return ObjectResponse.success(channelFee);
            }

            List<NotPayDetail> notPayDetails = new ArrayList<>();

            BigDecimal totalNotPayPrice = new BigDecimal(0);
            for (OrderNotpay orderNotPay : orderNotpays) {
                // 如果欠费记录的订单号为当前订单号，则不加入到欠费记录中
                if (orderNotPay.getOrderNum().equals(channelFee.getOrderNum())) {
                    log.info("[查询欠费记录] 已作为当次订单计费, 跳过欠费记录[{}]", orderNotPay);
                    continue;
                }
                // Both the detail's unpaid amount and the running total use totalPrice; the
                // discount is only copied for display. parkTime is exit minus enter, and it is
                // null when the enter time is missing.
                NotPayDetail notPayDetail = NotPayDetail.builder().orderNum(orderNotPay.getOrderNum())
                        .enterTime(orderNotPay.getEnterTime())
                        .exitTime(orderNotPay.getExitTime())
                        .totalPrice(orderNotPay.getTotalPrice().toString())
                        .discountPrice(orderNotPay.getDiscountPrice().toString())
                        .unPayPrice(orderNotPay.getTotalPrice().toString())
                        .parkTime(orderNotPay.getEnterTime() == null ? null : orderNotPay.getExitTime() - orderNotPay.getEnterTime())
                        .build();
                notPayDetails.add(notPayDetail);
                totalNotPayPrice = totalNotPayPrice.add(orderNotPay.getTotalPrice());
            }
            channelFee.setNotPayDetails(notPayDetails);
            channelFee.setTotalNotPayPrice(totalNotPayPrice.toString());
            // Example: records priced 10.00 and 5.50 give totalNotPayPrice 15.50; with a cached
            // unpayPrice of "8" the sumPrice becomes 23.50.
            BigDecimal sumPrice = new BigDecimal(channelFee.getUnpayPrice()).add(totalNotPayPrice);
            channelFee.setSumPrice(sumPrice.toString());
            // Writing the result back means later offline or exType 1 queries on this channel read
            // the chosen unpaid orders.
            cacheHandle.setChannelFee(parkCode, channelCode, channelFee);
            return ObjectResponse.success(channelFee);
        } finally {
            redisUtils.releaseLock(key);
        }
    }

    private ObjectResponse<QueryOrderFeeResponse> execute(QueryOrderFeeRequest queryOrderFeeRequest) {
        // In offline mode only the channel cache is used; nothing is computed, and 3008 means no
        // fee is cached for this channel.
        if (Boolean.TRUE.equals(queryOrderFeeRequest.getIsOffline())) {
            QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
            if (channelFee == null) {
                return ObjectResponse.failed("3008");
            }
            return ObjectResponse.success(channelFee);
        }
        String orderNum = queryOrderFeeRequest.getOrderNum();
        String parkCode = queryOrderFeeRequest.getParkCode();
        String plateNum = queryOrderFeeRequest.getPlateNum();
        Park park;
        OrderInfo orderInfo = new OrderInfo();
        // An order number takes precedence over the park code, and the park is then found through
        // the order's park id.
        if (StringUtils.isNotBlank(orderNum)) {
            orderInfo = orderInfoDao.selectByOrderNum(orderNum);
            // 判断orderInfo是否为空，抛出异常
            AssertTools.notNull(orderInfo, "402", "订单号不存在");
            // 根据订单查询车场信息
            park = (Park) parkService.findByParkId(orderInfo.getParkId()).getData();
        } else {
            // 查询车场信息
            park = (Park) parkService.findByParkCode(parkCode).getData();
            AssertTools.notNull(park, "402", "车场未注册");
            // When plateNum is null, orderInfo stays the blank object created above instead of
            // becoming null. The later null checks therefore let it through, and the offline-fee
            // check is skipped because it has no order number.
            if (plateNum != null) {
                // 通过车牌号码在云上匹配订单
                orderInfo.setPlateNum(plateNum);
                orderInfo.setParkId(park.getId());
                // The order found for this plate in this park replaces the blank object and may be
                // null.
                ObjectResponse<OrderInfo> infoObjectResponse = orderService.findInParkId(plateNum, park.getId());
                orderInfo = infoObjectResponse.getData();
            }
        }
        // Orders whose service status is 2 or 3 are treated as if no order had been found.
        if (orderInfo != null && (orderInfo.getServiceStatus() != null && (orderInfo.getServiceStatus().equals(2) || orderInfo.getServiceStatus().equals(3)))) {
            // 服务状态为2或3的订单按未找到订单处理
            orderInfo = null;
        }
        // 判断费用是否有效
        if (orderInfo != null && orderInfo.getOrderNum() != null && redisUtils.exists("offline:fee:" + orderInfo.getOrderNum())) {
            QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
            if (channelFee == null) {
                return ObjectResponse.failed("3001", "费用过期，请联系管理员重新查费");
            }
            return ObjectResponse.success(channelFee);
        }
        ParkConfig parkConfig = parkConfigDao.selectByParkId(park.getId());
        // In this branch the pnc service does the fee work, and only its status fields come back
        // to the caller.
        if (parkConfig.getDataCollection().equals(DataCollectionEnum.端网云.getType())) {
            // When the park's entryPayFlag is 1 and the channel's device has inandoutType 1, the
            // order is dropped, so the pnc service computes without the matched order.
            if (plateNum != null && parkConfig.getEntryPayFlag() != null && Integer.valueOf("1").equals(parkConfig.getEntryPayFlag()) && queryOrderFeeRequest.getChannelId() != null) {
                ObjectResponse<ParkInoutdevice> channelInfo = parkService.getInOutDeviceByCode(park.getId(), queryOrderFeeRequest.getChannelId());
                ParkInoutdevice parkInoutdevice = channelInfo.getData();
                if (parkInoutdevice.getInandoutType() != null && Integer.valueOf("1").equals(parkInoutdevice.getInandoutType())) {
                    orderInfo = null;
                }
            }
            // 端网云
            ObjectResponse<Void> objectResponse = pncQueryFeeService.queryFee(queryOrderFeeRequest, orderInfo, park);
            // The pnc call returns Void, so this response carries code, message and trace id but
            // no fee data.
            ObjectResponse<QueryOrderFeeResponse> response = new ObjectResponse<>();
            response.setCode(objectResponse.getCode());
            response.setMsg(objectResponse.getMsg());
            response.setTraceId(objectResponse.getTraceId());
            return response;
        }  else {
            // exType为1时优先取通道缓存的费用，没有则查询欠费
            if (Integer.valueOf(1).equals(queryOrderFeeRequest.getExType())) {
                QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(queryOrderFeeRequest.getParkCode(), queryOrderFeeRequest.getChannelId());
                if (channelFee == null) {
                    channelFee = queryNotPay(queryOrderFeeRequest, parkConfig, park);
                }
                if (channelFee == null) {
                    return ObjectResponse.failed("3008");
                }
                return ObjectResponse.success(channelFee);
            }

            if (orderInfo == null) {
                // With no order, a caller that asked for unpaid records can still get a response
                // made only from them. When recovery is closed or no records exist, this ends in
                // the same 3001 as the plain case.
                if (Boolean.TRUE.equals(queryOrderFeeRequest.getWithNotPay())) {
                    QueryOrderFeeResponse queryOrderFeeResponse = queryNotPay(queryOrderFeeRequest, plateNum, parkConfig, null, park.getParkName());
                    if (queryOrderFeeResponse == null) {
                        throw new ResponseBodyException("3001", "未找到入场信息");
                    }
                    return ObjectResponse.success(queryOrderFeeResponse);
                }
                throw new ResponseBodyException("3001", "未找到入场信息");
            }
            // The p2c fee is computed first, and when unpaid records are wanted its data object is
            // passed to queryNotPay. That object may be modified in place, and the original
            // response is returned if queryNotPay yields null.
            ObjectResponse<QueryOrderFeeResponse> objectResponse = p2cQueryFeeService.queryFee(queryOrderFeeRequest, orderInfo, park, parkConfig);
            if (Boolean.TRUE.equals(queryOrderFeeRequest.getWithNotPay())) {
                QueryOrderFeeResponse queryOrderFeeResponse = queryNotPay(queryOrderFeeRequest, plateNum, parkConfig, objectResponse.getData(), park.getParkName());
                if (queryOrderFeeResponse == null) {
                    return objectResponse;
                }
                return ObjectResponse.success(queryOrderFeeResponse);
            }
            return objectResponse;
        }
    }

    /**
     * This entry requires a plate and always starts from an empty fee built from the request. The
     * result is therefore an unpaid-only response rather than null when nothing is added.
     */
    public QueryOrderFeeResponse queryNotPay(QueryOrderFeeRequest queryOrderFeeRequest, ParkConfig parkConfig, Park park) {
        if (queryOrderFeeRequest.getPlateNum() == null) {
            throw new ResponseBodyException("400", "车牌号不能为空");
        }
        return queryNotPay(queryOrderFeeRequest, queryOrderFeeRequest.getPlateNum(), parkConfig,
                QueryOrderFeeResponse.buildEmptyOrderFee(queryOrderFeeRequest.getPlateNum(), park.getParkName(), parkConfig.getIsfreeAfterpay(15), queryOrderFeeRequest.getCarType(), queryOrderFeeRequest.getOrderNum()), park.getParkName());
    }

    /**
     * Returns the given response unchanged at each early exit, which may be null. It exits when
     * the park has no open recovery setting, or the plate is empty, 未识别 or 无牌车. It also exits when
     * unpaid amounts are already present, or neither pay type is configured.
     */
    public QueryOrderFeeResponse queryNotPay(QueryOrderFeeRequest queryOrderFeeRequest, String plateNum, ParkConfig parkConfig, QueryOrderFeeResponse queryOrderFeeResponse, String parkName) {
        // 查看车场是否开启欠费追缴，未开启则返回计费数据
        Long parkId = parkConfig.getParkId();
        List<ParkRecovery> recoverys = parkRecoveryService.getOpenParkRecoveryByParkIds(Collections.singletonList(parkId));
        if (CollectionUtils.isEmpty(recoverys)) {
            return queryOrderFeeResponse;
        }
        // With no plate argument, the plate of the given response is used instead.
        if (plateNum == null) {
            plateNum = queryOrderFeeResponse == null ? null : queryOrderFeeResponse.getPlateNum();
        }
        if (StringUtils.isEmpty(plateNum) || "未识别".equals(plateNum) || "无牌车".equals(plateNum)) {
            // 车牌号为空、未识别或无牌车，返回计费数据
            return queryOrderFeeResponse;
        }
        // 已有欠费金额大于0，则不再查询欠费
        if (queryOrderFeeResponse != null && NumberUtils.parseDouble(queryOrderFeeResponse.getTotalNotPayPrice()) > 0) {
            return queryOrderFeeResponse;
        }
        // This check reads the request's own plate, not the resolved one, so a park code and
        // channel without a request plate always exit here, even when a plate came from the
        // response.
        if (queryOrderFeeRequest.getParkCode() != null && queryOrderFeeRequest.getChannelId() != null && queryOrderFeeRequest.getPlateNum() == null) {
            return queryOrderFeeResponse;
        }
        if (parkConfig.getEnterpayType() == null && parkConfig.getExitpayType() == null) {
            return queryOrderFeeResponse;
        }
        Integer exType = queryOrderFeeRequest.getExType();
        // The channel device's inandoutType overrides the request's exType whenever the device
        // lookup succeeds.
        if (queryOrderFeeRequest.getChannelId() != null) {
            ObjectResponse<ParkInoutdevice> parkInoutDeviceObjectResponse = parkService.getInOutDeviceByCode(parkId, queryOrderFeeRequest.getChannelId());
            if (ObjectResponse.isSuccess(parkInoutDeviceObjectResponse)) {
                exType = parkInoutDeviceObjectResponse.getData().getInandoutType();
            }
        }
        List<OrderNotpay> orderNotPays = orderNotpayService.queryNotPayFee(parkId, plateNum, exType, parkConfig);
        if (CollectionUtils.isEmpty(orderNotPays)) {
            return queryOrderFeeResponse;
        }
        // An empty fee is built only when there are records to attach, so a null input stays null
        // unless unpaid records exist.
        if (queryOrderFeeResponse == null) {
            queryOrderFeeResponse = QueryOrderFeeResponse.buildEmptyOrderFee(plateNum, parkName, parkConfig.getIsfreeAfterpay(15), queryOrderFeeRequest.getCarType(), null);
        }

        List<NotPayDetail> notPayDetails = new ArrayList<>();

        BigDecimal totalNotPayPrice = new BigDecimal(0);
        for (OrderNotpay orderNotPay : orderNotPays) {
            // 如果欠费记录的订单号为当前订单号，则不加入到欠费记录中
            if (orderNotPay.getOrderNum().equals(queryOrderFeeResponse.getOrderNum())) {
                log.info("[查询欠费记录] 已作为当次订单计费, 跳过欠费记录[{}]", orderNotPay);
                continue;
            }
            NotPayDetail notPayDetail = NotPayDetail.builder().orderNum(orderNotPay.getOrderNum())
                    .enterTime(orderNotPay.getEnterTime())
                    .exitTime(orderNotPay.getExitTime())
                    .totalPrice(orderNotPay.getTotalPrice().toString())
                    .discountPrice(orderNotPay.getDiscountPrice().toString())
                    .unPayPrice(orderNotPay.getTotalPrice().toString())
                    .parkTime(orderNotPay.getEnterTime() == null ? null : orderNotPay.getExitTime() - orderNotPay.getEnterTime())
                    .build();
            notPayDetails.add(notPayDetail);
            totalNotPayPrice = totalNotPayPrice.add(orderNotPay.getTotalPrice());
        }
        // The same object that was passed in is modified and returned, so a caller still holding
        // it sees the merged values.
        queryOrderFeeResponse.setNotPayDetails(notPayDetails);
        queryOrderFeeResponse.setTotalNotPayPrice(totalNotPayPrice.toString());
        // sumPrice is the current unpaid price plus every included record's totalPrice. For
        // example, "0" with one record of 12.00 gives 12.00.
        BigDecimal sumPrice = new BigDecimal(queryOrderFeeResponse.getUnpayPrice()).add(totalNotPayPrice);
        queryOrderFeeResponse.setSumPrice(sumPrice.toString());
        return queryOrderFeeResponse;
    }

    /**
     * Builds a third-party fee request with the exit time set to now, and asks the third party's
     * configured fee URL for the fee. Any exception is returned as 3001 with its message. This
     * includes a missing car-info row, or a park time outside int range rejected by
     * Math.toIntExact.
     */
    private ObjectResponse<QueryOrderFeeResponse> JTCFeeResp(ParkConfig parkConfig, OrderInfo orderInfo, Park park) {
        try {
            JTCPackageDto jtc = jtcFeeService.getJTCParkId(orderInfo.getPlateNum(), orderInfo.getParkId());
            // Without a package for this plate and park, no request is sent and the call fails
            // with 3001.
            if (jtc == null) {
                log.info("第三方计费失败，未获取到第三方车场配置");
                return ObjectResponse.failed("3001", "第三方计费失败，未获取到第三方车场配置");
            }
            ThirdInfo payUrlThirdInfo = thirdInfoService.getThirdFeeUrl(parkConfig.getParkId());
            OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
            ThirdFeeRequest thirdFeeRequest = new ThirdFeeRequest();
            thirdFeeRequest.setCarType(orderInfo.getCarType());
            thirdFeeRequest.setEnterTime(orderInfo.getEnterTime());
            thirdFeeRequest.setExitTime(DateTools.unixTimestamp());
            thirdFeeRequest.setOrderNum(orderInfo.getOrderNum());
            thirdFeeRequest.setParkCode(park.getParkCode());
            // The park time is the difference between now and the order's enter time, in the units
            // that DateTools.unixTimestamp returns.
            thirdFeeRequest.setParkTime(Math.toIntExact(thirdFeeRequest.getExitTime() - orderInfo.getEnterTime()));
            thirdFeeRequest.setPlateNum(orderInfo.getPlateNum());
            thirdFeeRequest.setPlateColor(carInfo.getPlateColor());
            thirdFeeRequest.setParkId(parkConfig.getParkId());
            return queryThirdFeeService.getThirdFeeFromUrl(payUrlThirdInfo, thirdFeeRequest);
        } catch (Exception e) {
            log.error("三方请求支付处理失败: {}. orderInfo[{}], parkConfig[{}]", e.getMessage(), orderInfo, parkConfig, e);
            return ObjectResponse.failed("3001", e.getMessage());
        }
    }
}
