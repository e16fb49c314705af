/*
 * Takes a payment code scanned at a lane device and charges it through the pay center. prePay
 * either passes the code to the third-party path for parks listed in Redis, or runs its own flow.
 * That flow queries the lane fee (waiting on an async reply if needed), loads the order, takes a
 * Redis pay lock, writes pending pay rows, calls doUnifiedOrder and, on success, sends the payment
 * notification on a background thread. pncPrePay finds the order by the caller's local order id
 * and charges the caller's price, with no pay rows and no notification. Both share the per-order
 * key "PAY_LOCK_"+parkCode+orderNum, which lockJudge sets for 20 seconds, and both read the ETC
 * lock key.
 */
package com.ellerix.park.rpc;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.ellerix.cloudcenter.api.fee.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.paycode.PayCodePrePayService;
import com.ellerix.cloudcenter.domain.pay.BizType;
import com.ellerix.cloudcenter.domain.pay.Notification4PayRequest;
import com.ellerix.cloudcenter.domain.pay.PayTo;
import com.ellerix.cloudcenter.domain.request.DownPayCodeRequest;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.NotPayDetail;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.vo.NotPayDetailVo;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.constants.PayChannelConstants;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.MoneyTool;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.impl.DownPncPayCodeServiceImpl;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.PlatformPayType;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class PayCodePrePayServiceImpl implements PayCodePrePayService {

    private static final Logger log = LoggerFactory.getLogger(PayCodePrePayServiceImpl.class);

    @Autowired
    private ParkService parkService;
    @Autowired
    private IPayCenterService payCenterService;
    @Autowired
    private CacheHandle cacheHandle;
    @Autowired
    private NotifyServiceImpl notifyService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderNotpayService orderNotpayService;
    /**
     * Used to read the third-party park list and to set, check and delete the pay locks.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private DownPncPayCodeServiceImpl downPncPayCodeService;
    /**
     * Runs the post-payment notification so prePay can return without waiting for payNotify.
     */
    @Autowired
    private ThreadPoolExecutor asyncMethodExecutor;
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;
    /**
     * Reads the async fee-query result that the fee service stores under the message key.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Returns success once the pay center accepts the charge, before the notification task has
     * run. Every failure before lockJudge returns without holding any lock.
     */
    @Override
    public ObjectResponse<Void> prePay(String parkCode, String deviceNo, String channelCode, String payCode) {
        // 获取第三方下发缓存
        String parks = redisTemplate.opsForValue().get("pnc:thirdpartydown:parks");
        // The match is a plain substring test on the whole cached string, not a lookup in a parsed
        // list.
        if (parks != null && parks.contains(parkCode)) {
            DownPayCodeRequest downPayCodeRequest = new DownPayCodeRequest();
            downPayCodeRequest.setChannelId(channelCode);
            downPayCodeRequest.setPayCode(payCode);
            // For these parks prePay stops after the hand-off. No fee query, lock or pay row
            // happens, and success is returned.
            downPncPayCodeService.downPayCode(downPayCodeRequest, parkCode);
            return ObjectResponse.success();
        }

        QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
        queryOrderFeeRequest.setParkCode(parkCode);
        queryOrderFeeRequest.setChannelId(channelCode);
        // The topic lets the fee service reply through AsyncNotifyInterface. The not-pay details
        // it returns are what addOrderPay records as back-payments.
        queryOrderFeeRequest.setTopic(AsyncNotifyInterface.getTopic());
        queryOrderFeeRequest.setWithNotPay(true);
        ObjectResponse<QueryOrderFeeResponse> objectResponse = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);

        QueryOrderFeeResponse channelFee;
        // With code "12002", msg carries a message id instead of data. wait then runs the supplier
        // to read the stored reply from Redis. An absent reply becomes an ERROR_405 failure with
        // no data.
        if("12002".equals(objectResponse.getCode())){
            String messageId = objectResponse.getMsg();
            objectResponse = (ObjectResponse<QueryOrderFeeResponse>) AsyncNotifyInterface.wait(messageId, 6000L, () -> {
                ObjectResponse<QueryOrderFeeResponse> response1 = redisUtils.get(AsyncNotifyInterface.getMessageKey(messageId),new TypeReference<ObjectResponse<QueryOrderFeeResponse>>(){});
                log.info("[端云费用返回] response {}", response1);
                if (response1 != null) {
                    return response1;
                } else {
                    return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(),"未查询到待缴费");
                }
            });
            // A failed or empty async reply has null data, so it falls through to the null check
            // below.
            channelFee = objectResponse.getData();
        }else{
            channelFee = objectResponse.getData();
        }

        // This covers both a lane with no pending fee and an async reply that never arrived.
        if (null == channelFee) {
            log.warn("[立柱付款码接口] 通道费用已经清空, 设备信息[{}]", channelCode);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(),"未查询到待缴费");
        }

        // 判断是否包含类型
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);
        // The returned group pay type is needed below to pick the trade type and the pay aisle, so
        // a park without one cannot be charged.
        if (!ObjectResponse.isSuccess(response)) {
            log.warn("[立柱付款码接口] 该车场不支持电子缴费, parkCode {} 设备信息[{}]", parkCode, channelCode);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(),"未查询到待缴费");
        }

        String orderNum = channelFee.getOrderNum();
        if (StringUtils.isBlank(orderNum)) {
            log.warn("[立柱付款码接口] 通道费用已经清空, 设备信息[{}]", channelCode);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(),"未查询到待缴费");
        }

        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderNum(orderNum);
        if (!ObjectResponse.isSuccess(orderInfoObjectResponse)) {
            log.warn("[立柱付款码接口] 无效的订单号，订单号[{}]", orderNum);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(), "订单号不存在");
        }
        OrderInfo orderInfo = orderInfoObjectResponse.getData();

        // 检查是否正在缴费
        try {
            // The lock is taken only after the fee and order are known and before any pay row is
            // written. On conflict the holder's lock is left untouched and its code and message
            // are returned.
            lockJudge(parkCode, orderNum, orderInfo);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }

        // 调用付款码统一支付接口, 返回使用微信||支付宝||银联
        UnifiedOrderRequest unifiedOrderRequest = new UnifiedOrderRequest();
        // payWay comes from the code itself. It selects the scan trade type, the pay aisle and the
        // payWay stored on every pay row.
        int payWay = UnifiedOrderRequest.getWxAliPayCode(payCode);
        unifiedOrderRequest.setSelectTradeType(PlatformPayType.getTradeTypeScan(response.getData(), payWay));
        // This one trade number links the PayTo JSON, the main OrderPay row, the pay-center
        // request and the later notification.
        String tradeNo = CodeTools.GenerateTradeNo();
        PayTo payTo = new PayTo();
        payTo.setParkCode(parkCode);
        payTo.setTradeNo(tradeNo);
        payTo.setOrderNum(orderNum);
        payTo.setChannelId(channelCode);
        payTo.setPlateNum(orderInfo.getPlateNum());
        payTo.setEnterTime(orderInfo.getEnterTime());
        payTo.setIsOffline(false);
        payTo.setBizType(BizType.PARK_PAY.getBizType());

        // The rows are written before doUnifiedOrder. The returned details now hold their own
        // back-payment trade numbers and are copied into PayTo so the notification carries them.
        List<NotPayDetail> notPayDetails = addOrderPay(channelFee, orderInfo, PlatformPayType.getPayAisle(response.getData(), payWay),tradeNo, channelCode, deviceNo, payWay);
        if (CollectionUtil.isNotEmpty(notPayDetails)) {
            payTo.setNotPayDetails(BeanUtil.copyToList(notPayDetails, NotPayDetailVo.class));
        }
        // PayTo travels as JSON extraInfo and is echoed unchanged into the notification request.
        unifiedOrderRequest.setExtraInfo(JSONUtil.toJsonStr(payTo));
        unifiedOrderRequest.setTradeNo(tradeNo);
        unifiedOrderRequest.setParkCode(parkCode);
        unifiedOrderRequest.setPayCode(payCode);
        String parkName = channelFee.getParkName();
        // Falls back to the park record only when the fee reply has no park name. If that lookup
        // fails too, parkName stays blank for genProductInfo.
        if (StringUtils.isBlank(parkName)) {
            ObjectResponse<Park> parkObjectResponse =  parkService.findByParkCode(parkCode);
            if (ObjectResponse.isSuccess(parkObjectResponse)) {
                parkName = parkObjectResponse.getData().getParkName();
            }
        }
        String productInfo = unifiedOrderRequest.genProductInfo(parkName, orderInfo.getPlateNum(), "停车费");
        unifiedOrderRequest.setProductInfo(productInfo);
        // sumPrice from the fee reply is converted from yuan to fen for the pay center.
        unifiedOrderRequest.setPrice(MoneyTool.fromYuanToFen(channelFee.getSumPrice()));
        ObjectResponse<UnifiedOrderResponse> unifiedOrderResponseObjectResponse = payCenterService.doUnifiedOrder(unifiedOrderRequest);
        if (ObjectResponse.isSuccess(unifiedOrderResponseObjectResponse)) {
            // 异步通知支付结果
            asyncMethodExecutor.execute(ThreadUtils.wrapTrace(() -> {
                UnifiedOrderResponse unifiedOrderResponse = unifiedOrderResponseObjectResponse.getData();
                String outTradeNo = null;
                if(unifiedOrderResponse != null){
                    outTradeNo = unifiedOrderResponse.getOutTradeNo();
                }
                log.info("[反扫异步通知开始] tradeNo {}", tradeNo);
                Notification4PayRequest request = new Notification4PayRequest();
                request.setTradeNo(tradeNo); // 平台交易号
                // Without a pay-center out trade number, park code and trade number are joined
                // with no separator, e.g. "P01" and "T9" give "P01T9".
                request.setOutTradeNo(StringUtils.isNotBlank(outTradeNo) ? outTradeNo : (unifiedOrderRequest.getParkCode()+ unifiedOrderRequest.getTradeNo())); // 支付中心商户订单号
                request.setPrice(unifiedOrderRequest.getPrice());
                // Pay time is the moment the task runs, in epoch seconds, not the time the pay
                // center charged.
                request.setPayTime(DateUtil.currentSeconds());
                request.setExtraInfo(unifiedOrderRequest.getExtraInfo());
                // The notification result is only logged. prePay has already returned success to
                // the device.
                ObjectResponse<Void> voidObjectResponse = notifyService.payNotify(request);
                log.info("[反扫异步通知结束] voidObjectResponse {}", voidObjectResponse);
            }));
            return ObjectResponse.success();
        }
        // 解锁
        redisTemplate.delete("PAY_LOCK_" + parkCode + orderNum);
        return ObjectResponse.failed();
    }

    /**
     * Charges the price string exactly as the caller gives it, with no conversion and no fee
     * query. Unlike prePay, it writes no OrderPay rows and sends no notification.
     */
    @Override
    public ObjectResponse<Void> pncPrePay(String parkCode, String channelCode, String orderId, String payCode, String price) {
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
        // The park id is needed to scope the local order-number lookup, so a missing park stops
        // the call.
        if (!ObjectResponse.isSuccess(parkObjectResponse) || parkObjectResponse.getData() == null) {
            log.warn("[立柱付款码接口] 车场不存在, parkCode {}", parkCode);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(), "车场不存在");
        }

        // 判断是否包含类型
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);

        // The OrderInfo is used as a query example: local order number plus park id. It is then
        // replaced by the stored order.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setLocalOrderNum(orderId);
        orderInfo.setParkId(parkObjectResponse.getData().getId());
        ObjectResponse<OrderInfo> orderInfoObjectResponse = orderService.findByOrderInfo(orderInfo);
        if (!ObjectResponse.isSuccess(orderInfoObjectResponse) || orderInfoObjectResponse.getData() == null) {
            log.warn("[立柱付款码接口] 无效的订单号，订单号[{}]", orderId);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_405.getCode(), "订单号不存在");
        }
        orderInfo = orderInfoObjectResponse.getData();

        // 检查是否正在缴费
        String orderNum = orderInfo.getOrderNum();
        try {
            lockJudge(parkCode, orderNum, orderInfo);
        } catch (ResponseBodyException e) {
            return ObjectResponse.failed(e.getErrCode(), e.getMessage());
        }

        // 调用付款码统一支付接口, 返回使用微信||支付宝||银联
        UnifiedOrderRequest unifiedOrderRequest = new UnifiedOrderRequest();
        int payWay = UnifiedOrderRequest.getWxAliPayCode(payCode);
        unifiedOrderRequest.setSelectTradeType(PlatformPayType.getTradeTypeScan(response.getData(), payWay));
        String tradeNo = CodeTools.GenerateTradeNo();
        PayTo payTo = new PayTo();
        payTo.setParkCode(parkCode);
        payTo.setTradeNo(tradeNo);
        payTo.setOrderNum(orderInfo.getOrderNum());
        payTo.setChannelId(channelCode);
        payTo.setPlateNum(orderInfo.getPlateNum());
        payTo.setEnterTime(orderInfo.getEnterTime());
        payTo.setIsOffline(false);
        payTo.setBizType(BizType.PARK_PAY.getBizType());

        unifiedOrderRequest.setExtraInfo(JSONUtil.toJsonStr(payTo));
        unifiedOrderRequest.setTradeNo(tradeNo);
        unifiedOrderRequest.setParkCode(parkCode);
        unifiedOrderRequest.setPayCode(payCode);
        String productInfo = unifiedOrderRequest.genProductInfo(parkObjectResponse.getData().getParkName(), orderInfo.getPlateNum(), "停车费");
        unifiedOrderRequest.setProductInfo(productInfo);
        unifiedOrderRequest.setPrice(price);
        ObjectResponse<UnifiedOrderResponse> unifiedOrderResponseObjectResponse = payCenterService.doUnifiedOrder(unifiedOrderRequest);
        // Only the pay center's acceptance is reported. No lock is released in either branch.
        if (ObjectResponse.isSuccess(unifiedOrderResponseObjectResponse)) {
            return ObjectResponse.success();
        }
        return ObjectResponse.failed();
    }

    /**
     * Checks the ETC lock first and only then claims the pay lock, so a rejected ETC check never
     * leaves a pay lock behind.
     */
    private void lockJudge(String parkCode, String orderNum, OrderInfo orderInfo) {
        // 判断是否正在进行etc扣款
        String etcLock = redisTemplate.opsForValue().get("lock:etc:pay:" + orderNum);
        if (StringUtils.isNotBlank(etcLock)) {
            log.info("[立柱付款码接口] 订单号[{}]正在进行ETC扣款, 请稍后再试，", orderNum);
            throw new ResponseBodyException("402", "车牌号[" + orderInfo.getPlateNum() + "]正在进行其他ETC扣款");
        }

        // 判断是否正在进行扫码支付
        Boolean payLock = redisTemplate.opsForValue().setIfAbsent("PAY_LOCK_" + parkCode + orderNum, "etc", 20, TimeUnit.SECONDS);
        // Boolean.TRUE.equals treats a null reply as a failed claim.
        if (!Boolean.TRUE.equals(payLock)) {
            log.info("[立柱付款码接口] 订单号[{}]正在进行扫码支付, 请稍后再试", orderNum);
            throw new ResponseBodyException("402", "车牌号[" + orderInfo.getPlateNum() + "]正在进行扫码支付");
        }
    }

    /**
     * 增加入账记录
     * @param orderInfo 订单信息
     * @param deviceNo  设备编号
     * @param payWay  支付方式
     * @return  返回补缴明细列表
     */
    private List<NotPayDetail> addOrderPay(QueryOrderFeeResponse channelFee, OrderInfo orderInfo, Integer payAisle,String tradeNo, String channelCode, String deviceNo, Integer payWay) {
        // Writes one main row for the current stay, then one row for each unpaid earlier order. It
        // returns the details stamped with their new trade numbers, or a new empty list when there
        // are none.
        OrderPay orderPay = new OrderPay();
        orderPay.setOrderNum(orderInfo.getOrderNum());
        orderPay.setPayStatus(1);
        orderPay.setParkId(orderInfo.getParkId());
        orderPay.setDiscountPrice(channelFee.getDiscountPrice());
        orderPay.setPaidPrice(channelFee.getUnpayPrice());
        orderPay.setPayChannel(PayChannelConstants.TALKBACK);
        orderPay.setPayTerminal(deviceNo);
        // Both pay time and order time take the fee query time, not the current time.
        orderPay.setPayTime(channelFee.getQueryTime());
        orderPay.setOrderTime(channelFee.getQueryTime());
        orderPay.setPayWay(payWay);
        // Both prices must be numeric strings, since the BigDecimal string constructor rejects
        // null or blank values. Example: discount "2.00" plus unpaid "10.50" stores total "12.50".
        BigDecimal totalPrice = new BigDecimal(channelFee.getDiscountPrice()).add(new BigDecimal(channelFee.getUnpayPrice())).setScale(2, RoundingMode.HALF_UP);
        orderPay.setTotalPrice(totalPrice.toString());
        orderPay.setTradeNo(tradeNo);
        orderPay.setIsSync(1);
        orderPay.setPayAisle(payAisle);
        orderPay.setChannelId(channelCode);
        orderPayService.addOrderPay(orderPay);

        if (CollectionUtil.isNotEmpty(channelFee.getNotPayDetails())) {
            channelFee.getNotPayDetails().forEach(notPayDetail -> {
                // Amounts for each back-payment come from the stored OrderNotpay record, looked up
                // by the detail's order number, not from the detail itself.
                OrderNotpay orderNotpay = orderNotpayService.getOrderNotpayByOrderNum(notPayDetail.getOrderNum());

                OrderPay notPay = new OrderPay();
                notPay.setParkId(orderNotpay.getParkId());
                notPay.setPayStatus(1);
                notPay.setOrderNum(orderNotpay.getOrderNum());
                notPay.setChannelId(channelCode);
                notPay.setPayWay(payWay);
                // Each back-payment row gets its own fresh trade number, distinct from the main
                // tradeNo shared with the pay center.
                notPay.setTradeNo(CodeTools.GenerateTradeNo());
                notPay.setLastPayTime(orderNotpay.getLastPayTime());
                notPay.setTotalPrice(orderNotpay.getTotalPrice().setScale(2, RoundingMode.HALF_UP).toString());
                notPay.setDiscountPrice(orderNotpay.getDiscountPrice().setScale(2, RoundingMode.HALF_UP).toString());
                // Paid is total minus discount, rounded half-up to two places. Example: total
                // 20.00 and discount 5.00 give paid "15.00".
                notPay.setPaidPrice(orderNotpay.getTotalPrice().subtract(orderNotpay.getDiscountPrice()).setScale(2, RoundingMode.HALF_UP).toString());
                // Unlike the main row, back-payment rows use the current epoch seconds for order
                // and pay time.
                notPay.setOrderTime(DateUtil.currentSeconds());
                notPay.setPayTime(DateUtil.currentSeconds());

                notPay.setPayChannel(PayChannelConstants.TALKBACK);
                // payType 1 is set only on back-payment rows; the main row leaves it unset.
                notPay.setPayType(1);
                notPay.setPayAisle(payAisle);
                notPay.setPayTerminal(deviceNo);

                orderPayService.addOrderPay(notPay);
                // Writes the new trade number back into the fee reply's detail object. That is how
                // prePay's PayTo learns which row pays which earlier order.
                notPayDetail.setTradeNo(notPay.getTradeNo());
            });

            // Returns the same list held by channelFee, now mutated, not a copy.
            return channelFee.getNotPayDetails();
        }
        return Lists.newArrayList();
    }
}
