/*
 * Sends a parking-fee query down to a park's local system and, when the asynchronous reply arrives
 * through notify, turns it into a platform fee response that is pushed back to the caller.
 * queryFee copies and trims the request through buildRequest, which may redirect the query to a
 * channel recorded in Redis for a pending exit payment, then signs and sends it and returns only a
 * message id. notify maps the reply code and, on success, calls getQueryOrderFeeResponse, which
 * links local order ids to platform orders and may create a main order through OrderEnterService
 * when none exists. It then fills missing history amounts, derives a status with getFeeStatus,
 * checks that status against paid records, builds region sub-bills and caches coupon details in
 * Redis for one day. For the manual PULL_FEE flow, notify also reshapes the result into a
 * PullfeeResponse and caches the latest per-channel fee through CacheHandle.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.dao.VipTypeDao;
import com.ellerix.basics.dao.park.ParkRegionDao;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.cloudcenter.api.AlarmService;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.api.QueryFeeService;
import com.ellerix.cloudcenter.api.order.OrderEnterService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.EnterRequest;
import com.ellerix.cloudcenter.domain.request.QueryFeeRequest;
import com.ellerix.cloudcenter.domain.request.pnc.ExitPayCautionRequest;
import com.ellerix.cloudcenter.domain.response.NotPayDetail;
import com.ellerix.cloudcenter.domain.response.PullfeeResponse;
import com.ellerix.cloudcenter.domain.response.QueryFeeRegionDetail;
import com.ellerix.cloudcenter.domain.response.QueryFeeResponse;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.VipTypeDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderPayDiscount;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.order.service.impl.OrderSonInfoServiceImpl;
import com.ellerix.park.component.AsyncNotifyClient;
import com.ellerix.park.domain.constant.RedisDiscountKeyConstant;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.handle.PncDownHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@RefreshScope
public class QueryFeeServiceImpl implements QueryFeeService, NotifyService<QueryFeeRequest> {

    private static final Logger log = LoggerFactory.getLogger(QueryFeeServiceImpl.class);

    @Resource
    private PncDownHandle downHandle;
    @Resource
    private AlarmService alarmService;
    @Resource
    private AsyncNotifyClient asyncNotifyClient;
    @Resource
    private OrderDiscountDao orderDiscountDao;
    @Resource
    private OrderPayDao orderPayDao;
    /**
     * Injected lazily, so the OrderEnterService bean is resolved on first use rather than when
     * this service is constructed.
     */
    @Resource
    @Lazy
    private OrderEnterService orderEnterService;
    @Resource
    private OrderInfoDao orderInfoDao;
    @Resource
    private ParkService parkService;
    @Resource
    private OrderSonInfoServiceImpl orderSonInfoService;
    @Resource
    private ParkRegionDao parkRegionDao;
    @Resource
    private RedisUtils redisUtils;
    @Resource
    private CacheHandle cacheHandle;
    @Resource
    private VipTypeDao vipTypeDao;


    @Value("${pay.etc.lock:120}")
    private Integer etcLock;

    /**
     * Only dispatches the query; the fee itself arrives later through notify, matched by the
     * message id returned here.
     */
    @Override
    public ObjectResponse<Void> queryFee(QueryFeeRequest queryFeeRequest) {
        String key = queryFeeRequest.getKey();
        Long parkId = queryFeeRequest.getParkId();
        // The copy has key, parkId, topic and extraInfo cleared, which is why those values are
        // read from the original request and passed to the send call separately.
        QueryFeeRequest request = buildRequest(parkId, queryFeeRequest);
        String messageId = downHandle.signAndSendAsyncResult(parkId, queryFeeRequest.getParkCode(), key,
                DownServiceEnum.缴费查询.getServiceName(), request,
                queryFeeRequest.getChannelId(), queryFeeRequest.getTopic(), queryFeeRequest.getExtraInfo());
        // An empty message id means the send did not go out; an alarm is raised for the park and
        // channel, and code 3001 is returned.
        if (StringUtils.isEmpty(messageId)) {
            alarmService.queryFeeFailHandler(queryFeeRequest.getParkCode(), parkId, queryFeeRequest.getChannelId());
            return ObjectResponse.failed("3001", "下发消息失败");
        }
        // On a successful send, the message id is passed as the second argument of
        // ObjectResponse.failed under code 12002, so callers read the id from there rather than
        // from the data.
        return ObjectResponse.failed("12002", messageId);
    }


    /**
     * Invoked once per reply to a message sent by queryFee; the reply data is parsed into a
     * QueryFeeResponse before the code is checked, and every path ends in exactly one callBack.
     */
    @Override
    public void notify(String messageId, ObjectResponse<String> response, SendInfoRecord<QueryFeeRequest> sendInfoRecord) {
        QueryFeeResponse queryFeeResponse = JsonUtils.parseObject(response.getData(), QueryFeeResponse.class);
        QueryFeeRequest queryFeeRequest = sendInfoRecord.getParams();
        // The send record may not carry the original parameters; an empty request stands in so
        // later getters such as getParkCode and getChannelId return nulls instead of failing on a
        // null reference.
        if (queryFeeRequest == null) {
            queryFeeRequest = new QueryFeeRequest();
        }

        ObjectResponse<Object> objectResponse = new ObjectResponse<>();
        // These four codes are forwarded unchanged with their message and trace id and no data,
        // skipping the fee calculation.
        if (response.getCode().equals("3004")
                || response.getCode().equals("3007")
                || response.getCode().equals("3008")
                || response.getCode().equals("3010")) {
            objectResponse.setCode(response.getCode());
            objectResponse.setMsg(response.getMsg());
            objectResponse.setTraceId(response.getTraceId());
        } else if (ObjectResponse.isSuccess(response)) {
            try {
                QueryOrderFeeResponse queryOrderFeeResponse = getQueryOrderFeeResponse(sendInfoRecord, queryFeeResponse, queryFeeRequest);
                objectResponse = ObjectResponse.success(queryOrderFeeResponse);
            } catch (ResponseBodyException e) {
                objectResponse.setCode(e.getErrCode());
                objectResponse.setMsg(e.getMessage());
            }
        } else {
            // Any other failure is collapsed to 3001 while keeping the original message.
            objectResponse.setCode("3001");
            objectResponse.setMsg(response.getMsg());
        }

        // 人工服务的费用请求
        if (QueryFeeRequest.ExtraInfoEnum.PULL_FEE.val.equals(sendInfoRecord.getExtraInfo())) {
            PullfeeResponse pullfeeResponse = new PullfeeResponse();
            if (ObjectResponse.isSuccess(objectResponse)) {
                QueryOrderFeeResponse data = (QueryOrderFeeResponse) objectResponse.getData();
                String discountPrice = data.getDiscountPrice();
                String unpayPrice = data.getUnpayPrice();
                String discountAmount = data.getDiscountAmount();
                pullfeeResponse.setTotalPrice(data.getTotalAmount());
                // The reported discount is the sum of the cloud discount and the local discount,
                // e.g. discountPrice "5.00" and discountAmount "3.00" give "8.00", while
                // currentDiscountPrice keeps only "5.00".
                pullfeeResponse.setDiscountPrice(NumberUtils.decimalAdd(discountPrice, discountAmount).toString());
                pullfeeResponse.setCurrentDiscountPrice(discountPrice);
                pullfeeResponse.setPaidPrice(data.getPaidAmount());
                pullfeeResponse.setNeedPayPrice(unpayPrice);
                pullfeeResponse.setQueryTime(data.getQueryTime());
                pullfeeResponse.setLastPayTime(data.getPayTime());
                pullfeeResponse.setOrderNum(data.getOrderNum());
                pullfeeResponse.setInsideDetails(data.getInsideDetails());
                //缓存查询费用
                cacheHandle.setChannelFee(queryFeeRequest.getParkCode(), queryFeeRequest.getChannelId(), data);
            } else if (objectResponse.getCode().equals("3004")) {
                // With code 3004 the last cached fee for this park and channel is reported as
                // fully paid: paidPrice becomes paid plus unpaid, e.g. 10.00 + 5.00 = 15.00,
                // needPayPrice is "0.00", and no query time is set; the 3004 code is kept.
                QueryOrderFeeResponse data = cacheHandle.getChannelFee(queryFeeRequest.getParkCode(), queryFeeRequest.getChannelId());
                // When nothing is cached, only a log line is written and the empty PullfeeResponse
                // is still attached.
                if (data == null) {
                    log.info("[人工查询费用] 查询最新费用失败，车辆已离场[{}]", queryFeeRequest);
                } else {
                    String discountPrice = data.getDiscountPrice();
                    String discountAmount = data.getDiscountAmount();
                    pullfeeResponse.setTotalPrice(data.getTotalAmount());
                    pullfeeResponse.setDiscountPrice(NumberUtils.decimalAdd(discountPrice, discountAmount).toString());
                    pullfeeResponse.setCurrentDiscountPrice(discountPrice);
                    pullfeeResponse.setPaidPrice(NumberUtils.decimalAdd(data.getPaidAmount(), data.getUnpayPrice()).toString());
                    pullfeeResponse.setNeedPayPrice("0.00");
                    pullfeeResponse.setLastPayTime(data.getPayTime());
                    pullfeeResponse.setOrderNum(data.getOrderNum());
                    pullfeeResponse.setInsideDetails(data.getInsideDetails());
                    //缓存查询费用
                    cacheHandle.setChannelFee(queryFeeRequest.getParkCode(), queryFeeRequest.getChannelId(), data);
                }
            }else {
                // Every other failure is replaced with a bare 3001, dropping the original message.
                objectResponse = ObjectResponse.failed("3001");
            }
            objectResponse.setData(pullfeeResponse);
        }
        // Routes the result back using the topic and environment stored with the original send
        // record.
        asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(), objectResponse);
    }

    /**
     * Builds the platform view of a successful reply and may write to the database and Redis along
     * the way. It throws ResponseBodyException with code 3001 when the reply has neither an order
     * id nor unpaid details, or when the park or its configuration cannot be loaded. At the end it
     * also stores the reply's discount numbers, possibly null, under a DISCOUNT_USE_PRE key for
     * 86400 seconds.
     */
    private QueryOrderFeeResponse getQueryOrderFeeResponse(SendInfoRecord<QueryFeeRequest> sendInfoRecord,
                                                           QueryFeeResponse queryFeeResponse, QueryFeeRequest queryFeeRequest) {

        // Falls back to the plate from the request when the reply omits it, so the copy below and
        // later logs carry a plate.
        if (queryFeeResponse.getPlateNum() == null && queryFeeRequest.getPlateNum() != null) {
            queryFeeResponse.setPlateNum(queryFeeRequest.getPlateNum());
        }

        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        // Spring's copyProperties copies every property with a matching name and type, so amounts,
        // times and details start as the reply's values.
        BeanUtils.copyProperties(queryFeeResponse, queryOrderFeeResponse);
        List<NotPayDetail> notPayDetails = queryFeeResponse.getNotPayDetails();
        if (CollectionUtils.isNotEmpty(notPayDetails)) {
            // Null local order ids are dropped before the IN query; matches are limited to the
            // park that sent the reply.
            List<String> localOrderIds = notPayDetails.stream().map(NotPayDetail::getOrderId).filter(Objects::nonNull).collect(Collectors.toList());
            List<OrderInfo> orderInfos = orderInfoDao.selectList(Wrappers.lambdaQuery(OrderInfo.class)
                    .eq(OrderInfo::getParkId, sendInfoRecord.getParkId())
                    .in(OrderInfo::getLocalOrderNum, localOrderIds));
            if (CollectionUtils.isNotEmpty(orderInfos)) {
                // If two platform orders share a local order number, the later one in the result
                // list wins.
                Map<String, OrderInfo> map = orderInfos.stream().collect(Collectors.toMap(OrderInfo::getLocalOrderNum, Function.identity(), (older, newer) -> newer));
                // peek sets orderNum on the existing detail objects; details with no matching
                // platform order keep their orderNum unset.
                List<NotPayDetail> payDetails = notPayDetails.stream().peek(notPayDetail -> {
                    OrderInfo orderInfo1 = map.get(notPayDetail.getOrderId());
                    if (orderInfo1 != null) {
                        notPayDetail.setOrderNum(orderInfo1.getOrderNum());
                    }
                }).collect(Collectors.toList());
                queryOrderFeeResponse.setNotPayDetails(payDetails);
            }
        }
        // Marked 1 only when no platform order is found and there are no unpaid details, and then
        // passed to the simulated entry below.
        int isInside = 0;
        String orderId = queryFeeResponse.getOrderId();
        boolean hasNotPay = CollectionUtils.isNotEmpty(queryFeeResponse.getNotPayDetails());
        // A reply must carry either a current order id or unpaid details; with neither there is
        // nothing to price.
        if (StringUtils.isBlank(orderId) && !hasNotPay) {
            log.warn("[端网云查费] 缴费查询返回信息有误, orderId为空，请求参数：{}", queryFeeRequest);
            throw new ResponseBodyException("3001", "查询结果有误");
        }
        // Both the park and its advanced configuration must load; the configuration later decides
        // entry-payment handling and the free time.
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(sendInfoRecord.getParkId());
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            log.warn("[端网云查费] 车场不存在, parkId[{}]", sendInfoRecord.getParkId());
            throw new ResponseBodyException("3001", "车场不存在");
        }
        // 车场配置信息，定制化费用返回需要
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(sendInfoRecord.getParkId());
        if (!ObjectResponse.isSuccess(parkConfigObjectResponse)) {
            log.warn("[端网云查费] 车场高级配置不存在, parkId[{}]", sendInfoRecord.getParkId());
            throw new ResponseBodyException("3001", "车场高级配置不存在");
        }
        Park park = parkObjectResponse.getData();
        ParkConfig parkConfig = parkConfigObjectResponse.getData();
        OrderInfo orderInfo = null;

        // The platform order is looked up by the local order number within this park only when the
        // reply gave an order id.
        if (StringUtils.isNotBlank(orderId)) {
            OrderInfo orderInfoParam = new OrderInfo();
            orderInfoParam.setLocalOrderNum(orderId);
            orderInfoParam.setParkId(park.getId());
            orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfoParam);
        }
        // Without a platform order, a placeholder holding only the plate is used; its blank order
        // number lets the block below create one.
        if (orderInfo == null) {
            log.info("[端网云查费] 云平台未查询到在场记录, 本地订单号[{}], 车牌[{}]", orderId, queryOrderFeeResponse.getPlateNum());
            orderInfo = new OrderInfo();
            orderInfo.setPlateNum(queryOrderFeeResponse.getPlateNum());
            if (!hasNotPay) {
                isInside = 1;
            }
        }
        // 无入场记录返回固定停车费，补一条主订单信息
        if (StringUtils.isBlank(orderInfo.getOrderNum()) && !hasNotPay) {
            // Runs only when there is still no order number and no unpaid details; it records a
            // simulated entry so later payments have a main order. Any exception, including one
            // from the channel lookups, is logged and swallowed, so the fee is still returned.
            try {
                orderInfo.setParkId(park.getId());
                Long enterTime = queryFeeResponse.getEnterTime();
                // A missing entry time falls back to the current Unix timestamp, both here and in
                // the entry request.
                orderInfo.setEnterTime(enterTime == null ? DateTools.unixTimestamp() : enterTime);
                EnterRequest enterRequest = new EnterRequest();
                enterRequest.setParkId(park.getId());
                enterRequest.setOrderId(orderId);
                enterRequest.setPlateNum(queryFeeResponse.getPlateNum());
                enterRequest.setType(1);
                enterRequest.setCarType(1);
                enterRequest.setEnterTime(enterTime == null ? DateTools.unixTimestamp() : enterTime);
                enterRequest.setChannelId(queryFeeRequest.getChannelId());
                enterRequest.setIsInside(isInside);
                // 默认标记为无入场记录
                enterRequest.setNoneEnterFlag(true);
                // The record is cleared of the no-entry flag only when a channel was queried,
                // entryPayFlag is 1 and that channel's in/out type is 1; Integer.valueOf(1).equals
                // also treats null flags as not set.
                if (queryFeeRequest.getChannelId() != null && Integer.valueOf(1).equals(parkConfig.getEntryPayFlag())) {
                    ObjectResponse<ParkInoutdevice> channelInfo = parkService.getInOutDeviceByCode(park.getId(), queryFeeRequest.getChannelId());
                    ParkInoutdevice parkInoutdevice = channelInfo.getData();
                    // 开启入场缴费且查询通道为入口时，不标记为无入场记录
                    if (Integer.valueOf(1).equals(parkInoutdevice.getInandoutType())) {
                        enterRequest.setNoneEnterFlag(false);
                    }
                }

                // The holder lets the lambda below hand back the region id of the chosen entry
                // channel, which a plain local variable could not do.
                AtomicReference<Long> regionIdHolder = new AtomicReference<>();
                // 未传通道时，采用主入口通道补订单
                if (enterRequest.getChannelId() == null) {
                    // Without a channel, the type-1 channels are fetched and any one marked
                    // isMaster 1 is used; if none is marked, the channel stays null and no region
                    // is taken from it.
                    ObjectResponse<List<ParkInoutdevice>> objectResponse = parkService.getChannelByType(park.getId(), 1);
                    if (ObjectResponse.isSuccess(objectResponse)) {
                        Optional<ParkInoutdevice> optional = objectResponse.getData().stream().filter(pd -> Integer.valueOf(1).equals(pd.getIsMaster())).findAny();
                        optional.ifPresent(pd -> {
                            regionIdHolder.set(pd.getRegionId());
                            enterRequest.setChannelId(pd.getInandoutCode());
                            log.info("[端网云查费] 补订单的入场通道编号[{}]", pd.getInandoutCode());
                        });
                    }
                }
                log.info("[端网云查费]无入场记录返回固定收费, 平台模拟入场参数[{}]", enterRequest);

                // On success the new order number is read from the "orderNum" entry of the
                // returned map; the region comes from the master channel if one was picked,
                // otherwise it is looked up from the channel code.
                ObjectResponse<Map<String, Object>> enterObjectResponse = orderEnterService.enter(enterRequest, park.getParkCode());
                if (ObjectResponse.isSuccess(enterObjectResponse)) {
                    Map<String, Object> objectMap = enterObjectResponse.getData();
                    orderInfo.setOrderNum((String) objectMap.get("orderNum"));
                    if (regionIdHolder.get() != null){
                        orderInfo.setRegionId(regionIdHolder.get());
                    }else if (enterRequest.getChannelId() != null){
                        ObjectResponse<ParkInoutdevice> channelInfo = parkService.getInOutDeviceByCode(park.getId(), enterRequest.getChannelId());
                        ParkInoutdevice parkInoutdevice = channelInfo.getData();
                        if (parkInoutdevice != null){
                            orderInfo.setRegionId(parkInoutdevice.getRegionId());
                        }
                    }
                }
            } catch (Exception e) {
                log.error("[端网云查费]无入场记录查询费用，保存主订单信息失败.请求参数[{}]", queryFeeRequest, e);
            }
        }
        // 补全本地历史支付金额
        if (StringUtils.isNotBlank(orderInfo.getOrderNum())) {
            // History amounts are filled only for an order that now has a number, and only when
            // the reply left total, paid or discount amount blank.
            dealHistoryMoney(orderInfo.getOrderNum(), park, queryOrderFeeResponse);
        }

        // Amounts are parsed to floats for the status rules; the paid-record comparison below
        // switches to BigDecimal where it compares exact values.
        float paidAmount = NumberUtils.parseFloat(queryOrderFeeResponse.getPaidAmount());
        float unPayPrice = NumberUtils.parseFloat(queryOrderFeeResponse.getUnpayPrice());
        float discountPrice = NumberUtils.parseFloat(queryOrderFeeResponse.getDiscountPrice());
        float discountAmount = NumberUtils.parseFloat(queryOrderFeeResponse.getDiscountAmount());
        float totalAmount = NumberUtils.parseFloat(queryOrderFeeResponse.getTotalAmount());
        Long payTime = queryOrderFeeResponse.getPayTime();

        // A pay time of 0 is treated as no payment yet and removed.
        if (payTime != null && 0 == payTime) {
            log.info("[端网云查费] 本地返回结果纠正，删除pay_time，参数=[{}]， 查询结果=[{}]", queryFeeRequest, queryFeeResponse);
            queryOrderFeeResponse.setPayTime(null);
        }

        // Example: total 10, unpaid 10, paid 0, cloud discount 0 and local discount 0 give status
        // 2, which the block below may still turn into 3.
        int status = getFeeStatus(paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);

        queryOrderFeeResponse.setStatus(status);
        status = queryOrderFeeResponse.getStatus();
        // A missing entry time again falls back to the current Unix timestamp.
        queryOrderFeeResponse.setEnterTime(orderInfo.getEnterTime() == null ? DateTools.unixTimestamp() : orderInfo.getEnterTime());
        queryOrderFeeResponse.setParkName(park.getParkName());
        // A null order number is replaced by "E" plus a generated code only in the response; the
        // early return just below checks orderInfo, so such responses skip payment checks,
        // sub-bills and coupon caching.
        queryOrderFeeResponse.setOrderNum(orderInfo.getOrderNum() == null ? "E" + CodeTools.GenerateOrderNum() : orderInfo.getOrderNum());
        queryOrderFeeResponse.setCarType(queryFeeRequest.getCarType());

        if (park.getId() != null) {
            if (parkConfig != null) {
                // The free time is parkConfig.getIsfreeAfterpay(15) cast to long, and 0 when the
                // configuration data is null.
                queryOrderFeeResponse.setFreeTime((long) parkConfig.getIsfreeAfterpay(15));
            } else {
                queryOrderFeeResponse.setFreeTime(0L);
            }
        }
        // 没有本地订单时直接返回
        if (StringUtils.isBlank(orderInfo.getOrderNum())) return queryOrderFeeResponse;
        // For status 2 or 4, the sum of this order's paid records (payStatus 2) decides whether
        // the local system has not yet seen a payment. Example: status 2 with unpaid 8.00 and
        // local paid records summing to 8.00 make the response paid, status 3, with paidAmount
        // "8.0" from String.valueOf on a float.
        if (status == 2 || status == 4) {
            OrderPay orderPay = new OrderPay();
            orderPay.setParkId(orderInfo.getParkId());
            orderPay.setOrderNum(orderInfo.getOrderNum());
            orderPay.setPayStatus(2); //1-未支付;2-已支付;3-支付中
            OrderSumFeeDto orderSumFeeDto = orderPayDao.sumFee(orderPay);
            if (orderSumFeeDto != null && orderSumFeeDto.getPaidPrice() > 0f) {
                float paidPrice = orderSumFeeDto.getPaidPrice();
                float sumDiscountPrice = orderSumFeeDto.getDiscountPrice();
                if ((status == 2 && NumberUtils.parseDecimal(unPayPrice).compareTo(NumberUtils.parseDecimal(paidPrice)) == 0)
                        || (status == 4 && (totalAmount == NumberUtils.decimalAdd(sumDiscountPrice, paidPrice, discountPrice).floatValue()))) {
                    log.info("[端网云查费] 本地未刷新已缴费, 车牌号[{}]", queryOrderFeeResponse.getPlateNum());
                    queryOrderFeeResponse.setUnpayPrice("0.00");
                    queryOrderFeeResponse.setPaidAmount(String.valueOf(paidPrice));
                    queryOrderFeeResponse.setDiscountAmount(String.valueOf(sumDiscountPrice));
                    queryOrderFeeResponse.setDiscountPrice("0.00");  // 使用优惠金额的表示已无可用优惠券
                    queryOrderFeeResponse.setPayTime(orderSumFeeDto.getLastPayTime());
                    queryOrderFeeResponse.setStatus(3);
                }
            }
        }
        // Region sub-bills carry the query time only when a channel was queried; the interior flag
        // is true only when the park's isInterior equals 1.
        queryOrderFeeResponse.setInsideDetails(handleInsideDetails(queryOrderFeeResponse, orderInfo, queryFeeRequest.getChannelId() != null, Integer.valueOf(1).equals(park.getIsInterior())));
        // 避免出现有优惠券金额返回，但是未返回优惠券号的情况，进行处理
        if (NumberUtils.parseDouble(queryFeeResponse.getDiscountPrice()) > 0 && StringUtils.isBlank(queryFeeResponse.getDiscountNos())) {
            // When the reply shows a cloud discount but no discount numbers, one discount of this
            // order with status 0 or 3 is taken, and its number is written back into the reply
            // object so the parsing and caching below can use it.
            OrderDiscount orderDiscount = orderDiscountDao.selectOne(Wrappers.lambdaQuery(OrderDiscount.class)
                    .eq(OrderDiscount::getOrderNum, orderInfo.getOrderNum())
                    .in(OrderDiscount::getStatus, Arrays.asList(0, 3))
                    .last("limit 1"));
            if (orderDiscount != null) {
                queryFeeResponse.setDiscountNos(orderDiscount.getDiscountNo());
                log.info("[端网云查费] 本地没有上报优惠券编号, orderNum[{}], discountNo[{}]", orderDiscount.getOrderNum(), orderDiscount.getDiscountNo());
            }
        }
        // Coupon details are parsed only when the reply shows a positive cloud discount.
        if (NumberUtils.parseDouble(queryFeeResponse.getDiscountPrice()) > 0) {
            String discountNos = queryFeeResponse.getDiscountNos();
            if (StringUtils.isNotBlank(discountNos)) {
                // The reported numbers are comma-separated and matched only within this park.
                List<OrderDiscount> orderDiscounts = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                        .eq(OrderDiscount::getParkId, park.getId())
                        .in(OrderDiscount::getDiscountNo, Arrays.asList(discountNos.split(","))));
                if (orderDiscounts.size() > 0) {
                    // 解析各种优惠券的详细信息
                    OrderPayDiscount.MerchantCouponsInfo merchantCouponsInfo = OrderPayDiscount.getMerchantCouponsInfo(orderDiscounts, NumberUtils.parseDecimal(queryFeeResponse.getMerchantDiscountPrice()));
                    OrderPayDiscount.ThirdCouponsInfo thirdCouponsInfo = OrderPayDiscount.getThirdCouponsInfo(orderDiscounts, NumberUtils.parseDecimal(queryFeeResponse.getThirdDiscountPrice()));
                    if (merchantCouponsInfo != null) {
                        //如果解析出商家券，计入解析资源
                        String merchantDiscountKey = RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + park.getId() + ":" + orderInfo.getOrderNum();
                        // All coupon kinds share one hash per park and order, one field per
                        // source, each written with an 86400-second lifetime.
                        redisUtils.hPut(merchantDiscountKey, OrderPayDiscount.DiscountSourceEnum.MERCHANT_COUPONS.getDesc(), merchantCouponsInfo, 86400L);
                    }
                    if (thirdCouponsInfo != null) {
                        //如果解析出三方券，计入解析资源
                        String thirdDiscountKey = RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + park.getId() + ":" + orderInfo.getOrderNum();
                        redisUtils.hPut(thirdDiscountKey, OrderPayDiscount.DiscountSourceEnum.THIRD_COUPONS.getDesc(), thirdCouponsInfo, 86400L);
                    }
                }
            }
            // Each VIP type id goes through setVipCouponsInfo; the VIP entry is cached even when
            // no type id is found, in which case it holds no types.
            if (CollectionUtils.isNotEmpty(queryFeeResponse.getVipTypeId())) {
                OrderPayDiscount.VipCouponsInfo vipCouponsInfo = new OrderPayDiscount.VipCouponsInfo();
                for (Integer typeId : queryFeeResponse.getVipTypeId()) {
                    setVipCouponsInfo(typeId, NumberUtils.parseDecimal(queryFeeResponse.getVipDiscountPrice()), vipCouponsInfo);
                }
                //如果解析出会员券，计入解析资源
                String vipDiscountKey = RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + park.getId() + ":" + orderInfo.getOrderNum();
                redisUtils.hPut(vipDiscountKey, OrderPayDiscount.DiscountSourceEnum.VIP_COUPONS.getDesc(), vipCouponsInfo, 86400L);
            }
        }
        // 使用过的优惠卷号放缓存处理
        redisUtils.set(RedisDiscountKeyConstant.DISCOUNT_USE_PRE + park.getId() + ":" + orderInfo.getOrderNum(), queryFeeResponse.getDiscountNos(), 86400L);
        return queryOrderFeeResponse;
    }

    /**
     * 处理区域子账单信息
     */
    private List<QueryFeeRegionDetail> handleInsideDetails(QueryOrderFeeResponse response, OrderInfo mainOrder, boolean isChannelQueryFee, boolean isInterior) {
        // Returns null, a single whole-fee detail, or the valid region details plus an optional
        // main-region detail.
        List<QueryFeeRegionDetail> validInsideDetails = new ArrayList<>(2);
        // When the local side sends no region details, non-interior parks get null and interior
        // parks get one detail on the main order's region, e.g. unpaid 6.00 and discount 2.00 give
        // total 8.00 with unpaid 6.00.
        if(CollectionUtils.isEmpty(response.getInsideDetails())){
            if(!isInterior){
                return null;
            }
            QueryFeeRegionDetail insideDetail = new QueryFeeRegionDetail(null,
                    NumberUtils.decimalAdd(response.getUnpayPrice(), response.getDiscountPrice()).toString(),
                    NumberUtils.parseDecimal(response.getDiscountPrice()).toString(),
                    null, NumberUtils.parseDecimal(response.getUnpayPrice()).toString(),
                    NumberUtils.parseDecimal(response.getUnpayPrice()).toString(),
                    mainOrder.getRegionId(), null, mainOrder.getEnterTime(),
                    isChannelQueryFee?response.getQueryTime():null,
                    response.getPlateNum(), null);
            validInsideDetails.add(insideDetail);
            log.info("子账单信息{}",validInsideDetails);
            return validInsideDetails;
        }
        // Region codes are mapped to this park's region ids; Collectors.toMap throws
        // IllegalStateException if two regions share a code.
        Set<String> regionCodes = response.getInsideDetails().stream().map(QueryFeeRegionDetail::getRegionCode).collect(Collectors.toSet());
        Map<String, Long> parkRegionMap = parkRegionDao.selectList(Wrappers.lambdaQuery(ParkRegion.class)
                .eq(ParkRegion::getParkId, mainOrder.getParkId())
                .in(ParkRegion::getRegionCode, regionCodes)).stream().collect(Collectors.toMap(ParkRegion::getRegionCode, ParkRegion::getId));
        // If none of the reported regions exist for this park, no sub-bills are returned.
        if (parkRegionMap.isEmpty()) {
            log.info("分账信息区域无效或无对象子订单");
            return null;
        }
        // Sub-orders are keyed by region id; as above, a duplicate key makes toMap throw.
        Map<Long, OrderSonInfo> orderSonInfoMap = orderSonInfoService.getInfosByOrderNum(mainOrder.getParkId(), mainOrder.getOrderNum())
                .stream().collect(Collectors.toMap(OrderInfo::getRegionId, Function.identity()));
        List<QueryFeeRegionDetail> insideDetails = new ArrayList<>(orderSonInfoMap.size());
        // 主订单区域金额
        BigDecimal totalPrice = NumberUtils.decimalAdd(response.getUnpayPrice(), response.getDiscountPrice());
        // The main region's share starts as the whole fee and each positive region detail is
        // subtracted from it, e.g. total 20.00 with one region at 12.00 leaves 8.00 for the main
        // region.
        BigDecimal discountPrice = NumberUtils.parseDecimal(response.getDiscountPrice());
        BigDecimal unpaidPrice = NumberUtils.parseDecimal(response.getUnpayPrice());
        // 解析区域信息，并计算主订单金额
        for (QueryFeeRegionDetail insideDetail : response.getInsideDetails()) {
            double insideTotalAmount = NumberUtils.parseDouble(insideDetail.getTotalAmount());
            // Details with zero or negative totals are skipped before subtraction, so their
            // amounts stay in the main region's share.
            if(insideTotalAmount <= 0){
                log.info("区域金额为0, 暂不记录明细信息|{}|{}", mainOrder.getOrderNum(), insideDetail.getRegionCode());
                continue;
            }
            // The subtraction happens before the region id check, so a detail for an unknown
            // region is dropped but its amount is still removed from the main share.
            totalPrice = NumberUtils.decimalSubtract(totalPrice, insideDetail.getTotalAmount());
            discountPrice = NumberUtils.decimalSubtract(discountPrice, insideDetail.getDiscountPrice());
            unpaidPrice = NumberUtils.decimalSubtract(unpaidPrice, insideDetail.getUnpayPrice());

            Long regionId = parkRegionMap.get(insideDetail.getRegionCode());
            if (regionId == null) {
                log.info("无法找到对应区域信息|{}|{}", mainOrder.getOrderNum(), insideDetail.getRegionCode());
                continue;
            }
            insideDetail.setRegionId(regionId);
            insideDetail.setPlateNum(response.getPlateNum());
            // When sub-orders exist, a region without one is dropped; when there are none at all,
            // each region detail is kept with the main order's entry time.
            if (!orderSonInfoMap.isEmpty()) {
                OrderSonInfo orderSonInfo = orderSonInfoMap.get(regionId);
                if (orderSonInfo == null) {
                    log.info("无法找到对应区域子订单信息|{}|{}|{}", mainOrder.getOrderNum(), insideDetail.getRegionCode(), regionId);
                    insideDetail.setEnterTime(mainOrder.getEnterTime());
                    continue;
                } else {
                    insideDetail.setOrderSonId(orderSonInfo.getId());
                    insideDetail.setEnterTime(orderSonInfo.getEnterTime());
                    if(orderSonInfo.getExitTime() != null) {
                        insideDetail.setExitTime(orderSonInfo.getExitTime());
                    }
                }
            } else {
                insideDetail.setEnterTime(mainOrder.getEnterTime());
            }
            validInsideDetails.add(insideDetail);
        }
        // The main-region detail, carrying the remaining amounts, is added only when a sub-order
        // exists for the main order's region; without one, only the region details are returned,
        // possibly as an empty list.
        OrderSonInfo orderSonInfo = orderSonInfoMap.get(mainOrder.getRegionId());
        if (orderSonInfo == null) {
            log.info("无法找到主订单对应子订单信息|{}|{}", mainOrder.getOrderNum(), mainOrder.getRegionId());
        } else {
            QueryFeeRegionDetail insideDetail = new QueryFeeRegionDetail(null,
                    totalPrice.toString(),
                    discountPrice.toString(),
                    null,
                    unpaidPrice.toString(),
                    unpaidPrice.toString(),
                    orderSonInfo.getRegionId(),
                    orderSonInfo.getId(),
                    orderSonInfo.getEnterTime(),
                    isChannelQueryFee?response.getQueryTime():null,
                    response.getPlateNum(), null);
            validInsideDetails.add(insideDetail);
        }
        log.info("子账单信息{}",validInsideDetails);
        return validInsideDetails;
    }

    /**
     * 获取当前车辆的缴费状态(1-无需缴费; 2-需要缴费; 3-已支付; 4-支付中)
     *
     * @param paidAmount     已缴费金额
     * @param unPayPrice     未缴费金额
     * @param discountPrice  云平台减免金额
     * @param discountAmount 本地减免金额
     * @param totalAmount    总金额
     */
    private Integer getFeeStatus(Float paidAmount, Float unPayPrice, Float discountPrice, Float discountAmount, Float totalAmount) {
        // The rules are checked in order and the first match wins. Examples: total 10 with local
        // discount 10 gives 3; unpaid 4, paid 6, local discount 0 gives 4; unpaid 0, cloud
        // discount 10, total 10, paid 0, local discount 0 gives 2 through the
        // discount-at-least-total rule.
        Integer status;
        log.info("判断费用状态参数：{}，{}，{}，{}，{}", paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);
        // A zero total means no fee is due, whatever the other amounts are.
        if (totalAmount == 0) {
            status = 1;
        } else if (discountAmount.equals(totalAmount)) {
            //如果减免金额等于总金额，代表付完了
            status = 3;
        } else if ((unPayPrice > 0 || discountPrice >= totalAmount) && paidAmount == 0 && discountAmount == 0) {
            //有未缴金额或减免金额不小于总金额，且无已缴费用和本地减免
            status = 2;
        } else if ((unPayPrice == 0) && (paidAmount > 0)) {
            status = 3;

        } else if ((unPayPrice > 0) && (paidAmount > 0 || discountAmount > 0)) {
            status = 4;

        } else if (unPayPrice > 0) {
            status = 2;
        } else {
            status = 1;
        }
        return status;
    }


    /**
     * 查询本地订单已支付金额
     *
     * @param orderNum                订单号
     * @param queryOrderFeeResponse 查询结果
     */
    private void dealHistoryMoney(String orderNum, Park park, QueryOrderFeeResponse queryOrderFeeResponse) {
        // Nothing changes unless total, paid or discount amount is blank; then all three are
        // overwritten. With paid records, total is the local total plus unpaid plus cloud
        // discount, e.g. 10 + 5 + 2 = 17; without them, total is unpaid plus discount and paid and
        // discount amount become "0.00".
        if (StringUtils.isBlank(queryOrderFeeResponse.getTotalAmount())
                || StringUtils.isBlank(queryOrderFeeResponse.getPaidAmount())
                || StringUtils.isBlank(queryOrderFeeResponse.getDiscountAmount())) {
            //查询本地订单支付金额
            OrderPay orderPay = new OrderPay();
            orderPay.setParkId(park.getId());
            orderPay.setOrderNum(orderNum);
            orderPay.setPayStatus(2);
            OrderSumFeeDto orderSumFeeDto = orderPayDao.sumFee(orderPay);
            if (orderSumFeeDto != null) {
                //如果端网云没有返回，根据本地数据判断状态
                BigDecimal totalPrice = NumberUtils.decimalAdd(orderSumFeeDto.getTotalPrice(), queryOrderFeeResponse.getUnpayPrice(), queryOrderFeeResponse.getDiscountPrice());
                queryOrderFeeResponse.setTotalAmount(String.valueOf(totalPrice));
                queryOrderFeeResponse.setPaidAmount(String.valueOf(orderSumFeeDto.getPaidPrice()));
                queryOrderFeeResponse.setDiscountAmount(String.valueOf(orderSumFeeDto.getDiscountPrice()));
                queryOrderFeeResponse.setPayTime(orderSumFeeDto.getLastPayTime());
            } else {
                //如果端网云没有返回，根据本地数据判断状态
                BigDecimal totalPrice = NumberUtils.decimalAdd(queryOrderFeeResponse.getUnpayPrice(), queryOrderFeeResponse.getDiscountPrice());
                queryOrderFeeResponse.setTotalAmount(String.valueOf(totalPrice));
                queryOrderFeeResponse.setPaidAmount("0.00");
                queryOrderFeeResponse.setDiscountAmount("0.00");
            }
        }
    }


    /**
     * 构建请求对象
     */
    public QueryFeeRequest buildRequest(Long parkId, QueryFeeRequest queryFeeRequest) {
        // The copy keeps every field except key, parkId, topic and extraInfo, which queryFee
        // passes to the send call separately.
        QueryFeeRequest request = new QueryFeeRequest();
        BeanUtils.copyProperties(queryFeeRequest, request);
        request.setKey(null);
        request.setParkId(null);
        request.setTopic(null);
        request.setExtraInfo(null);

        // 通道有待缴费车辆且车牌一致时，使用待缴记录的通道号查询
        String key = "PNC_EXIT_ORDER_PAY_" + parkId + "_" + queryFeeRequest.getOrderId();
        // A cached exit-payment record for this park and order id, with the same plate, redirects
        // the query to that record's channel; plate and order id are then cleared so the local
        // side queries by channel alone.
        if (redisUtils.exists(key)) {
            ExitPayCautionRequest exitPayCautionRequest = redisUtils.get(key, ExitPayCautionRequest.class);
            log.info("<端网云-缴费查询> 通道有待缴费车辆，参数：{}", exitPayCautionRequest);
            if (exitPayCautionRequest != null && exitPayCautionRequest.getPlateNum().equals(queryFeeRequest.getPlateNum())) {
                request.setChannelId(exitPayCautionRequest.getChannelId());
                request.setPlateNum(null);
                request.setOrderId(null);
            }
        }
        return request;
    }


    /**
     * Unknown VIP type ids are ignored; each known type adds its id and type, and every call sets
     * the same total VIP discount, so the last call's value stands.
     */
    private void setVipCouponsInfo(Integer vipTypeId, BigDecimal discountPrice, OrderPayDiscount.VipCouponsInfo vipCouponsInfo) {
        VipTypeDto vipTypeDto = vipTypeDao.selectById(vipTypeId);
        if (vipTypeDto == null) {
            return;
        }
        vipCouponsInfo.addTypeId(vipTypeId);
        vipCouponsInfo.addDiscountType(vipTypeDto.getType());
        vipCouponsInfo.setDiscountPrice(discountPrice);
    }
}
