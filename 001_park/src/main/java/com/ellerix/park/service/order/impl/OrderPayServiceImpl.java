/*
 * Records parking payments, runs the follow-up once one is paid, and answers payment, income and
 * invoice queries. When addOrderPay inserts, or updateOrderPayWithPush updates, a record with pay
 * status 2, the code writes an after-payment exit key to Redis, pushes the record over MQ when it
 * has an id, and asynchronously tries to cancel one ETC payment if the order has several paid
 * rows. The arrears paths mark debts paid, finish each payment and then free the exit by a down
 * command or by re-running entry. The useDiscount overloads write coupons off under a per-trade
 * distributed lock and deduct merchant balances. Most queries are thin DAO calls marked @DS_SLAVE.
 */
package com.ellerix.park.service.order.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.csp.sentinel.annotation.SentinelResource;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.github.pagehelper.PageHelper;
import com.google.common.collect.Lists;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.sentinel.ExceptionUtils;
import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.api.discount.MerchantRefundService;
import com.ellerix.cloudcenter.api.discount.MerchantUserService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.third.ThirdParkService;
import com.ellerix.cloudcenter.domain.PageResult;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.enumeration.TriggerTypeEnum;
import com.ellerix.cloudcenter.domain.order.OrderPayWayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderDatePayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.domain.order.query.OrderPayCondition;
import com.ellerix.cloudcenter.domain.order.query.OrderPayQuery;
import com.ellerix.cloudcenter.domain.pay.PayTo;
import com.ellerix.cloudcenter.domain.request.ApplyNoPlateEnterRequest;
import com.ellerix.cloudcenter.domain.request.BaseQueryRequest;
import com.ellerix.cloudcenter.domain.request.BossOrderPayRequest;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.ExitCommonRequest;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.ellerix.cloudcenter.domain.request.InvoiceQueryRequest;
import com.ellerix.cloudcenter.domain.request.InvoiceRequest;
import com.ellerix.cloudcenter.domain.request.OrderPayQueryRequest;
import com.ellerix.cloudcenter.domain.request.ParkIncomeTopRequest;
import com.ellerix.cloudcenter.domain.request.PaywayTopRequest;
import com.ellerix.cloudcenter.domain.request.SumOrderPayRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.response.IncomeCountDto;
import com.ellerix.cloudcenter.domain.response.IncomeCountHourDto;
import com.ellerix.cloudcenter.domain.response.IncomeDetailDto;
import com.ellerix.cloudcenter.domain.response.InvoiceQueryResponse;
import com.ellerix.cloudcenter.domain.response.InvoiceResponse;
import com.ellerix.cloudcenter.domain.response.MerchantRechargeCount;
import com.ellerix.cloudcenter.domain.response.OrderPayDto;
import com.ellerix.cloudcenter.domain.response.ParkIncomeTopDto;
import com.ellerix.cloudcenter.domain.response.PayCashNotPay;
import com.ellerix.cloudcenter.domain.response.PayWayCountDto;
import com.ellerix.cloudcenter.domain.response.PaywayTopDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.response.StoreCardCountDto;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.vo.NotPayDetailVo;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.constants.DiscountTypeEnum;
import com.ellerix.common.constants.PayWayContants;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.domain.response.PageQuery;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.fee.dao.merchant.MerchantDiscountDao;
import com.ellerix.fee.dao.merchant.ParkMerchantDao;
import com.ellerix.fee.dao.storecard.StoreCardDao;
import com.ellerix.fee.domain.entity.merchant.MerchantDiscount;
import com.ellerix.fee.domain.entity.merchant.ParkMerchant;
import com.ellerix.order.dao.OrderCarInfoDao;
import com.ellerix.order.dao.OrderDiscountDao;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.dao.OrderPayDao;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderNotpay;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderPayDetail;
import com.ellerix.order.domain.entity.OrderPayDiscount;
import com.ellerix.order.domain.entity.YzyPay;
import com.ellerix.order.service.OrderNotpayService;
import com.ellerix.order.service.YzyPayService;
import com.ellerix.order.service.impl.OrderPayDetailServiceImpl;
import com.ellerix.oss.OssService;
import com.ellerix.park.dao.invoice.InvoiceMerchantParkDao;
import com.ellerix.park.domain.constant.RedisDiscountKeyConstant;
import com.ellerix.park.domain.dto.InvoiceParksDto;
import com.ellerix.park.domain.entity.invoice.InvoiceMerchantPark;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.handle.DeviceDownServiceFactory;
import com.ellerix.park.service.down.p2c.impl.P2cRemoteSwitchServiceImpl;
import com.ellerix.park.service.handle.showsay.DownShowSayHandle;
import com.ellerix.park.service.impl.DownSendServiceImpl;
import com.ellerix.park.service.report.p2c.impl.enter.CarEnterHandler;
import com.ellerix.partner.api.TeldService;
import com.ellerix.partner.api.ThirdAutoPayService;
import com.ellerix.partner.api.request.ThirdAutoPayRequest;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.redis.lock.RedissonDistributedLock;
import com.ellerix.report.domain.vo.ParkPayReportVo;
import com.ellerix.third.anno.DS_SLAVE;
import com.ellerix.third.domain.entity.third.ThirdInfo;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.DateRangeUtils;
import com.ellerix.third.utils.RedisUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description  订单信息ServiceImpl
 */
@Service("orderPayService")
public class OrderPayServiceImpl extends BaseServiceImpl<OrderPayDao, OrderPay> implements OrderPayService {

    private static final Logger log = LoggerFactory.getLogger(OrderPayServiceImpl.class);


    @Autowired
    private OrderPayDao orderPayDao;
    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private OrderDiscountDao orderDiscountDao;
    @Autowired
    private MerchantDiscountDao merchantDiscountDao;
    @Autowired
    private MerchantUserService merchantUserService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private IPayCenterService payCenterService;
    @Autowired
    private ParkDao parkDao;
    @Resource
    private OrderCarInfoDao orderCarInfoDao;
    @Autowired
    private OssService ossService;
    @Autowired
    private InvoiceMerchantParkDao invoiceMerchantParkDao;
    @Autowired
    private ParkMerchantDao parkMerchantDao;
    @Autowired
    private StoreCardDao storeCardDao;
    @Resource
    private MqPushService pushService;
    @Resource
    private TeldService teldService;
    @Autowired
    private OrderPayDetailServiceImpl orderPayDetailService;
    @Resource
    private CacheHandle cacheHandle;
    /**
     * Executor used only for the asynchronous consumed notification sent after a coupon with one
     * fixed discount name is written off, so the write-off does not wait for that call.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;
    /**
     * Redis access for two things: the after-payment exit key written by lockAfterPay, and the
     * hash of split coupon amounts read by the useDiscount overloads.
     */
    @Autowired
    private RedisUtils redisUtils;
    /**
     * Supplies the lock that the useDiscount overloads wrap their write-off in; the lock key is
     * LOCK:DISCOUNT: followed by the trade number, so write-offs for one trade run one at a time.
     */
    @Autowired
    private RedissonDistributedLock redissonDistributedLock;
    @Autowired
    private OrderNotpayService orderNotpayService;
    @Autowired
    private DownSendServiceImpl downSendService;
    /**
     * Executor for the duplicate-ETC arbitration and for the arrears gate trigger; the caller
     * hands the work over and returns its response without waiting for it.
     */
    @Autowired
    private ThreadPoolExecutor asyncMethodExecutor;
    @Autowired
    private DeviceDownServiceFactory deviceDownServiceFactory;
    @Lazy
    @Autowired
    private CarEnterHandler carEnterHandler;
    @Lazy
    @Autowired
    private DownShowSayHandle downShowSayHandle;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private P2cRemoteSwitchServiceImpl remoteSwitchService;
    @Autowired
    private ManageService manageService;
    @Lazy
    @Autowired
    private MerchantRefundService merchantRefundService;
    @Autowired
    private YzyPayService yzyPayService;

    /**
     * Both optional beans stay null when no implementation is registered, which is why the ETC
     * arbitration checks them before it asks for a cancel.
     */
    @Autowired(required = false)
    private ThirdParkService thirdParkService;
    @Autowired(required = false)
    private ThirdAutoPayService thirdAutoPayService;

    /**
     * Looks up one payment by order number, passing a fixed 5 as the DAO's second argument, and
     * answers failed with code 404 when the DAO returns null.
     */
    public ObjectResponse selectOrderPayByOnum(String ordeNum) {
        OrderPay orderPay = orderPayDao.selectByOrdernum(ordeNum, 5);
        if (orderPay != null) {
            return ObjectResponse.success(orderPay);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Returns the payment rows the DAO finds for an order number; an empty or null list becomes a
     * 404 failure, which the ETC arbitration reads as nothing to check.
     */
    public ObjectResponse<List<OrderPay>> selectByOrderNum(String orderNum) {
        List<OrderPay> payList = orderPayDao.selectByOrderNum(orderNum);
        if (!CollectionUtils.isEmpty(payList)) {
            return ObjectResponse.success(payList);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Inserts a payment record and, when it is stored already paid, starts the post-payment work.
     * A blank order number is rejected with 400 before anything is written. Detail rows are saved
     * before the header, so a header insert that yields no id returns 500 with the detail rows
     * already stored. On success the generated header id is the response data.
     */
    @Override
    public ObjectResponse<Long> addOrderPay(OrderPay orderPay) {

        String orderNum = orderPay.getOrderNum();
        if (StringUtils.isBlank(orderNum)) {
            return ObjectResponse.failed("400");
        }
        // A missing park id is filled from the latest-entered order info with this order number;
        // the probe's park id is null here, so only the order number narrows that lookup.
        if (orderPay.getParkId() == null) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setParkId(orderPay.getParkId());
            orderInfo.setOrderNum(orderNum);
            orderInfo = orderInfoDao.selectLimitOneOrderByEnterDesc(orderInfo);
            orderPay.setParkId(orderInfo.getParkId());
        }
        // A non-empty detail list marks the header with isSonOrderpay 1, which later lets
        // modifyOrderPay copy status changes onto the detail rows that share the park id and trade
        // number.
        if(CollectionUtils.isNotEmpty(orderPay.getOrderPayDetails())){
            orderPay.setIsSonOrderpay(1);
            orderPayDetailService.saveBatch(orderPay.getOrderPayDetails());
        }
        orderPayDao.insert(orderPay);
        // The insert is expected to write the generated key back into the entity, so a null id is
        // taken as a failed insert.
        if (orderPay.getId() == null) {
            return ObjectResponse.failed("500");
        }

        // Only a record stored with status 2 gets the exit window, the two MQ pushes and the
        // duplicate-ETC check; a record inserted with another status can reach status 2 later
        // through finishPayAndDiscount, which runs the same steps.
        if (orderPay.getPayStatus() != null && orderPay.getPayStatus() == 2) {
            lockAfterPay(orderPay.getParkId(), orderNum, orderPay.getTradeNo());
            pushService.pushOrderPay(orderPay);
            pushService.pushOrderPaySync(orderPay);
            // 检测并撤销同一订单的多支付记录(其中一笔为ETC支付)
            checkAndRevokeDuplicateEtcPay(orderPay);
        }
        // A withYzy record is also stored as a YzyPay copy; new BigDecimal on paidPrice throws
        // NumberFormatException when paidPrice is not numeric text, and by then the payment row is
        // already inserted.
        if(orderPay.isWithYzy()){
            YzyPay yzyPay = new YzyPay();
            BeanUtils.copyProperties(orderPay, yzyPay);
            yzyPay.setPaidPrice(new BigDecimal(orderPay.getPaidPrice()));
            yzyPay.setPackagePrice(orderPay.getPackagePrice());
            yzyPay.setYzyOpenId(orderPay.getYzyOpenId());
            yzyPay.setOpenId(orderPay.getOpenId());
            yzyPay.setMobileNo(orderPay.getMobileNo());
            yzyPay.setPackageId(orderPay.getPackageId());
            yzyPayService.addYzyPay(yzyPay);
        }
        return ObjectResponse.success(orderPay.getId());
    }

    /**
     * 根据停车场信息设置支付后的免费放行窗口期
     */
    private void lockAfterPay(Long parkId, String orderNum, String tradeNo) {
         // Reads the park's config and writes the exit key only when that read succeeds; with no
         // config nothing is written and no free window exists for the order.
         ObjectResponse<ParkConfig> objectResponse= parkService.getParkConfig(parkId);
        if(ObjectResponse.isSuccess(objectResponse)){
            // The configured minutes are clamped to 3..15 and the key lives two minutes less: 20
            // becomes 15 and expires after 13 minutes, 1 becomes 3 and expires after 1 minute, 10
            // stays and expires after 8.
            long afterPayFreeTime = NumberUtils.toPrimitive(objectResponse
                    .getData().getIsfreeAfterpay(15));
            if (afterPayFreeTime > 15) {
                afterPayFreeTime = 15L;
            } else if (afterPayFreeTime < 3) {
                afterPayFreeTime = 3L;
            }
            // The key is per order number with the trade number as its value, so a second payment
            // on the same order replaces the stored trade number.
            redisUtils.set("lock:pay:after:" + orderNum,
                    tradeNo, afterPayFreeTime - 2, TimeUnit.MINUTES);
        }
    }

    /**
     * 检测同一订单是否存在多笔PAID支付记录 (多支付冲突仲裁)
     * 撤销ETC支付
     */
    private void checkAndRevokeDuplicateEtcPay(OrderPay currentPay) {
        // 使用异步线程池执行这块逻辑
        asyncMethodExecutor.execute(ThreadUtils.wrapTrace(() -> {
            // Runs on asyncMethodExecutor with the caller's trace context, so the payment path has
            // already returned; it re-reads the order's payments from the database instead of
            // relying on the caller's copy.
            String orderNum = currentPay.getOrderNum();
            // 查询该订单的所有支付记录
            ObjectResponse<List<OrderPay>> listResp = selectByOrderNum(orderNum);
            if (ObjectResponse.isSuccess(listResp) && !CollectionUtils.isEmpty(listResp.getData())) {
                // Only status 2 rows count, so an ETC row this method has already set to 3 drops
                // out and is not cancelled a second time.
                List<OrderPay> paidList = listResp.getData().stream()
                        .filter(p -> p.getPayStatus() != null && p.getPayStatus() == 2)
                        .collect(Collectors.toList());

                // One paid row means no conflict, and nothing further happens.
                if (paidList.size() > 1) {
                    log.warn("多支付冲突检测|订单[{}]存在多笔PAID记录, 总数={}", orderNum, paidList.size());
                    
                    // 寻找是否是 ETC 的支付记录
                    Optional<OrderPay> etcPayOpt = paidList.stream().filter(p -> 
                        p.getPayWay() != null && 
                        p.getPayWay() == PayWayContants.ETC &&
                        (StringUtils.contains(p.getPayTerminal(), "ETC") || StringUtils.isNotBlank(p.getThirdTradeNo()))
                    ).findFirst();

                    if (etcPayOpt.isPresent()) {
                        OrderPay etcPay = etcPayOpt.get();
                        log.info("多支付仲裁|优先撤销订单[{}]的ETC支付|tradeNo={}|parkId={}", orderNum, etcPay.getTradeNo(), etcPay.getParkId());
                        
                        // The cancel request names only the order, the ETC row's park and a fixed
                        // reason; the third-party config is looked up for that same park.
                        ThirdAutoPayRequest cancelReq = new ThirdAutoPayRequest();
                        cancelReq.setOrderNum(orderNum);
                        cancelReq.setParkId(etcPay.getParkId());
                        cancelReq.setReason("同一订单匹配多条支付记录撤销ETC");

                        ThirdInfo thirdInfo = thirdParkService != null ? thirdParkService.selectNoSenConfig(etcPay.getParkId()) : null;

                        if (thirdInfo != null && thirdAutoPayService != null) {
                            ObjectResponse<Object> cancelResp = thirdAutoPayService.cancelAutoPay(cancelReq, thirdInfo);
                            // The local row is set to 3 only after the third party confirms; a
                            // failed cancel leaves it at 2 and is only logged. The update entity
                            // carries no isSonOrderpay, so modifyOrderPay leaves detail rows alone
                            // for it.
                            if (ObjectResponse.isSuccess(cancelResp)) {
                                OrderPay updateEtc = new OrderPay();
                                updateEtc.setId(etcPay.getId());
                                updateEtc.setPayStatus(3);
                                modifyOrderPay(updateEtc);
                                log.info("多支付仲裁|ETC订单[{}]撤销并置为CANCEL成功", orderNum);
                            } else {
                                log.warn("多支付仲裁|ETC订单[{}]撤销失败|resp={}", orderNum, cancelResp);
                            }
                        } else {
                            log.warn("多支付仲裁|未找到车场三方配置或三方无感服务不可用|parkId={}", etcPay.getParkId());
                        }
                    }
                }
            }
        }));
    }

    /**
     * Uses the given entity as the probe for a single-row lookup and answers 404 when nothing
     * matches.
     */
    @Override
    public ObjectResponse<OrderPay> findOne(OrderPay orderPay) {
        OrderPay orderPayRes = orderPayDao.selectLimitOne(orderPay);
        if (orderPayRes != null) {
            return ObjectResponse.success(orderPayRes);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Updates the header through updateByEntity and returns the row count, or failure 402 when no
     * row changed. When a status is being set and isSonOrderpay resolves to 1, the same status is
     * written to detail rows; that step runs even when the header update changed nothing.
     */
    @Override
    public ObjectResponse<Integer> modifyOrderPay(OrderPay orderPay) {
        int updatedRows = orderPayDao.updateByEntity(orderPay);
        // Detail rows are matched by the parkId and tradeNo carried in the argument, so a caller
        // setting a status on a record with detail rows must include both.
        if(orderPay.getPayStatus() != null && NumberUtils.toPrimitive(orderPay.getIsSonOrderpay())==1){
            OrderPayDetail updateDetail = new OrderPayDetail();
            updateDetail.setPayStatus(orderPay.getPayStatus());
            OrderPayDetail detailParam = new OrderPayDetail();
            detailParam.setParkId(orderPay.getParkId());
            detailParam.setTradeNo(orderPay.getTradeNo());
            orderPayDetailService.update(updateDetail, Wrappers.lambdaQuery(detailParam));
        }
        if (updatedRows > 0) {
            log.info("[交易记录服务] 更新交易记录成功，参数：{}", orderPay);
            return ObjectResponse.success(updatedRows);
        } else {
            log.info("[交易记录服务] 更新交易记录影响行数：{}行，参数：{}", updatedRows, orderPay);
            return ObjectResponse.failed("402");
        }
    }

    /**
     * Marks a payment paid: both trade and order number are required (400 otherwise), status is
     * forced to 2, and the entity goes to updateOrderPayWithPush, whose result is returned
     * unchanged. Coupons are not touched here.
     */
    @Transactional
    public ObjectResponse<Integer> finishPayAndDiscount(OrderPay orderPay) {
        String tradeNo = orderPay.getTradeNo();
        String orderNum = orderPay.getOrderNum();
        if (tradeNo == null || orderNum == null) {
            log.info("[完成支付] 参数缺失，tradeNo:{}, orderNum:{}", tradeNo, orderNum);
            return ObjectResponse.failed("400");
        }
        // 更新交易记录
        orderPay.setTradeNo(tradeNo);
        orderPay.setOrderNum(orderNum);
        // Setting status 2 on the entity is what makes updateOrderPayWithPush run the post-payment
        // steps after the row update.
        orderPay.setPayStatus(2);

        ObjectResponse<Integer> result = updateOrderPayWithPush(orderPay);
        log.info("[完成支付] 更新交易记录状态成功，影响行数：{}行，参数：{}", result.getData(), orderPay);
        return result;
    }

    /**
     * Wraps modifyOrderPay; the post-payment steps run only when the update succeeded and the
     * entity's status is 2. The exit window and MQ pushes also need the entity's id, so an entity
     * passed without an id skips them, while the duplicate-ETC check needs only a non-blank order
     * number.
     */
    public ObjectResponse<Integer> updateOrderPayWithPush(OrderPay orderPay) {
        // 更新交易记录
        ObjectResponse<Integer> result = modifyOrderPay(orderPay);

        // A failed update, such as one that changed no row and so returned 402, returns before any
        // push, so no MQ message reports a payment that was not stored.
        if (ObjectResponse.isSuccess(result) && orderPay.getPayStatus() != null && orderPay.getPayStatus() == 2) {
            // 发送mq消息
            if (orderPay.getId() != null) {
                // 支付成功后锁定离场
                lockAfterPay(orderPay.getParkId(), orderPay.getOrderNum(), orderPay.getTradeNo());

                pushService.pushOrderPay(orderPay);
                pushService.pushOrderPaySync(orderPay);
            }
            // 检测并撤销同一订单的多支付记录(其中一笔为ETC支付)
            if (StringUtils.isNotBlank(orderPay.getOrderNum())) {
                checkAndRevokeDuplicateEtcPay(orderPay);
            }
        }

        return result;
    }

    /**
     * Finishes the payment, then, when both park and channel codes are given, clears the channel's
     * cached fee only if it belongs to the same order, leaving a fee cached for another car on
     * that channel in place. The cache step runs whatever the finish result was.
     */
    @Override
    public ObjectResponse<Integer> finishPayAndDiscount(OrderPay orderPay, String parkCode, String channelCode) {
        ObjectResponse<Integer> objectResponse = finishPayAndDiscount(orderPay);
        if (parkCode != null && channelCode != null) {
            // 删除当前临停信息
            QueryOrderFeeResponse channelFee = cacheHandle.getChannelFee(parkCode, channelCode);
            if (channelFee != null) {
                String orderNum = channelFee.getOrderNum();
                // The cached fee is compared by order number, so a mismatch or a cached entry
                // without an order number keeps the cache.
                if (orderNum != null && orderNum.equals(orderPay.getOrderNum())) {
                    // 删除当前缓存
                    cacheHandle.removeChannelFee(parkCode, channelCode);
                }
            }
        }
        return objectResponse;
    }

    /**
     * 欠费追缴补缴
     */
    @Override
    public ObjectResponse<Void> finishPayNotPay(PayTo payTo) {
        // Handles a paid callback for arrears: it loads pay rows by the trade numbers in
        // notPayDetails, marks the debts paid, finishes each row and then frees the exit. Unknown
        // trade numbers and repeat callbacks both answer success, so a caller that retries gets no
        // error.
        log.info("[欠费追缴补缴订单] payTo {}", payTo);
        List<NotPayDetailVo> notPayDetails = payTo.getNotPayDetails();
        // The trade numbers are taken from each arrears detail; rows not found in the current pay
        // table are absent from orderPays.
        List<OrderPay> orderPays = orderPayDao.selectListByTradeNos(notPayDetails.stream().map(NotPayDetailVo::getTradeNo).collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(orderPays)) {
            log.info("[欠费追缴补缴订单] 交易流水号不存在, payTo[{}]", payTo);
            return ObjectResponse.success();
        }
        // 防止重复通知
        if (Integer.valueOf(2).equals(orderPays.get(0).getPayStatus())) {
            // Only the first loaded row's status is checked: when it is already 2 the whole
            // callback is treated as a repeat and nothing is updated.
            log.info("[欠费追缴补缴订单] 支付结果重复通知[{}]", orderPays.get(0).getTradeNo());
            return ObjectResponse.success();
        }

        // 更新欠费支付
        orderNotpayService.updatePaidByOrderNums(notPayDetails, payTo.getChannelId(), null);

        // 修改交易订单信息
        Long current = DateUtil.currentSeconds();
        // Every row gets the same pay time taken once before the loop, plus the callback's out
        // trade number, before being finished one by one.
        orderPays.forEach(orderPay -> {
            // 更新支付状态以及支付时间
            orderPay.setPayTime(current);
            orderPay.setThirdTradeNo(payTo.getOutTradeNo());
            finishPayAndDiscount(orderPay);
        });
        //查询数据采集方式
        ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(payTo.getParkCode());
        // The config is read by park code and its data used directly; its park id also identifies
        // the channel and cameras in the asynchronous branch.
        ParkConfig parkConfig = configObjectResponse.getData();
        //获取停车场数据采集模式
        if (DataCollectionEnum.端网云.getType().equals(parkConfig.getDataCollection())) {
            // In the DataCollectionEnum 端网云 mode each finished row becomes one prepaid down
            // command carrying the row id and the notify topic; the gate is left to whatever
            // handles that command.
            orderPays.forEach(orderPay -> {
                // 触发抬闸
                SendRequest sendRequest = new SendRequest();
                sendRequest.setParkId(orderPay.getParkId());
                sendRequest.setServiceId(orderPay.getId());
                sendRequest.setServiceType(DownServiceEnum.预缴费.getServiceType());
                sendRequest.setTopic(AsyncNotifyInterface.getTopic());
                downSendService.send(sendRequest);
            });
        } else {
            // 自动触发抬闸
            if (StringUtils.isNotBlank(payTo.getChannelId())) {
                // Otherwise the gate is triggered only when the callback names a channel; the
                // lookups and gate calls run on asyncMethodExecutor, so their outcome never
                // changes this method's success response.
                asyncMethodExecutor.execute(ThreadUtils.wrapTrace(() -> {
                    // 查询通道
                    ParkInoutdevice parkInoutdevice = parkService.getChannelByCodeAndParkId(parkConfig.getParkId(), payTo.getChannelId());
                    // A channel whose inandoutType is 2 gets no gate action.
                    if (Integer.valueOf(2).equals(parkInoutdevice.getInandoutType())) {
                        return;
                    }
                    // Plates starting with 临 are handled as no-plate payments: an
                    // apply-no-plate-enter request with the channel, plate, union id and order
                    // number is sent instead of replaying entry.
                    if (payTo.getPlateNum().startsWith("临")) {
                        // 免牌支付站点
                        // 触发修改入场信息
                        ApplyNoPlateEnterRequest applyNoPlateEnterRequest = new ApplyNoPlateEnterRequest();
                        applyNoPlateEnterRequest.setParkCode(payTo.getParkCode());
                        applyNoPlateEnterRequest.setChannelCode(payTo.getChannelId());
                        applyNoPlateEnterRequest.setPlateNum(payTo.getPlateNum());
                        applyNoPlateEnterRequest.setUnionId(payTo.getUnionId());
                        applyNoPlateEnterRequest.setOrderNum(payTo.getOrderNum());
                        applyNoPlateEnterRequest.setParkId(parkConfig.getParkId());
                        manageService.applyNoPlateEnter(applyNoPlateEnterRequest);
                        return;
                    }
                    // 获取入场信息
                    CarEnterRequest entrance = cacheHandle.getEntrance(payTo.getParkCode(), payTo.getChannelId());
                    // When the channel's cached entrance holds a different plate, the paying car
                    // has left that lane and nothing is opened; a missing cache entry goes on to
                    // the prompt branch.
                    if (entrance != null && !entrance.getPlateNum().equals(payTo.getPlateNum())) {
                        log.warn("[入口补缴] 当前车辆已不在该通道[{}], 原车牌号[{}], 当前通道车牌[{}]", payTo.getChannelId(), payTo.getPlateNum(), entrance.getPlateNum());
                        return;
                    }
                    // The first camera found on the channel (queried with 1) drives both the entry
                    // replay and the display; a failed lookup stops the trigger with a warning.
                    ObjectResponse<List<ParkDevice>> listObjectResponse = parkDeviceService.getDeviceByChannel(parkConfig.getParkId(), payTo.getChannelId(), 1);
                    if (!ObjectResponse.isSuccess(listObjectResponse)) {
                        log.warn("[入口补缴] 当前通道[{}]没有识别相机", payTo.getChannelId());
                        return;
                    }
                    // Only the first device in the list is used, so a channel with several cameras
                    // is handled through whichever one the service lists first.
                    ParkDevice parkDevice = listObjectResponse.getData().get(0);
                    // 触发抬闸
                    if (entrance == null) {
                        // 缺省Say
                        downShowSayHandle.fixShowSayExec(parkConfig.getParkId(), payTo.getParkCode(), parkDevice.getChannelId(), payTo.getPlateNum(), "停留时间过长/请重新识别", "请重新识别", null, parkDevice.getSerialNumber(), false);
                    } else {
                        // With a cached entrance the entry flow is replayed as a video trigger
                        // stamped with the current time, and the gate opens only when the replay's
                        // openFlag is 1. The hint built from the replay result is shown in both
                        // cases.
                        entrance.setTriggerType(TriggerTypeEnum.视频.getVal());
                        entrance.setEnterTime(DateTools.unixTimestamp());
                        CarEnexResponse carEnexResponse = carEnterHandler.execute(entrance, parkDevice.getSerialNumber(), parkDevice.getProtocolVer());
                        HintRequest hintRequest = new HintRequest();
                        BeanUtils.copyProperties(carEnexResponse, hintRequest);
                        // The hint is copied from the replay response before the open check, so
                        // the display reflects the same decision that controls the gate.
                        if (Integer.valueOf(1).equals(carEnexResponse.getOpenFlag())) {
                            // 触发抬闸操作
                            deviceDownServiceFactory.buildRemoteOperaService(payTo.getParkCode())
                                    .open(SwitchTypeEnum.开闸.getType(), parkConfig.getParkId(), payTo.getParkCode(), parkDevice.getSerialNumber(), payTo.getPlateNum());
                        }
                        // Hint
                        deviceDownServiceFactory.buildExHintService(payTo.getParkCode())
                                .showAndSay(parkConfig.getParkId(), payTo.getParkCode(), parkDevice.getSerialNumber(), hintRequest);
                    }
                }));
            }
        }
        return ObjectResponse.success();
    }

    /**
     * Settles arrears paid in cash or at a terminal: each order number with an arrears row gets a
     * new paid record built from that row, the debts are marked paid with the channel and account,
     * and each record is finished and a prepaid down command sent. A null argument does nothing
     * and answers success.
     */
    public ObjectResponse<Void> finishPayNotPay(PayCashNotPay payCashNotPay, Integer payChannel) {
        log.info("[欠费追缴补缴订单] payCashNotPay {}", payCashNotPay);
        List<OrderPay> orderPays = Lists.newArrayList();
        if (Objects.nonNull(payCashNotPay)) {
            List<NotPayDetailVo> vos = Lists.newArrayList();
            // Order numbers with no arrears row are skipped silently, so the result does not show
            // how many debts were settled.
            payCashNotPay.getOrderNums().forEach(orderNum -> {
                OrderNotpay orderNotpay = orderNotpayService.getOrderNotpayByOrderNum(orderNum);
                if (Objects.nonNull(orderNotpay)) {
                    OrderPay orderPay = new OrderPay();
                    orderPay.setParkId(orderNotpay.getParkId());
                    orderPay.setPayStatus(2);
                    orderPay.setOrderNum(orderNotpay.getOrderNum());
                    orderPay.setChannelId(payCashNotPay.getChannelCode());
                    orderPay.setPayWay(payCashNotPay.getPayWay());
                    // Each record gets a freshly generated trade number, and pay type 1 with the
                    // channel code as terminal.
                    orderPay.setTradeNo(CodeTools.GenerateTradeNo());
                    orderPay.setLastPayTime(orderNotpay.getLastPayTime());
                    orderPay.setTotalPrice(orderNotpay.getTotalPrice().setScale(2, RoundingMode.HALF_UP).toString());
                    orderPay.setDiscountPrice(orderNotpay.getDiscountPrice().setScale(2, RoundingMode.HALF_UP).toString());
                    // Prices are rounded to two places half up, and paid price is total minus
                    // discount: total 12.345 with discount 2.3 gives total 12.35, discount 2.30
                    // and paid 10.045 rounded to 10.05.
                    orderPay.setPaidPrice(orderNotpay.getTotalPrice().subtract(orderNotpay.getDiscountPrice()).setScale(2, RoundingMode.HALF_UP).toString());
                    orderPay.setOrderTime(DateUtil.currentSeconds());
                    orderPay.setPayTime(DateUtil.currentSeconds());
                    orderPay.setPayChannel(payChannel);
                    orderPay.setUserAccount(payCashNotPay.getAccountName());
                    orderPay.setPayType(1);
                    orderPay.setPayTerminal(payCashNotPay.getChannelCode());
                    // Because the record is inserted with status 2, addOrderPay already runs the
                    // exit window, pushes and duplicate check, and finishPayAndDiscount below runs
                    // them again for the same record.
                    addOrderPay(orderPay);
                    orderPays.add(orderPay);
                    // The arrears detail passed on carries the computed paid price as its unpaid
                    // amount.
                    vos.add(NotPayDetailVo.builder().orderNum(orderPay.getOrderNum()).unPayPrice(orderPay.getPaidPrice()).build());
                }
            });
            // Debts are marked paid once for all collected orders, after every record has been
            // inserted.
            orderNotpayService.updatePaidByOrderNums(vos, payCashNotPay.getChannelCode(), payCashNotPay.getAccountName());
            orderPays.forEach(orderPay -> {
                finishPayAndDiscount(orderPay);

                // 触发抬闸
                SendRequest sendRequest = new SendRequest();
                sendRequest.setParkId(orderPay.getParkId());
                sendRequest.setServiceId(orderPay.getId());
                sendRequest.setServiceType(DownServiceEnum.预缴费.getServiceType());
                // This down command carries no topic, unlike the one sent in the callback path.
                downSendService.send(sendRequest);
            });
        }
        return ObjectResponse.success();
    }

    /**
     * 使用优惠券
     */
    public boolean useDiscount(OrderPay orderPay) {
        // Writes off every unused coupon of the order with the payment's full discount price,
        // stopping at the first failure; earlier coupons stay written off when a later one fails.
        String orderNum = orderPay.getOrderNum();
        // The DAO is queried with 0 as its second argument; a null or empty result means nothing
        // to write off and counts as success.
        List<OrderDiscount> orderDiscounts = orderDiscountDao.selectByOrderNum(orderNum, 0);
        if (orderDiscounts == null || orderDiscounts.isEmpty()) {
            return true;
        }

        for (OrderDiscount orderDiscount : orderDiscounts) {
            // discountPrice is parsed with Double.parseDouble on each pass, so non-numeric text
            // throws instead of returning false.
            boolean result = useDiscount(Double.parseDouble(orderPay.getDiscountPrice()), orderPay.getParkId(), orderPay.getTradeNo(), orderPay.getPayTime(), orderNum, orderDiscount);
            if (!result) {
                // 优惠执行失败
                return false;
            }
        }

        return true;
    }

    /**
     * 使用优惠券
     */
    public boolean useDiscount(Long parkId, String orderNum, Double discountPrice, String tradeNo, Long payTime, List<String> discountNos, List<ExitCommonRequest.DiscountInfo> discountInfos) {
        // A null or zero discount returns false rather than true, so callers cannot take false
        // here as a failed deduction alone.
        if (discountPrice == null || discountPrice == 0) {
            return false;
        }
        // Only coupons of this park and order, not deleted, and named in discountNos are written
        // off by the split logic below.
        List<OrderDiscount> usedOrderDiscounts = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                .eq(OrderDiscount::getParkId, parkId)
                .eq(OrderDiscount::getOrderNum, orderNum)
                .eq(OrderDiscount::getDelFlag, 0)
                .in(OrderDiscount::getDiscountNo, discountNos));
        if (CollectionUtils.isEmpty(usedOrderDiscounts) && CollectionUtils.isNotEmpty(discountNos)) {
            log.warn("未查询到优惠记录 {}", discountNos);
        }
        // 总优惠详情
        Map<String, String> payDiscountMap = redisUtils.hGetAll(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderNum, String.class);
        log.debug("优惠详情[{}]", payDiscountMap);

        try {
            // The Redis split was read before the lock, but every coupon update and merchant
            // deduction below happens inside it, keyed by trade number.
            return redissonDistributedLock.locked(() -> {
                // Type 5 coupons are handled apart: an unused one (status 0 or 3) on this order is
                // marked used with index 0, otherwise the first is cloned as a new used row
                // carrying the full discount.
                List<OrderDiscount> disDayList = usedOrderDiscounts.stream().filter(orderDiscount -> Integer.valueOf(5).equals(orderDiscount.getType())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(disDayList)) {
                    Optional<OrderDiscount> first = disDayList.stream().filter(orderDiscount -> orderDiscount.getOrderNum().equals(orderNum)).filter(orderDiscount -> orderDiscount.getStatus() == 0 || orderDiscount.getStatus() == 3).findFirst();
                    if (first.isPresent()) {
                        updateDiscountUsed(discountPrice, tradeNo, payTime, 0, first.get());
                    } else {
                        // The clone clears id so the insert creates a new row, and clears the
                        // deduction fields so no merchant charge is copied from the template
                        // coupon.
                        OrderDiscount orderDiscount = disDayList.get(0);
                        orderDiscount.setId(null);
                        orderDiscount.setOrderNum(orderNum);
                        orderDiscount.setTradeNo(tradeNo);
                        orderDiscount.setAmount(String.valueOf(discountPrice));
                        orderDiscount.setStatus(1);
                        orderDiscount.setGetAmount(discountPrice);
                        orderDiscount.setUseTime(new Date());
                        orderDiscount.setCarStatus(2);
                        orderDiscount.setDeductMoney(null);
                        orderDiscount.setReduceBalance(null);
                        orderDiscountDao.insert(orderDiscount);
                    }
                }
                // When every selected coupon is type 5 the method returns here; this also holds
                // when no coupon was found, so an empty selection returns true without the
                // third-party cleanup below.
                if (disDayList.size() == usedOrderDiscounts.size()) {
                    return true;
                }

                boolean isSuccess;
                BigDecimal merchantDiscountPrice = BigDecimal.ZERO;
                BigDecimal thirdDiscountPrice = BigDecimal.ZERO;
                // The Redis hash may split the discount into merchant and third-party amounts,
                // each parsed from its JSON entry; a blank or unparsable entry counts as zero.
                if (payDiscountMap != null && !payDiscountMap.isEmpty()) {
                    String merchantCoupons = payDiscountMap.get(OrderPayDiscount.DiscountSourceEnum.MERCHANT_COUPONS.getDesc());
                    if (StrUtil.isNotBlank(merchantCoupons)) {
                        OrderPayDiscount.MerchantCouponsInfo merchantCouponsInfo = JsonUtils.parseObject(merchantCoupons, OrderPayDiscount.MerchantCouponsInfo.class);
                        if (merchantCouponsInfo != null) {
                            merchantDiscountPrice = merchantCouponsInfo.getDiscountPrice();
                        }
                    }
                    String thirdCoupons = payDiscountMap.get(OrderPayDiscount.DiscountSourceEnum.THIRD_COUPONS.getDesc());
                    if (StrUtil.isNotBlank(thirdCoupons)) {
                        OrderPayDiscount.ThirdCouponsInfo thirdCouponsInfo = JsonUtils.parseObject(thirdCoupons, OrderPayDiscount.ThirdCouponsInfo.class);
                        if (thirdCouponsInfo != null) {
                            thirdDiscountPrice = thirdCouponsInfo.getDiscountPrice();
                        }
                    }
                    // 三方和自身优惠总额
                    if (merchantDiscountPrice.add(thirdDiscountPrice).compareTo(new BigDecimal(String.valueOf(discountPrice))) != 0) {
                        // A split whose parts do not add up to the discount is discarded: discount
                        // 10 with merchant 6 and third 4 is kept, while merchant 6 and third 3
                        // reset both to zero. compareTo ignores scale, so 10.0 equals 10.
                        log.warn("商户优惠金额加三方优惠金额不等于总金额[{}][{}][{}]", merchantDiscountPrice, thirdDiscountPrice, new BigDecimal(String.valueOf(discountPrice)));
                        merchantDiscountPrice = BigDecimal.ZERO;
                        thirdDiscountPrice = BigDecimal.ZERO;
                    }
                }

                // With no usable split, the per-coupon amounts in discountInfos are summed by each
                // coupon's source, from 1 into merchant and anything else into third; this rebuilt
                // split is not checked against the discount total.
                if (merchantDiscountPrice.add(thirdDiscountPrice).compareTo(BigDecimal.ZERO) == 0) {
                    // 拆分金额为0(新接口优惠总额只有一个 但使用的优惠券是多个)
                    if (CollectionUtils.isNotEmpty(discountInfos)) {
                        // Collectors.toMap throws IllegalStateException on a repeated discountNo,
                        // which the outer catch turns into false.
                        Map<String, Integer> discountFromMap = usedOrderDiscounts.stream().collect(Collectors.toMap(OrderDiscount::getDiscountNo, OrderDiscount::getFrom));
                        for (ExitCommonRequest.DiscountInfo discountInfo : discountInfos) {
                            if (NumberUtils.toPrimitive(discountFromMap.get(discountInfo.getDiscountNo())) == 1) {
                                // 商户券
                                merchantDiscountPrice = merchantDiscountPrice.add(NumberUtils.parseDecimal(discountInfo.getDiscountNumber()));
                            } else {
                                thirdDiscountPrice = thirdDiscountPrice.add(NumberUtils.parseDecimal(discountInfo.getDiscountNumber()));
                            }
                        }
                        isSuccess = chargeOffDiscountWithDetails(discountPrice, tradeNo, payTime, usedOrderDiscounts, thirdDiscountPrice, merchantDiscountPrice);
                    } else {
                        // With neither a split nor per-coupon amounts, the full discount is spread
                        // over the coupons in list order.
                        isSuccess = chargeOffDiscount(discountPrice, tradeNo, payTime, usedOrderDiscounts);
                    }
                } else {
                    // 有拆分金额(PAY_DISCOUNT信息)
                    isSuccess = chargeOffDiscountWithDetails(discountPrice, tradeNo, payTime, usedOrderDiscounts, thirdDiscountPrice, merchantDiscountPrice);
                }
                // 将不在本次使用列表中的from=2优惠更新为已使用
                List<OrderDiscount> orderDiscountsThirdList = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                        .eq(OrderDiscount::getOrderNum, orderNum)
                        .eq(OrderDiscount::getFrom, 2)
                        .notIn(OrderDiscount::getDiscountNo, discountNos));
                // Source-2 coupons on the order that were not in this payment's list are marked
                // used with a zero amount, tied to this trade; the query filters only by order,
                // source and discount number.
                for (OrderDiscount orderDiscount : orderDiscountsThirdList) {
                    orderDiscount.setGetAmount(0D);
                    updateDiscountUsed(discountPrice, tradeNo, payTime, 1, orderDiscount);
                }
                return isSuccess;
            }, "LOCK:DISCOUNT:" + tradeNo);
        } catch (Exception e) {
            // Any exception, including one raised inside the lock, is logged and reported as
            // false, so the caller cannot tell a lock failure from a failed deduction.
            log.error("[分布式锁执行异常], {}", "参数信息", e);
            return false;
        }
    }

    /**
     * 使用优惠券
     */
    public boolean useDiscount(Long parkId, String orderNum, Double discountPrice, String tradeNo, Long payTime, List<String> discountNos, OrderPay orderPay) {
        // Same write-off as the discountInfos overload, but it first stamps the payment row and
        // falls back to the list-order spread whenever the Redis split is missing or inconsistent.
        if (discountPrice == null || discountPrice == 0) {
            return false;
        }
        List<OrderDiscount> usedOrderDiscounts = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                .eq(OrderDiscount::getParkId, parkId)
                .eq(OrderDiscount::getOrderNum, orderNum)
                .eq(OrderDiscount::getDelFlag, 0)
                .in(OrderDiscount::getDiscountNo, discountNos));

        try {
            if (orderPay == null) {
                // Without a passed record the payment is loaded by trade number; when none exists
                // the stamping is skipped and the write-off still runs.
                orderPay = orderPayDao.selectByTradeNo(tradeNo);
            }
            if (Objects.nonNull(orderPay)) {
                // The remark joins the distinct coupon names with '-', blank names counting as one
                // empty entry, and is written only when shorter than 512 characters.
                Set<String> discountNames = usedOrderDiscounts.stream()
                        .map(s -> StringUtils.isNotBlank(s.getDiscountName()) ? s.getDiscountName() : "")
                        .collect(Collectors.toSet());
                String join = StrUtil.join("-", discountNames);
                if (join.length() < 512) {
                    orderPay.setRemark(join);
                }
                // A payment with zero paid price and a positive total is switched to pay way 10.
                if (NumberUtils.toDouble(orderPay.getPaidPrice()) == 0
                        && NumberUtils.toDouble(orderPay.getTotalPrice()) > 0) {
                    orderPay.setPayWay(10);
                }
                // updateById writes the whole record; a failure here is logged and the write-off
                // below still runs.
                orderPayDao.updateById(orderPay);
            }
        } catch (Exception e) {
            log.error("更新优惠抵扣失败 tradeNo {}", tradeNo, e);
        }

        if (CollectionUtils.isEmpty(usedOrderDiscounts) && CollectionUtils.isNotEmpty(discountNos)) {
            log.warn("未查询到优惠记录 {}", discountNos);
        }
        // 总优惠详情
        Map<String, String> payDiscountMap = redisUtils.hGetAll(RedisDiscountKeyConstant.PAY_DISCOUNT_PRE + parkId + ":" + orderNum, String.class);
        log.debug("优惠详情[{}]", payDiscountMap);
        try {
            // The type 5 handling and the all-type-5 shortcut match the other overload, including
            // returning true when no coupon was found.
            return redissonDistributedLock.locked(() -> {
                List<OrderDiscount> disDayList = usedOrderDiscounts.stream().filter(orderDiscount -> Integer.valueOf(5).equals(orderDiscount.getType())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(disDayList)) {
                    Optional<OrderDiscount> first = disDayList.stream().filter(orderDiscount -> orderDiscount.getOrderNum().equals(orderNum)).filter(orderDiscount -> orderDiscount.getStatus() == 0 || orderDiscount.getStatus() == 3).findFirst();
                    if (first.isPresent()) {
                        updateDiscountUsed(discountPrice, tradeNo, payTime, 0, first.get());
                    } else {
                        OrderDiscount orderDiscount = disDayList.get(0);
                        orderDiscount.setId(null);
                        orderDiscount.setOrderNum(orderNum);
                        orderDiscount.setTradeNo(tradeNo);
                        orderDiscount.setAmount(String.valueOf(discountPrice));
                        orderDiscount.setStatus(1);
                        orderDiscount.setGetAmount(discountPrice);
                        orderDiscount.setUseTime(new Date());
                        orderDiscount.setCarStatus(2);
                        orderDiscount.setDeductMoney(null);
                        orderDiscount.setReduceBalance(null);
                        orderDiscountDao.insert(orderDiscount);
                    }
                }
                if (disDayList.size() == usedOrderDiscounts.size()) {
                    return true;
                }

                boolean isSuccess;
                // No split in Redis means the discount is spread over the coupons in list order.
                if (payDiscountMap == null || payDiscountMap.isEmpty()) {
                    // 优惠没有拆分 直接扣除商户金额
                    isSuccess = chargeOffDiscount(discountPrice, tradeNo, payTime, usedOrderDiscounts);
                } else {
                    BigDecimal merchantDiscountPrice = BigDecimal.ZERO;
                    String merchantCoupons = payDiscountMap.get(OrderPayDiscount.DiscountSourceEnum.MERCHANT_COUPONS.getDesc());
                    if (StrUtil.isNotBlank(merchantCoupons)) {
                        OrderPayDiscount.MerchantCouponsInfo merchantCouponsInfo = JsonUtils.parseObject(merchantCoupons, OrderPayDiscount.MerchantCouponsInfo.class);
                        if (merchantCouponsInfo != null) {
                            merchantDiscountPrice = merchantCouponsInfo.getDiscountPrice();
                        }
                    }
                    BigDecimal thirdDiscountPrice = BigDecimal.ZERO;
                    String thirdCoupons = payDiscountMap.get(OrderPayDiscount.DiscountSourceEnum.THIRD_COUPONS.getDesc());
                    if (StrUtil.isNotBlank(thirdCoupons)) {
                        OrderPayDiscount.ThirdCouponsInfo thirdCouponsInfo = JsonUtils.parseObject(thirdCoupons, OrderPayDiscount.ThirdCouponsInfo.class);
                        if (thirdCouponsInfo != null) {
                            thirdDiscountPrice = thirdCouponsInfo.getDiscountPrice();
                        }
                    }
                    // 三方和自身优惠总额
                    if (merchantDiscountPrice.add(thirdDiscountPrice).compareTo(new BigDecimal(String.valueOf(discountPrice))) != 0) {
                        log.warn("商户优惠金额加三方优惠金额不等于总金额[{}][{}][{}]", merchantDiscountPrice, thirdDiscountPrice, new BigDecimal(String.valueOf(discountPrice)));
                        // A split whose parts do not match the total falls back to the list-order
                        // spread instead of zeroing the parts.
                        isSuccess = chargeOffDiscount(discountPrice, tradeNo, payTime, usedOrderDiscounts);
                    } else {
                        isSuccess = chargeOffDiscountWithDetails(discountPrice, tradeNo, payTime, usedOrderDiscounts, thirdDiscountPrice, merchantDiscountPrice);
                    }
                }
                // 将不在本次使用列表中的from=2优惠更新为已使用
                List<OrderDiscount> orderDiscountsThirdList = orderDiscountDao.selectList(Wrappers.lambdaQuery(OrderDiscount.class)
                        .eq(OrderDiscount::getOrderNum, orderNum)
                        .eq(OrderDiscount::getFrom, 2)
                        .notIn(OrderDiscount::getDiscountNo, discountNos));
                // As in the other overload, source-2 coupons left out of this payment are marked
                // used with a zero amount.
                for (OrderDiscount orderDiscount : orderDiscountsThirdList) {
                    orderDiscount.setGetAmount(0D);
                    updateDiscountUsed(discountPrice, tradeNo, payTime, 1, orderDiscount);
                }
                return isSuccess;
            }, "LOCK:DISCOUNT:" + tradeNo);
        } catch (Exception e) {
            log.error("[分布式锁执行异常], {}", "参数信息", e);
            return false;
        }
    }

    /**
     * Writes coupons off using a known merchant/third split. Only coupons with status 0 or 3 are
     * handled; merchant deductions go through merchantUserService, and any deduction not answered
     * with code 200 returns false at once, leaving earlier coupons written off and this one
     * untouched.
     */
    private boolean chargeOffDiscountWithDetails(Double discountPrice, String tradeNo, Long payTime, List<OrderDiscount> usedOrderDiscounts, BigDecimal thirdDiscountPrice, BigDecimal merchantDiscountPrice) {
        BigDecimal merchantDiscountPriceTemp = merchantDiscountPrice;
        // Tracks whether a source-2 coupon has been updated yet, so only the first is passed index
        // 0.
        boolean firstThird = true;
        for (int i = 0; i < usedOrderDiscounts.size(); i++) {
            OrderDiscount orderDiscount = usedOrderDiscounts.get(i);
            if (orderDiscount.getStatus() == 0 || orderDiscount.getStatus() == 3) {
                if (orderDiscount.getFrom() == 2) {
                    // Each source-2 coupon gets the whole third-party amount as getAmount; since
                    // getAmount is then set, the index given to updateDiscountUsed does not change
                    // it.
                    orderDiscount.setGetAmount(thirdDiscountPrice.doubleValue());
                    // 第一次更新优惠来源field=2的金额需要是thirdDiscountPrice，否则只会更新一个金额
                    updateDiscountUsed(thirdDiscountPrice.doubleValue(), tradeNo, payTime, firstThird ? 0 : 1, orderDiscount);
                    firstThird = false;
                } else if (orderDiscount.getType() == 2 || orderDiscount.getType() == 5) {
                    // 时长 按天优免不需要额外处理
                    updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                    log.warn("时长和按天优惠不处理[{}]", orderDiscount);
                } else {
                    Long merchantDisId = orderDiscount.getMerchantDisId();
                    if (merchantDisId == null) {
                        // A coupon without a template id is marked used without any merchant
                        // deduction.
                        updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                        log.warn("优惠模板ID不能为空[{}]", orderDiscount);
                    } else {
                        // A template with deductType 1 charges the merchant's balance; a missing
                        // template or another deduct type leaves the balance untouched.
                        MerchantDiscount merchantDiscount = merchantDiscountDao.findById(merchantDisId);
                        // 扣款信息
                        if (merchantDiscount != null && merchantDiscount.getDeductType() == 1) {
                            // Types 1 and 4 take the whole merchant amount as getAmount each time
                            // and do not reduce the running remainder used by type 3.
                            if (orderDiscount.getType() == 1 || orderDiscount.getType() == 4) {
                                orderDiscount.setGetAmount(merchantDiscountPrice.doubleValue());
                                BigDecimal mchDeductAmount = merchantDiscountPrice;
                                // A type 1 template with disDeductValue between 1 and 9 scales the
                                // charge by that value in tenths: a merchant amount of 20 with
                                // value 8 multiplies by 0.8 and charges 16.0.
                                if (merchantDiscount.getType() == 1 && merchantDiscount.getDisDeductValue() != null && merchantDiscount.getDisDeductValue() > 0 && merchantDiscount.getDisDeductValue() < 10) {
                                    mchDeductAmount = mchDeductAmount.multiply(BigDecimal.valueOf(merchantDiscount.getDisDeductValue(), 1));
                                }
                                orderDiscount.setDeductMoney(mchDeductAmount.doubleValue());
                                // The merchant id is narrowed with intValue before the balance
                                // call.
                                ObjectResponse<Void> objectResponse = merchantUserService.subMerchantMoney(orderDiscount.getMerchantId().intValue(), mchDeductAmount);
                                if (!"200".equals(objectResponse.getCode())) {
                                    log.error("[紧急错误]优惠延迟扣除商户余额操作失败，请尽快处理,orderNum：{}，discountNo：{}", orderDiscount.getOrderNum(), orderDiscount.getDiscountNo());
                                    return false;
                                }
                            } else if (orderDiscount.getType() == 3) {
                                // Type 3 takes the remaining merchant amount capped at the
                                // coupon's face amount. With a remainder of 15 and two coupons of
                                // 10, the first charges 10 and leaves 5. For the second, 5 is not
                                // above 10, so it charges 5 and the remainder drops to 0.
                                BigDecimal mchDeductAmount = merchantDiscountPriceTemp;
                                if (merchantDiscountPriceTemp.compareTo(new BigDecimal(orderDiscount.getAmount())) > 0) {
                                    mchDeductAmount = new BigDecimal(orderDiscount.getAmount());
                                }
                                merchantDiscountPriceTemp = merchantDiscountPriceTemp.subtract(mchDeductAmount);
                                orderDiscount.setDeductMoney(mchDeductAmount.doubleValue());
                                orderDiscount.setGetAmount(mchDeductAmount.doubleValue());
                                ObjectResponse<Void> objectResponse = merchantUserService.subMerchantMoney(orderDiscount.getMerchantId().intValue(), mchDeductAmount);
                                if (!"200".equals(objectResponse.getCode())) {
                                    log.error("[紧急错误]优惠延迟扣除商户余额操作失败，请尽快处理,orderNum：{}，discountNo：{}", orderDiscount.getOrderNum(), orderDiscount.getDiscountNo());
                                    return false;
                                }
                            }
                        } else {
                            // Without a balance deduction, a type 3 coupon still takes the
                            // remainder capped at its face amount and lowers the remainder; other
                            // types keep their getAmount.
                            if (orderDiscount.getType() == 3) {
                                BigDecimal discountAmount = merchantDiscountPriceTemp;
                                if (merchantDiscountPriceTemp.compareTo(new BigDecimal(orderDiscount.getAmount())) > 0) {
                                    discountAmount = new BigDecimal(orderDiscount.getAmount());
                                }
                                merchantDiscountPriceTemp = merchantDiscountPriceTemp.subtract(discountAmount);
                                orderDiscount.setGetAmount(discountAmount.doubleValue());
                            }
                        }
                        // Merchant coupons that pass the checks, deducted or not, are marked used
                        // here with their position in the whole list as index.
                        updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                    }
                }
            } else {
                // Coupons whose status is neither 0 nor 3 count as already written off, are only
                // logged, and do not stop the loop.
                log.warn("优惠已核销[{}]", orderDiscount);
            }
        }
        return true;
    }

    /**
     * Spreads the whole discount over the coupons in list order when no split is known; the
     * remainder starts at the full discount and only type 3 coupons reduce it. Like the detailed
     * variant, a failed merchant deduction returns false at once.
     */
    private boolean chargeOffDiscount(Double discountPrice, String tradeNo, Long payTime, List<OrderDiscount> usedOrderDiscounts) {
        // 剩余优惠金额
        BigDecimal discountPriceTemp = new BigDecimal(String.valueOf(discountPrice));
        for (int i = 0; i < usedOrderDiscounts.size(); i++) {
            OrderDiscount orderDiscount = usedOrderDiscounts.get(i);
            log.debug("开始遍历优惠[{}]", orderDiscount);
            if (orderDiscount.getStatus() == 0 || orderDiscount.getStatus() == 3) {
                if (orderDiscount.getFrom() == 2) {
                    // A source-2 type 3 coupon takes the remainder when the remainder is below its
                    // face amount, without lowering it; otherwise it takes its face amount and the
                    // remainder drops. Remainder 8 with a coupon of 10 gives 8 and stays 8;
                    // remainder 15 gives 10 and leaves 5.
                    if (orderDiscount.getType() == 3 && discountPriceTemp.compareTo(new BigDecimal(orderDiscount.getAmount())) < 0) {
                        orderDiscount.setGetAmount(discountPriceTemp.doubleValue());
                    } else if (orderDiscount.getType() == 3 && discountPriceTemp.compareTo(new BigDecimal(orderDiscount.getAmount())) >= 0) {
                        discountPriceTemp = discountPriceTemp.subtract(new BigDecimal(orderDiscount.getAmount()));
                        orderDiscount.setGetAmount(new BigDecimal(orderDiscount.getAmount()).doubleValue());
                    }
                    updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                } else if (orderDiscount.getType() == 2 || orderDiscount.getType() == 5) {
                    // 时长 按天优免不需要额外处理
                    updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                    log.warn("时长和按天优惠不处理[{}]", orderDiscount);
                } else {
                    Long merchantDisId = orderDiscount.getMerchantDisId();
                    if (merchantDisId == null) {
                        updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                        log.warn("优惠模板ID不能为空[{}]", orderDiscount);
                    } else {
                        MerchantDiscount merchantDiscount = merchantDiscountDao.findById(merchantDisId);
                        // 扣款信息
                        if (merchantDiscount != null && merchantDiscount.getDeductType() == 1) {
                            if (orderDiscount.getType() == 1 || orderDiscount.getType() == 4) {
                                // Types 1 and 4 take the full discount, not the remainder, as both
                                // getAmount and charge base.
                                orderDiscount.setGetAmount(discountPrice);
                                // new BigDecimal(double) keeps the exact binary value of the
                                // double, so a discount such as 0.1 becomes a long decimal before
                                // scaling.
                                BigDecimal mchDeductAmount = new BigDecimal(discountPrice.doubleValue());
                                if (merchantDiscount.getType() == 1 && merchantDiscount.getDisDeductValue() != null && merchantDiscount.getDisDeductValue() > 0 && merchantDiscount.getDisDeductValue() < 10) {
                                    mchDeductAmount = mchDeductAmount.multiply(BigDecimal.valueOf(merchantDiscount.getDisDeductValue(), 1));
                                }
                                orderDiscount.setDeductMoney(mchDeductAmount.doubleValue());
                                ObjectResponse<Void> objectResponse = merchantUserService.subMerchantMoney(orderDiscount.getMerchantId().intValue(), mchDeductAmount);
                                if (!"200".equals(objectResponse.getCode())) {
                                    log.error("[紧急错误]优惠延迟扣除商户余额操作失败，请尽快处理,orderNum：{}，discountNo：{}", orderDiscount.getOrderNum(), orderDiscount.getDiscountNo());
                                    return false;
                                }
                            } else if (orderDiscount.getType() == 3) {
                                // A deducted type 3 coupon charges the remainder capped at its
                                // face amount: remainder 15 with a coupon of 10 charges 10 and
                                // leaves 5.
                                BigDecimal mchDeductAmount = discountPriceTemp;
                                if (discountPriceTemp.compareTo(new BigDecimal(orderDiscount.getAmount())) > 0) {
                                    mchDeductAmount = new BigDecimal(orderDiscount.getAmount());
                                }
                                discountPriceTemp = discountPriceTemp.subtract(mchDeductAmount);
                                orderDiscount.setDeductMoney(mchDeductAmount.doubleValue());
                                orderDiscount.setGetAmount(mchDeductAmount.doubleValue());
                                ObjectResponse<Void> objectResponse = merchantUserService.subMerchantMoney(orderDiscount.getMerchantId().intValue(), mchDeductAmount);
                                if (!"200".equals(objectResponse.getCode())) {
                                    log.error("[紧急错误]优惠延迟扣除商户余额操作失败，请尽快处理,orderNum：{}，discountNo：{}", orderDiscount.getOrderNum(), orderDiscount.getDiscountNo());
                                    return false;
                                }
                            }
                        } else {
                            if (orderDiscount.getType() == 3) {
                                BigDecimal discountAmount = discountPriceTemp;
                                if (discountPriceTemp.compareTo(new BigDecimal(orderDiscount.getAmount())) > 0) {
                                    discountAmount = new BigDecimal(orderDiscount.getAmount());
                                }
                                discountPriceTemp = discountPriceTemp.subtract(discountAmount);
                                orderDiscount.setGetAmount(discountAmount.doubleValue());
                            }
                        }
                        updateDiscountUsed(discountPrice, tradeNo, payTime, i, orderDiscount);
                    }
                }
            } else {
                log.warn("优惠已核销[{}]", orderDiscount);
            }
        }
        return true;
    }

    /**
     * Marks one coupon used for a trade and applies its side effects: status 1, the trade number,
     * a use time from payTime seconds, and a default amount when none was set. After the row
     * update it releases a merchant space and, for one fixed discount name, queues a consumed
     * notification.
     */
    private void updateDiscountUsed(Double discountPrice, String tradeNo, Long payTime, Integer index, OrderDiscount orderDiscount) {
        orderDiscount.setTradeNo(tradeNo);
        orderDiscount.setStatus(1);
        // An amount already set by the caller is kept; otherwise index 0 gets the full discount
        // and any other index gets zero.
        if (orderDiscount.getGetAmount() == null) {
            if (index == 0) {
                orderDiscount.setGetAmount(discountPrice);
            } else {
                orderDiscount.setGetAmount(BigDecimal.ZERO.doubleValue());
            }
        }
        // payTime is in seconds and Date wants milliseconds, hence the multiplication by 1000.
        orderDiscount.setUseTime(new Date(payTime * 1000));
        // 更新优惠使用状态
        int updatedRows = orderDiscountDao.updateById(orderDiscount);
        log.info("[交易记录服务] 修改优惠已使用状态，影响{}条记录，orderNum：{}, from: {}", updatedRows, orderDiscount.getOrderNum(), orderDiscount.getFrom());
        // The space release runs after the update whatever it returned; its boolean result is not
        // used here.
        addDiscountSpaceNum(orderDiscount);

        // The notification for the fixed discount name runs on asyncExecutor, so the write-off
        // does not wait for it.
        if ("特来电互联互通停车票".equals(orderDiscount.getDiscountName())) {
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> teldService.consumed(orderDiscount.getId())));
        }
    }

    /**
     * Pages the park's payments between two request dates, converted from milliseconds to epoch
     * seconds; PageHelper's page carries the page count, total and rows.
     */
    @DS_SLAVE
    public ObjectResponse<Page<OrderPay>> getOrderPayList(Long parkId, BaseQueryRequest request) {
        com.github.pagehelper.Page<OrderPay> orderPayPage = PageHelper.startPage(request.getPageNo(), request.getPageSize()).doSelectPage(() -> orderPayDao.getOrderPayList(request.getStartTime().getTime() / 1000, request.getEndTime().getTime() / 1000, parkId));
        return ObjectResponse.success(Page.instance(orderPayPage.getPages(), orderPayPage.getTotal(), orderPayPage.getResult()));
    }

    /**
     * Passes every filter straight to the DAO and wraps the sum it returns as success.
     */
    public ObjectResponse<BigDecimal> getTempPayAmount(Long parkId, Long startTime, Long endTime, List<Integer> payType,
                                                       String plateNumber, Integer paymentType,
                                                       String payTradeNo, String thirdTradeNo,
                                                       String bankOrderId, List<Integer> type,
                                                       List<Integer> payChannel, List<Integer> refundStatus) {
        return ObjectResponse.success(orderPayDao.selectTempPayAmount(parkId, startTime, endTime, payType, plateNumber,
                paymentType, payTradeNo, thirdTradeNo, bankOrderId, type, payChannel, refundStatus));
    }

    public ObjectResponse<Integer> getPayAisle(Long startTime, Long endTime) {
        return ObjectResponse.success(orderPayDao.selectPayAisleCount(startTime, endTime));
    }


    /**
     * An empty report list is reported as failure 404 rather than an empty success; the yearly
     * variant below does the same.
     */
    @DS_SLAVE
    public ObjectResponse<List<ParkPayReportVo>> getMonthPayList(String startTime, String endTime) {
        List<ParkPayReportVo> lists = orderPayDao.selectMonthPayList(startTime, endTime);
        if (CollectionUtils.isEmpty(lists)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(lists);
    }

    @DS_SLAVE
    public ObjectResponse<List<ParkPayReportVo>> getYearPayList(String startTime, String endTime) {
        List<ParkPayReportVo> lists = orderPayDao.selectYearPayList(startTime, endTime);
        if (CollectionUtils.isEmpty(lists)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(lists);
    }

    /**
     * Writes off one coupon with the given discount: for type 1 or 4 with a deductType 1 template
     * it first charges the merchant, scaled in tenths as in the other paths, and returns false
     * before updating when that charge fails.
     */
    public boolean useDiscount(Double discountPrice, Long parkId, String tradeNo, Long payTime, String orderNum, OrderDiscount orderDiscount) {
        OrderDiscount orderDiscountUpdate = new OrderDiscount();

        if (orderDiscount.getType() == 1 || orderDiscount.getType() == 4) {
            Long merchantDisId = orderDiscount.getMerchantDisId();
            MerchantDiscount merchantDiscount = merchantDiscountDao.findById(merchantDisId);
            if (merchantDiscount != null && merchantDiscount.getDeductType() == 1) {
                orderDiscountUpdate.setGetAmount(discountPrice);
                BigDecimal mchDeductAmount = new BigDecimal(discountPrice.doubleValue());
                if (merchantDiscount.getType() == 1 && merchantDiscount.getDisDeductValue() != null && merchantDiscount.getDisDeductValue() > 0 && merchantDiscount.getDisDeductValue() < 10) {
                    mchDeductAmount = mchDeductAmount.multiply(BigDecimal.valueOf(merchantDiscount.getDisDeductValue(), 1));
                }
                orderDiscountUpdate.setDeductMoney(mchDeductAmount.doubleValue());
                // The merchant charge happens before the coupon row changes, so a failed charge
                // leaves the coupon in its old state.
                ObjectResponse objectResponse = merchantUserService.subMerchantMoney(orderDiscount.getMerchantId().intValue(), mchDeductAmount);
                if (!"200".equals(objectResponse.getCode())) {
                    log.error("[紧急错误]优惠延迟扣除商户余额操作失败，请尽快处理,orderNum：{}，discountNo：{}", orderNum, orderDiscount.getDiscountNo());
                    return false;
                }
            }
        }

        // The update entity carries only the fields set here, so other columns of the coupon keep
        // their values; the coupon's current status is not checked first.
        orderDiscountUpdate.setId(orderDiscount.getId());
        orderDiscountUpdate.setParkId(parkId);
        orderDiscountUpdate.setOrderNum(orderNum);
        orderDiscountUpdate.setDiscountNo(orderDiscount.getDiscountNo());
        // getAmount is always the full discount, whether or not a merchant was charged.
        orderDiscountUpdate.setGetAmount(discountPrice);
        orderDiscountUpdate.setTradeNo(tradeNo);
        orderDiscountUpdate.setStatus(1);
        orderDiscountUpdate.setUseTime(new Date(payTime * 1000));
        // 更新优惠使用状态
        int updatedRows = orderDiscountDao.updateById(orderDiscountUpdate);
        log.info("[交易记录服务] 修改优惠已使用状态，影响{}条记录，orderNum：{}, from: {}", updatedRows, orderNum, orderDiscount.getFrom());
        // The space release reads the merchant, source and type from the coupon as loaded, not
        // from the update entity.
        addDiscountSpaceNum(orderDiscount);

        if ("特来电互联互通停车票".equals(orderDiscount.getDiscountName())) {
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> teldService.consumed(orderDiscount.getId())));
        }
        return true;
    }

    /**
     * 分页查询交易记录列表
     */
    @Override
    public ObjectResponse<List<OrderPay>> findList(PageQuery<OrderPay> payPageQuery) {
        // A missing query parameter is rejected with 400; otherwise the DAO's list, possibly
        // empty, is returned as success.
        if (payPageQuery.getParam() == null) {
            return ObjectResponse.failed("400");
        }

        List<OrderPay> orderPays = orderPayDao.selectListByPage(payPageQuery);

        return ObjectResponse.success(orderPays);
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.incomeCount", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<IncomeCountDto> incomeCount(FlowRequest flowRequest) {
        IncomeCountDto incomeCountDto = orderPayDao.incomeCount(flowRequest);

        if (incomeCountDto != null) {
            return ObjectResponse.success(incomeCountDto);
        }
        return ObjectResponse.failed("404");
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.incomeDetail", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<IncomeDetailDto>> incomeDetail(FlowRequest flowRequest) {
        List<IncomeDetailDto> incomeDetailDtos = orderPayDao.incomeDetail(flowRequest);

        if (incomeDetailDtos != null) {
            return ObjectResponse.success(incomeDetailDtos);
        }
        return ObjectResponse.failed("404");
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.payWayCount", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<PayWayCountDto>> payWayCount(FlowRequest flowRequest) {
        // Delegates with day 3, which matches none of the named ranges below and so counts from
        // the start of today.
        return payWayCount(flowRequest, 3, null);
    }


    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.payWayCount2", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<PayWayCountDto>> payWayCount(FlowRequest flowRequest, int day, String month) {
        // Builds the time window from day, totals income for it and gives each pay way's share of
        // that total as a percentage, with the two fixed pay-way labels first. Any exception is
        // logged and answered as success with no data.
        try {
            // day: 2 24小时内 7 7天内 30 30天内 0 指定月份 其它 今日
            //查询当天日期
            flowRequest.setStartTime(DateTools.phpCurrentDate(new Date()) * 1L);
            // Day 2 takes a 24-hour window ending at the current hour, built by DateRangeUtils
            // from the current hour.
            if (day == 2) {
                //昨天开始小时时间
                flowRequest.setStartTime(DateRangeUtils.getYesterdayHourTime(24 + DateRangeUtils.getHour(new Date())));
                //昨天结束小时时间
                flowRequest.setEndTime(DateRangeUtils.getYesterdayHourTime(DateRangeUtils.getHour(new Date())) - 1);
            }
            // Days 7 and 30 run from DateRangeUtils' start for that many days back to one second
            // before today's start, so today is excluded.
            if (day == 7 || day == 30) {
                //过去N天的时间
                flowRequest.setStartTime(DateRangeUtils.getDayTime(day));
                // Only these branches set an end time; for today and for day 0 the end comes from
                // the request or the month.
                flowRequest.setEndTime(DateRangeUtils.getTodayTime() - 1);
            }

            if (day == 0) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // month is expected as yyyy-MM, and its range is built from day 01 to the month's last day.
                Date st = f.parse(month + "-01 00:00:00");
                // endOfMonth gives the last instant of that month, and both ends are converted to
                // epoch seconds for the query.
                Date en = DateUtil.endOfMonth(st);

                flowRequest.setStartTime(st.getTime() / 1000);
                flowRequest.setEndTime(en.getTime() / 1000);
            }
            //查询总收入
            IncomeCountDto incomeCountDto = orderPayDao.incomeCount(flowRequest);
            // Zero or missing total income returns 404 before any ratio, so the division below
            // never divides by zero.
            if (incomeCountDto == null || incomeCountDto.getTotalIncome() == 0.00) {
                return ObjectResponse.failed("404");
            }


            DecimalFormat df = new DecimalFormat("###0.00");

            List<PayWayCountDto> list = orderPayDao.payWayCount(flowRequest);
            //总收入
            Double totalIncome = incomeCountDto.getTotalIncome();
            for (PayWayCountDto payWayCountDto : list) {
                // Share is each pay way's total divided by total income times 100, printed with
                // two decimals: 25 of 200 prints 12.50%.
                payWayCountDto.setRatio(df.format((payWayCountDto.getTotalPayCount().doubleValue() / totalIncome) * 100) + "%");
            }

            if (list.size() > 0) {
                list = sort(list);
            }
            return ObjectResponse.success(list);
        } catch (Exception e) {
            log.error("处理失败: {}. flowRequest[{}], day[{}], month[{}]", e.getMessage(), flowRequest, day, month, e);
            return ObjectResponse.success();
        }
    }

    /**
     * Gives each entry a sort key, 0 for names containing the first fixed label, 1 for the second
     * and position plus 2 for the rest, then sorts by PayWayCountDto's natural ordering. For cash,
     * label two and other in that order, the keys are 2, 1 and 4.
     */
    private static List<PayWayCountDto> sort(List<PayWayCountDto> list) {
        List<PayWayCountDto> reulst = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PayWayCountDto payWayCountDto = list.get(i);
            if (payWayCountDto.getPayWayName().contains("支付宝")) {
                payWayCountDto.setOrder(0);
            } else if (payWayCountDto.getPayWayName().contains("微信")) {
                payWayCountDto.setOrder(1);
            } else {
                payWayCountDto.setOrder(i + 2);
            }
            reulst.add(payWayCountDto);
        }
        Collections.sort(reulst);
        return reulst;
    }

    /**
     * A DAO exception makes this return null instead of a failed response, so callers must handle
     * null; the merchant variant below behaves the same.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.countReportPay", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<PayWayCountDto>> countReportPay(String parkIds, String startTime, String endTime) {
        try {
            List<PayWayCountDto> payWayCountDtos = orderPayDao.countReportPay(parkIds, startTime, endTime);
            return ObjectResponse.success(payWayCountDtos);
        } catch (Exception e) {
            log.error("处理失败: {}. parkIds[{}], startTime[{}], endTime[{}]", e.getMessage(), parkIds, startTime, endTime, e);
            return null;
        }
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.countMerchantReportPay", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<MerchantRechargeCount>> countMerchantReportPay(String parkIds, String startTime, String endTime) {
        try {
            List<MerchantRechargeCount> merchantRechargeCounts = orderPayDao.countMerchantReportPay(parkIds, startTime, endTime);
            return ObjectResponse.success(merchantRechargeCounts);
        } catch (Exception e) {
            log.error("处理失败: {}. parkIds[{}], startTime[{}], endTime[{}]", e.getMessage(), parkIds, startTime, endTime, e);
            return null;
        }
    }

    public ObjectResponse<StoreCardCountDto> countStoreCardReport(List<Long> parkIds, String startTime, String endTime) {
        StoreCardCountDto storeCardCountDto = storeCardDao.countStoreCarReport(parkIds, startTime, endTime);
        // The total is the renew amount plus the add amount from the DAO result, which is used
        // without a null check.
        storeCardCountDto.setStoreCardTotalCount(storeCardCountDto.getRenewstoreCardMoney() + storeCardCountDto.getAddstoreCardMoney());
        return ObjectResponse.success(storeCardCountDto);
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.parkIncomeTop", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<ParkIncomeTopDto>> parkIncomeTop(ParkIncomeTopRequest parkIncomeTopRequest) {
        List<ParkIncomeTopDto> list = orderPayDao.parkIncomeTop(parkIncomeTopRequest);
        if (list != null && list.size() > 0) {
            return ObjectResponse.success(list);
        }
        return ObjectResponse.failed("404");
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.paywayTop", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<PaywayTopDto>> paywayTop(PaywayTopRequest paywayTopRequest) {
        List<PaywayTopDto> list = orderPayDao.paywayTop(paywayTopRequest);
        if (list != null && list.size() > 0) {
            return ObjectResponse.success(list);
        }
        return ObjectResponse.failed("404");
    }


    /**
     * Returns one bucket per hour from DateRangeUtils' current-hours list, each labelled like
     * 9:00-10:00 and holding that hour's paid total or zero.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.countTodayIncome", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<IncomeCountHourDto>> countTodayIncome(String parkIdList) {
        // The DAO rows carry the hour number in timeRange, while the returned rows reuse that
        // field for the label.
        List<IncomeCountHourDto> incomeCountHourDtos = orderPayDao.countTodayIncome(parkIdList, DateRangeUtils.getTodayTime());
        List<Integer> currentHours = DateRangeUtils.getCurrentHours();
        List<IncomeCountHourDto> resDtos = Lists.newArrayList();
        currentHours.forEach(s -> {
            IncomeCountHourDto resDto = new IncomeCountHourDto();
            //时间范围
            resDto.setTimeRange(s + ":00-" + (s + 1) + ":00");
            // A row whose timeRange is not an integer makes Integer.valueOf throw; hours with no
            // row get zero.
            if (CollectionUtils.isEmpty(incomeCountHourDtos)) {
                resDto.setTotalPaidPrice(BigDecimal.ZERO);
            } else {
                //找到对应的数据
                IncomeCountHourDto findDto = incomeCountHourDtos.stream().filter(incomeCountHourDto -> Integer.valueOf(incomeCountHourDto.getTimeRange()).equals(s)).findFirst().orElse(null);
                if (Objects.nonNull(findDto)) {
                    resDto.setTotalPaidPrice(findDto.getTotalPaidPrice());
                } else {

                    resDto.setTotalPaidPrice(BigDecimal.ZERO);
                }
            }
            resDtos.add(resDto);
        });
        return ObjectResponse.success(resDtos);
    }

    /**
     * Same bucketing as countTodayIncome over the 24-hour window; hour 23 is labelled 23:00-24:00.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.count24HoursIncome", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<IncomeCountHourDto>> count24HoursIncome(String parkIdList) {
        List<IncomeCountHourDto> incomeCountHourDtos = orderPayDao.countTodayIncome(parkIdList, DateRangeUtils.get24HourTime());
        List<Integer> hours = DateRangeUtils.get24Hours();
        List<IncomeCountHourDto> resDtos = Lists.newArrayList();
        hours.forEach(s -> {
            IncomeCountHourDto resDto = new IncomeCountHourDto();
            //时间范围
            resDto.setTimeRange(s + ":00-" + (s + 1) + ":00");
            if (CollectionUtils.isEmpty(incomeCountHourDtos)) {
                resDto.setTotalPaidPrice(BigDecimal.ZERO);
            } else {
                //找到对应的数据
                IncomeCountHourDto findDto = incomeCountHourDtos.stream().filter(incomeCountHourDto -> Integer.valueOf(incomeCountHourDto.getTimeRange()).equals(s)).findFirst().orElse(null);
                if (Objects.nonNull(findDto)) {
                    resDto.setTotalPaidPrice(findDto.getTotalPaidPrice());
                } else {

                    resDto.setTotalPaidPrice(BigDecimal.ZERO);
                }
            }
            resDtos.add(resDto);
        });
        return ObjectResponse.success(resDtos);
    }

    /**
     * Builds one row per day in the chosen range, then sums parking-fee payments into each day's
     * cash, wx, ali, bank or other total. Any exception is logged and null is returned.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.countTemPayType", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<OrderPayWayDto>> countTemPayType(String parkIds, Integer day, String pointMonth) {
        List<OrderPayWayDto> list = new ArrayList<>();
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date startTime = new Date();
            Date endTime = new Date();

            // Day 3 means today only, with the end left at now; 2 and other nonzero values take
            // DateRangeUtils' day list and span from its first day's start to its last day's end.
            if (day != 0) {
                List<String> daysMultiformat = new ArrayList<>();
                if (day == 2) {
                    daysMultiformat = DateRangeUtils.getDaysMultiformat(1, 1);
                    startTime = sf.parse(daysMultiformat.get(0) + " 00:00:00");
                    endTime = sf.parse(daysMultiformat.get(daysMultiformat.size() - 1) + " 23:59:59");
                } else if (day == 3) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    String format = simpleDateFormat.format(new Date());
                    daysMultiformat.add(format);
                    startTime = sf.parse(format + " 00:00:00");
                } else {
                    daysMultiformat = DateRangeUtils.getDaysMultiformat(day, 1);
                    startTime = sf.parse(daysMultiformat.get(0) + " 00:00:00");
                    endTime = sf.parse(daysMultiformat.get(daysMultiformat.size() - 1) + " 23:59:59");
                }
                for (int i = 0; i < daysMultiformat.size(); i++) {
                    String date = daysMultiformat.get(i);
                    OrderPayWayDto orderPayWayDto = new OrderPayWayDto();
                    orderPayWayDto.setPayTime(date);
                    list.add(orderPayWayDto);

                }
            } else {
                // Day 0 reads a yyyy-MM month; only the month number is compared with the current
                // month, and when they match the rows stop at today's day of month.
                String month = pointMonth;
                String[] split = pointMonth.split("-");
                //前台传的月份
                int integer = Integer.valueOf(split[1]);
                Calendar cal = Calendar.getInstance();
                //当前月
                int nowmonth = cal.get(Calendar.MONTH) + 1;
                int days = cal.get(Calendar.DATE);
                if (integer != nowmonth) {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    days = DateRangeUtils.getDaysOfMonth(sdf1.parse(month + "-01"));
                }
                // Day labels are zero-padded to two digits so they match the yyyy/MM/dd keys the
                // records are bucketed by.
                for (int i = 1; i <= days; i++) {
                    OrderPayWayDto orderPayWayDto = new OrderPayWayDto();
                    if (i < 10) {
                        orderPayWayDto.setPayTime(split[0] + "/" + split[1] + "/0" + i);
                    } else {
                        orderPayWayDto.setPayTime(split[0] + "/" + split[1] + "/" + i);
                    }
                    list.add(orderPayWayDto);
                }
                startTime = sf.parse(split[0] + "/" + split[1] + "/01 00:00:00");
                // The query always ends on day 31 of the month; lenient parsing rolls that into
                // the next month for shorter months, and records on those extra days match no
                // bucket and are dropped.
                endTime = sf.parse(split[0] + "/" + split[1] + "/31 23:59:59");
            }
            List<Integer> type = new ArrayList<>();
            //只统计停车缴费
            type.add(1);
            // Type list [1] keeps the query to parking-fee payments; the other filters are passed
            // as null.
            List<OrderPayDto> orderPayDtos = orderPayDao.selectOrderPayList(parkIds, Objects.isNull(startTime) ? null : startTime.getTime() / 1000, Objects.isNull(endTime) ? null : endTime.getTime() / 1000, null, null, null, null, type, null, null,null,null,null,null,null);
            orderPayDtos.forEach(orderPayDto -> {
                Date payTime = orderPayDto.getPayTime();
                Integer payWay = orderPayDto.getPayWay();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                String format1 = sdf.format(payTime);
                new DecimalFormat("#.00");
                for (int i1 = 0; i1 < list.size(); i1++) {
                    OrderPayWayDto orderPayWayDto1 = list.get(i1);
                    // Each record is added to the row whose label equals its pay date; pay ways 1
                    // to 4 go to cash, wx, ali and bank, anything else to other.
                    if (orderPayWayDto1.getPayTime().equals(format1)) {
                        //现金支付
                        if (payWay == 1) {
                            orderPayWayDto1.setCashPrice(NumberUtils.decimalAdd(orderPayWayDto1.getCashPrice(), orderPayDto.getPaidPrice()).doubleValue());
                        } else if (payWay == 2) {
                            orderPayWayDto1.setWxPrice(NumberUtils.decimalAdd(orderPayWayDto1.getWxPrice(), orderPayDto.getPaidPrice()).doubleValue());
                        } else if (payWay == 3) {
                            orderPayWayDto1.setAliPrice(NumberUtils.decimalAdd(orderPayWayDto1.getAliPrice(), orderPayDto.getPaidPrice()).doubleValue());
                        } else if (payWay == 4) {
                            orderPayWayDto1.setBankPrice(NumberUtils.decimalAdd(orderPayWayDto1.getBankPrice(), orderPayDto.getPaidPrice()).doubleValue());
                        } else {
                            orderPayWayDto1.setOtherPrice(NumberUtils.decimalAdd(orderPayWayDto1.getOtherPrice(), orderPayDto.getPaidPrice()).doubleValue());
                        }
                    }
                }
            });

            return ObjectResponse.success(list);
        } catch (Exception e) {
            log.error("处理失败: {}. parkIds[{}], day[{}], pointMonth[{}]", e.getMessage(), parkIds, day, pointMonth, e);
            return null;
        }

    }


    /**
     * Pages payments for comma-separated park codes, adds park time, entry image and entry name,
     * and answers 404 when there are no payments or no car info. Exceptions become a generic error
     * response.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.getOrderPayList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<OrderPayDto>> getOrderPayList(OrderPayQueryRequest orderPayQueryRequest) {
        try {
            //返显请求的参数下
            String parkCode = orderPayQueryRequest.getParkCode();
            Date startTime = orderPayQueryRequest.getStartTime();
            Date endTime = orderPayQueryRequest.getEndTime();
            String plateNumber = orderPayQueryRequest.getPlateNumber();
            List<Integer> payWay = orderPayQueryRequest.getPayWay();
            String userName = orderPayQueryRequest.getUserName();
            List<Integer> payChannel = orderPayQueryRequest.getPayChannel();

            List<Integer> type = orderPayQueryRequest.getType();
            String orderNum = orderPayQueryRequest.getOrderNum();
            Integer payType = orderPayQueryRequest.getPayType();
            List<Integer> refundStatus = orderPayQueryRequest.getRefundStatus();
            // The DAO turns the codes into a comma-joined id string; a trailing comma is removed
            // before it is used as the park filter.
            String[] split = parkCode.split(",");
            String parkid = parkDao.selectByCodes(split);
            if (parkid.endsWith(",")) {
                parkid = parkid.substring(0, parkid.length() - 1);
            }

            String payTradeNo = orderPayQueryRequest.getPayTradeNo();
            String thirdTradeNo = orderPayQueryRequest.getThirdTradeNo();
            String bankOrderId = orderPayQueryRequest.getBankOrderId();

            // PageHelper pages only the next query, so the order-payment select must stay directly
            // after this call; another query placed between them would be paged instead.
            PageHelper.startPage(orderPayQueryRequest.getPageNo(), orderPayQueryRequest.getPageSize());
            List<OrderPayDto> records = orderPayDao.selectOrderPayList(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000, Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, payWay, userName, payChannel, type, orderNum, payType, refundStatus,payTradeNo,thirdTradeNo,bankOrderId,orderPayQueryRequest.getId());
            if (CollectionUtils.isEmpty(records)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
            }
            records.forEach(orderPayDto -> {
                // Park time is pay time minus the last pay time when there is one, exit minus
                // enter for pay type 1, else pay time minus enter; entering at 1000 and paying at
                // 4600 gives 3600 seconds.
                if (orderPayDto.getEnterTimeLong() != null && orderPayDto.getPayTime() != null) {
                    long payTime = orderPayDto.getPayTime().getTime() / 1000;
                    long parkTime;
                    if (orderPayDto.getLastPayTime() != null) {
                        parkTime = payTime - orderPayDto.getLastPayTime();
                    } else {
                        if (Integer.valueOf(1).equals(orderPayDto.getPayType())) {
                            parkTime = orderPayDto.getExitTimeLong() - orderPayDto.getEnterTimeLong();
                        } else {
                            parkTime = payTime - orderPayDto.getEnterTimeLong();
                        }
                    }
                    orderPayDto.setParkTime(parkTime);
                    orderPayDto.setParkTimeStr(DateTools.secondToSecondsTime((int) parkTime));
                }
            });
            List<String> orderNums = records.stream().map(OrderPayDto::getOrderNum).collect(Collectors.toList());
            List<OrderCarInfo> carInfos = orderCarInfoDao.selectList(
                    Wrappers.<OrderCarInfo>lambdaQuery()
                            .select(OrderCarInfo::getOrderNum, OrderCarInfo::getEnterImage, OrderCarInfo::getEnterNo)
                            .in(OrderCarInfo::getOrderNum, orderNums)
            );
            // Finding no car info for any order answers 404 even though payment rows were found.
            if (org.springframework.util.CollectionUtils.isEmpty(carInfos)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
            }
            // Collectors.toMap throws on a repeated order number, which the catch turns into the
            // generic error.
            Map<String, OrderCarInfo> orderCarInfoMap =
                    carInfos.stream().collect(Collectors.toMap(OrderCarInfo::getOrderNum, Function.identity()));
            records.forEach(record -> {
                OrderCarInfo orderCarInfo = orderCarInfoMap.get(record.getOrderNum());
                if (orderCarInfo != null) {
                    if (StringUtils.isNotBlank(orderCarInfo.getEnterImage())) {
                        record.setImgUrl(ossService.getImageUrl(orderCarInfo.getEnterImage()));
                    }
                    record.setEnterName(orderCarInfo.getEnterNo());
                }
            });
            return ObjectResponse.success(records);
        } catch (Exception e) {
            log.error("[车场管家获取订单接口]处理失败: {}. orderPayQueryRequest[{}]", e.getMessage(), orderPayQueryRequest, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Counts and sums payments with the same filters, returned under the keys count and paidPrice;
     * the park id string from the DAO is used as returned.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.countOrderPayList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<Map<String, Object>> countOrderPayList(OrderPayQueryRequest orderPayQueryRequest) {
        try {
            //返显请求的参数下
            String parkCode = orderPayQueryRequest.getParkCode();
            Date startTime = orderPayQueryRequest.getStartTime();
            Date endTime = orderPayQueryRequest.getEndTime();
            String plateNumber = orderPayQueryRequest.getPlateNumber();
            List<Integer> payWay = orderPayQueryRequest.getPayWay();
            String userName = orderPayQueryRequest.getUserName();
            List<Integer> payChannel = orderPayQueryRequest.getPayChannel();
            //车辆类型
            List<Integer> type = orderPayQueryRequest.getType();
            String[] split = parkCode.split(",");
            String parkid = parkDao.selectByCodes(split);

            int records = orderPayDao.countOrderPayList(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000, Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, payWay, userName, type, payChannel,orderPayQueryRequest.getPayType());
            BigDecimal paidPrice = orderPayDao.sumOrderPayList(parkid, Objects.isNull(startTime) ? null : startTime.getTime() / 1000, Objects.isNull(endTime) ? null : endTime.getTime() / 1000, plateNumber, payWay, userName, type, payChannel,orderPayQueryRequest.getPayType());
            Map<String, Object> map = new HashMap<>();
            map.put("count", records);
            map.put("paidPrice", paidPrice);
            return ObjectResponse.success(map);
        } catch (Exception e) {
            log.error("[车场管家获取订单]处理失败: {}. parkCode[{}]", e.getMessage(), orderPayQueryRequest, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * Builds one payment's detail from its row, the order info, park and car info; either a record
     * id or a trade number is required (400 otherwise). Any exception, including a missing payment
     * row, becomes a generic error.
     */
    @Override
    public ObjectResponse<OrderPayDto> getOrderPayDetail(String parkCode, Integer recordId, String tradeNo) {
        try {
            if(recordId==null && StringUtils.isBlank(tradeNo)) {
                return ObjectResponse.failed(CodeConstantsEnum.ERROR_400);
            }
            OrderPay orderPay = new OrderPay();
            orderPay.setId(recordId == null ? null : Long.valueOf(recordId));
            orderPay.setTradeNo(StringUtils.isBlank(tradeNo) ? null : tradeNo);
            // The probe holds the id and/or trade number; blank trade numbers are set to null so
            // they do not filter.
            orderPay = orderPayDao.selectLimitOne(orderPay);
            //支付记录
            //订单info
            OrderInfo orderInfo = orderInfoDao.selectByOrderNum(orderPay.getOrderNum());
            if (orderInfo == null) {
                return ObjectResponse.failed("404", "未查询到订单");
            }
            OrderPayDto orderPayDto = new OrderPayDto();
            orderPayDto.setId(Math.toIntExact(orderPay.getId()));
            orderPayDto.setPlateNumber(orderInfo.getPlateNum());
            orderPayDto.setType(orderInfo.getType());
            orderPayDto.setCarType(orderInfo.getCarType());
            orderPayDto.setPayTime(new Date(orderPay.getPayTime() * 1000));
            orderPayDto.setOrderNum(orderPay.getOrderNum());
            orderPayDto.setTradeNo(orderPay.getTradeNo());
            orderPayDto.setPayWay(orderPay.getPayWay());
            orderPayDto.setPayChannel(orderPay.getPayChannel());
            orderPayDto.setTotalPrice(orderPay.getTotalPrice());
            orderPayDto.setPaidPrice(orderPay.getPaidPrice());
            orderPayDto.setDiscountPrice(orderPay.getDiscountPrice());
            orderPayDto.setUserAccount(orderPay.getUserAccount());
            orderPayDto.setPayTerminal(orderPay.getPayTerminal());
            // The red-packet value is parsed with Double.valueOf, so a missing or non-numeric
            // value throws into the generic error.
            orderPayDto.setRedPackage(Double.valueOf(orderPay.getRedpackRet()));
            orderPayDto.setPayType(orderPay.getPayType());
            if (Objects.nonNull(orderPay.getBalancePrice())) {
                orderPayDto.setStoreCardPrice(orderPay.getBalancePrice().doubleValue());
            }
            //入场时间
            orderPayDto.setEnterTime(DateTools.getFormat(orderInfo.getEnterTime() * 1000));
            //出场时间
            if (orderInfo.getExitTime() != null) {
                orderPayDto.setExitTime(DateTools.getFormat(orderInfo.getExitTime() * 1000));
            }
            //停车时长
            Long parkTime = 0L;
            // Pay type 1 measures exit minus enter; other types measure pay time minus the last
            // pay time or, without one, minus entry.
            if (orderPayDto.getPayType() != null && orderPay.getPayType() == 1) {
                parkTime = orderInfo.getExitTime() - orderInfo.getEnterTime();
            }else {
                if(Objects.nonNull(orderPay.getPayTime()) && Objects.nonNull(orderInfo.getEnterTime())){
                    Long payTime = orderPay.getPayTime();
                    if (Objects.nonNull(orderPay.getLastPayTime())) {
                        parkTime = payTime - orderPay.getLastPayTime();
                    } else {
                        parkTime = payTime - orderInfo.getEnterTime();
                    }
                }
            }
            orderPayDto.setParkTime(parkTime);
            // Math.toIntExact throws when the seconds exceed the int range, which also ends in the
            // generic error.
            orderPayDto.setParkTimeStr(DateTools.secondToSecondsTime(Math.toIntExact(parkTime)));

            Park park = parkService.findByParkId(orderInfo.getParkId()).getData();
            orderPayDto.setParkName(park.getParkName());

            OrderCarInfo carInfo = orderCarInfoDao.selectByOrderNum(orderInfo.getOrderNum());
            if (carInfo != null) {
                orderPayDto.setEnterName(carInfo.getEnterNo());
                orderPayDto.setExitName(carInfo.getExitNo());
                orderPayDto.setImgUrl(ossService.getImageUrl(carInfo.getEnterImage()));
            }
            return ObjectResponse.success(orderPayDto);
        } catch (Exception e) {
            log.error("[车场管家获取订单详情]处理失败: {}. parkCode[{}], recordId[{}], tradeNo[{}]", e.getMessage(), parkCode, recordId, tradeNo, e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    @Override
    public ObjectResponse<OrderSumFeeDto> getSumFee(String parkCode, String orderNum) {
        // The park is looked up by code and used without a success check, then the fee sum is
        // taken by order number and park id.
        Park park = parkService.findByParkCode(parkCode).getData();
        OrderPay orderPay = new OrderPay();
        orderPay.setOrderNum(orderNum);
        orderPay.setParkId(park.getId());
        OrderSumFeeDto orderSumFeeDto = orderPayDao.sumFee(orderPay);
        if(Objects.isNull(orderSumFeeDto)){
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(orderSumFeeDto);
    }

    @Override
    public ObjectResponse<OrderSumFeeDto> getSumPay(OrderPayCondition orderPayCondition) {
        OrderSumFeeDto orderSumFeeDto = orderPayDao.sumPay(orderPayCondition);
        if (orderSumFeeDto != null) {
            return ObjectResponse.success(orderSumFeeDto);
        }
        return ObjectResponse.failed("404");
    }

    @Override
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.sumOrderPay", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<SumOrderPayDto> sumOrderPay(SumOrderPayRequest sumOrderPayRequest) {
        SumOrderPayDto sumOrderPayDto = orderPayDao.sumOrderPay(sumOrderPayRequest);
        if (sumOrderPayDto != null) {
            return ObjectResponse.success(sumOrderPayDto);
        }
        return ObjectResponse.failed("404");
    }


    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.summaryReportPay", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<SumOrderPayDto> summaryReportPay(String parkIds, String startTime, String endTime) {
        SumOrderPayDto sumOrderPayDto = orderPayDao.summaryReportPay(parkIds, startTime, endTime);
        if (sumOrderPayDto != null) {
            // The report total is paid plus discount, replacing whatever total the DAO set.
            BigDecimal totalPrice = sumOrderPayDto.getPaidPrice().add(sumOrderPayDto.getDiscountPrice());
            sumOrderPayDto.setTotalPrice(totalPrice);
            return ObjectResponse.success(sumOrderPayDto);
        }
        return ObjectResponse.failed("404");
    }

    /**
     * Builds date buckets by day list, year range or month, sets the request's start and end
     * labels from the first and last bucket and copies matching totals in. An exception is logged
     * and the buckets built so far are still returned as success.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.sumOrderPayMtype", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<SumOrderDatePayDto>> sumOrderPayMtype(BossOrderPayRequest bossOrderPayRequest) {
        List<SumOrderDatePayDto> list = new ArrayList<>();
        try {
            //按照day分组,或者按照粒度分组
            if (bossOrderPayRequest.getDay() != 0) {
                List<String> daysMultiformat = DateRangeUtils.getDaysMultiformat(bossOrderPayRequest.getDay(), 1);
                for (int i = 0; i < daysMultiformat.size(); i++) {
                    String date = daysMultiformat.get(i);
                    SumOrderDatePayDto sumOrderDatePayDto = new SumOrderDatePayDto();
                    sumOrderDatePayDto.setPayTime(date);
                    list.add(sumOrderDatePayDto);
                }
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                //设置请求的参数
                bossOrderPayRequest.setPayTimeStart(list.get(0).getPayTime());
                bossOrderPayRequest.setPayTimeEnd(list.get(list.size() - 1).getPayTime());
            } else {
                if (!Objects.isNull(bossOrderPayRequest.getStartYear())) {
                    // The year range collects every month label of each year from startYear to
                    // endYear, and the window runs from the first label plus /01 to the last plus
                    // /31.
                    Integer startYear = bossOrderPayRequest.getStartYear();
                    Integer endYear = bossOrderPayRequest.getEndYear();
                    List<String> year = new ArrayList<>();
                    for (int i = startYear; i <= endYear; i++) {
                        List<String> months = DateRangeUtils.getMonths(i);
                        year.addAll(months);
                    }
                    for (int i = 0; i < year.size(); i++) {
                        String date = year.get(i);
                        SumOrderDatePayDto sumOrderDatePayDto = new SumOrderDatePayDto();
                        sumOrderDatePayDto.setPayTime(date);
                        list.add(sumOrderDatePayDto);
                    }
                    //设置请求的参数
                    bossOrderPayRequest.setPayTimeStart(list.get(0).getPayTime() + "/01");
                    bossOrderPayRequest.setPayTimeEnd(list.get(list.size() - 1).getPayTime() + "/31");
                } else {
                    String month = bossOrderPayRequest.getMonth();
                    String[] split = month.split("-");
                    //前台传的月份
                    int integer = Integer.valueOf(split[1]);
                    Calendar cal = Calendar.getInstance();
                    //当前月
                    int nowmonth = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    // In month mode the current month stops at today, and any other month uses its
                    // full length.
                    if (integer != nowmonth) {
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        day = DateRangeUtils.getDaysOfMonth(sdf1.parse(month + "-01"));
                    }
                    for (int i = 1; i <= day; i++) {
                        SumOrderDatePayDto sumOrderDatePayDto = new SumOrderDatePayDto();
                        if (i < 10) {
                            sumOrderDatePayDto.setPayTime(split[0] + "/" + split[1] + "/0" + i);
                        } else {
                            sumOrderDatePayDto.setPayTime(split[0] + "/" + split[1] + "/" + i);
                        }
                        list.add(sumOrderDatePayDto);
                    }
                    //设置请求的参数
                    bossOrderPayRequest.setPayTimeStart(list.get(0).getPayTime());
                    bossOrderPayRequest.setPayTimeEnd(list.get(list.size() - 1).getPayTime());
                    // Month mode switches the request's day field to 1 before the DAO call.
                    bossOrderPayRequest.setDay(1);
                }
            }
            List<SumOrderDatePayDto> sumOrderDatePayDtos = orderPayDao.sumOrderPayListCount(bossOrderPayRequest);
            //填充数据
            for (int i = 0; i < list.size(); i++) {
                SumOrderDatePayDto sumOrderDatePayDto = list.get(i);
                String time = sumOrderDatePayDto.getPayTime();
                for (int j = 0; j < sumOrderDatePayDtos.size(); j++) {
                    SumOrderDatePayDto sumOrderDatePayDto1 = sumOrderDatePayDtos.get(j);
                    String time1 = sumOrderDatePayDto1.getPayTime();
                    // Bucket labels and DAO labels must be the same text to match; unmatched
                    // buckets keep their default totals.
                    if (time1.equals(time)) {
                        sumOrderDatePayDto.setTotalPrice(sumOrderDatePayDto1.getTotalPrice());
                        sumOrderDatePayDto.setPaidPrice(sumOrderDatePayDto1.getPaidPrice());
                        sumOrderDatePayDto.setDiscountPrice(sumOrderDatePayDto1.getDiscountPrice());
                    }
                }
            }
        } catch (Exception e) {
            log.error("处理失败: {}. bossOrderPayRequest[{}]", e.getMessage(), bossOrderPayRequest, e);
        }
        return ObjectResponse.success(list);
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.getInvoiceList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<InvoiceResponse>> getInvoiceList(InvoiceRequest invoiceRequest) {
        if (invoiceRequest.getParkCode() == null) {
            return ObjectResponse.failed("400", "车场编号必传");
        }
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(invoiceRequest.getParkCode());
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            return ObjectResponse.failed("400");
        }
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService
                .getParkConfig(invoiceRequest.getParkCode());
        if (!ObjectResponse.isSuccess(parkConfigObjectResponse)) {
            return ObjectResponse.failed("400");
        }

        PageHelper.startPage(invoiceRequest.getPageNo(), invoiceRequest.getPageSize());
        ParkConfig parkConfig = parkConfigObjectResponse.getData();
        // A missing invoice-days setting means 365 days.
        Integer parkingInvoiceDays = parkConfig.getParkingInvoiceDays();
        if (parkingInvoiceDays == null) {
            parkingInvoiceDays = 365;
        }
        // 开票有效期按车场配置天数,未设置则默认一年
        Date startDate = DateUtil.offsetDay(DateUtil.date(), -parkingInvoiceDays);
        Long startTime = startDate.getTime() / 1000;
        Long endTime = DateTools.unixTimestamp();
        // Table names are derived from the start date's quarter range so history tables are
        // searched too.
        List<String> tableName = DateRangeUtils.getYearQuarterRangeTableName(startDate);
        List<InvoiceResponse> responseList = orderPayDao.selectNoInvoiceListByPlateNum(tableName,
                invoiceRequest.getPlateNums(), null,
                parkObjectResponse.getData().getId(), startTime, endTime
        );
        if (CollectionUtils.isEmpty(responseList)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(), "暂时未找到开票记录");
        }
        // Digital-RMB payments are removed after paging, so a page can hold fewer rows than the
        // page size.
        filterDigitalRmbOrders(responseList);
        return ObjectResponse.success(responseList);
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.getInvoiceList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<InvoiceResponse>> getInvoiceListV2(InvoiceRequest invoiceRequest) {
        Long parkId = null;
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(invoiceRequest.getParkCode())) {
            ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(invoiceRequest.getParkCode());
            parkId = parkObjectResponse.getData().getId();
        }
        PageHelper.startPage(invoiceRequest.getPageNo(), invoiceRequest.getPageSize());
        // The start time selects history tables and, with the end time, is widened to whole days,
        // so both must be set.
        List<String> tableName = DateRangeUtils.getYearQuarterRangeTableName(invoiceRequest.getStartTime());
        List<InvoiceResponse> responseList = orderPayDao.selectNoInvoiceListByPlateNum(tableName,
                null, invoiceRequest.getAccountId(),
                parkId, DateUtil.beginOfDay(invoiceRequest.getStartTime()).getTime() / 1000,
                DateUtil.endOfDay(invoiceRequest.getEndTime()).getTime() / 1000
        );
        filterDigitalRmbOrders(responseList);
        if (CollectionUtil.isNotEmpty(responseList)) {
            responseList.forEach(item -> {
                ParkConfig parkConfig = parkService.getParkConfig(item.getParkId()).getData();
                // isInvoice 2 marks the row not invoiceable with a reason; otherwise a configured
                // day limit compares the pay time in seconds with now minus that many days.
                if (parkConfig.getIsInvoice() == 2) {
                    item.setInvoice(Boolean.FALSE);
                    item.setReason("车场管理方未开通线上开票服务，无法开票");
                } else {
                    Integer parkingInvoiceDays = parkConfig.getParkingInvoiceDays();
                    if (parkingInvoiceDays != null) {
                        Date startDate = DateUtil.offsetDay(DateUtil.date(), -parkingInvoiceDays);
                        if (item.getPayTime() < startDate.getTime() / 1000) {
                            item.setInvoice(Boolean.FALSE);
                            item.setReason(String.format("该车场管理设置了，临停支付支持开具%s天内的支付记录", parkingInvoiceDays));
                        }
                    }
                }
            });
        }
        return ObjectResponse.success(responseList);
    }

    /**
     * Drops rows paid with digital RMB: each key is park code plus trade number, rows missing
     * either are never dropped, and keys are deduplicated before the pay-center call.
     */
    private void filterDigitalRmbOrders(List<InvoiceResponse> responseList) {
        if (CollectionUtils.isEmpty(responseList)) {
            return;
        }
        List<String> outTradeNos = responseList.stream()
                .filter(item -> StrUtil.isNotBlank(item.getParkCode()) && StrUtil.isNotBlank(item.getTradeNo()))
                .map(item -> item.getParkCode() + item.getTradeNo())
                .distinct()
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(outTradeNos)) {
            return;
        }
        try {
            // A failed pay-center answer or any exception leaves the list unchanged, so the
            // listing still returns when that service is down.
            ObjectResponse<Set<String>> objectResponse = payCenterService.selectDigitalRmbPaidOutTradeNos(outTradeNos);
            if (ObjectResponse.isSuccess(objectResponse) && CollectionUtils.isNotEmpty(objectResponse.getData())) {
                responseList.removeIf(item -> objectResponse.getData().contains(item.getParkCode() + item.getTradeNo()));
            } else if (!ObjectResponse.isSuccess(objectResponse)) {
                log.warn("<待开票列表> 数字人民币流水识别未成功, code:{}, msg:{}", objectResponse.getCode(), objectResponse.getMsg());
            }
        } catch (Exception e) {
            log.error("<待开票列表> 过滤数字人民币订单异常", e);
        }
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.getInvoiceParkList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<InvoiceParksDto>> getInvoiceParkList(InvoiceRequest invoiceRequest) {
        // Only parks listed in the invoice merchant park table are searched; an empty table
        // answers 404 at once.
        List<InvoiceMerchantPark> invoiceMerchantParks = invoiceMerchantParkDao.selectAll();
        if (CollectionUtils.isEmpty(invoiceMerchantParks)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(),
                    "当前没有可以开发票的车场");
        }
        List<Integer> parkIds = invoiceMerchantParks.stream().map(InvoiceMerchantPark::getParkId).collect(Collectors.toList());
        Long startTime = null;
        Long endTime = null;
        if (Objects.nonNull(invoiceRequest.getStartTime())) {
            startTime = invoiceRequest.getStartTime().getTime() / 1000;
        }
        if (Objects.nonNull(invoiceRequest.getEndTime())) {
            endTime = invoiceRequest.getEndTime().getTime() / 1000;
        }
        List<String> tableName = DateRangeUtils.getYearQuarterRangeTableName(invoiceRequest.getStartTime());
        List<InvoiceParksDto> responseList = orderPayDao.selectNoInvoiceParkListByPlateNum(tableName,
                invoiceRequest.getPlateNums(), invoiceRequest.getAccountId(),
                parkIds, startTime, endTime
        );
        if (CollectionUtils.isEmpty(responseList)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(),
                    "暂时未找到可开票车场");
        }
        return ObjectResponse.success(responseList);
    }

    /**
     * Unlike the first variant, no park restriction or plate list is passed, only the account and
     * optional times.
     */
    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.getInvoiceParkList", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<List<InvoiceParksDto>> getInvoiceParkListV2(InvoiceRequest invoiceRequest) {
        Long startTime = null;
        Long endTime = null;
        if (Objects.nonNull(invoiceRequest.getStartTime())) {
            startTime = invoiceRequest.getStartTime().getTime() / 1000;
        }
        if (Objects.nonNull(invoiceRequest.getEndTime())) {
            endTime = invoiceRequest.getEndTime().getTime() / 1000;
        }
        List<String> tableName = DateRangeUtils.getYearQuarterRangeTableName(invoiceRequest.getStartTime());
        List<InvoiceParksDto> responseList = orderPayDao.selectNoInvoiceParkListByPlateNum(tableName,
                null, invoiceRequest.getAccountId(),
                Lists.newArrayList(), startTime, endTime
        );
        if (CollectionUtils.isEmpty(responseList)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(),
                    "暂时未找到可开票车场");
        }
        return ObjectResponse.success(responseList);
    }

    /**
     * Single lookup by trade number through the base-class wrapper; returnNotFoundIfNull gives the
     * failure when no row matches.
     */
    public ObjectResponse<OrderPay> getByTradeNo(String tradeNo) {
        OrderPay orderPay = orderPayDao.selectLimitOne(this.getLambdaQueryWrapper().eq(OrderPay::getTradeNo, tradeNo));
        return ObjectResponse.returnNotFoundIfNull(orderPay);
    }

    public ObjectResponse<List<OrderPay>> getListByTradeNos(List<String> tradeNos) {
        List<OrderPay> payList = orderPayDao.selectListByTradeNos(tradeNos);
        return ObjectResponse.success(payList);
    }

    /**
     * Searches the current table and history tables covering the last 365 days, with
     * returnNotFoundIfEmpty for no matches.
     */
    public ObjectResponse<List<OrderPay>> getListWithHistoryByTradeNos(List<String> tradeNos) {
        Date startDate = DateUtil.offsetDay(DateUtil.date(), -365);
        List<String> tableName = DateRangeUtils.getYearQuarterRangeTableName(startDate);
        List<OrderPay> payList = orderPayDao.selectListWithHistoryByTradeNos(tableName, tradeNos);
        return ObjectResponse.returnNotFoundIfEmpty(payList);
    }

    /**
     * Marks payments invoiced, current table first; when fewer rows changed than trade numbers
     * given, history tables for the last year are updated until the count is reached. Five numbers
     * with three updated now and two in the first history table stop there. It always answers
     * success.
     */
    public ObjectResponse<Void> batchUpdateInvoiceStatus(List<String> tradeNos) {
        int count = orderPayDao.updateInvoiceStatus(tradeNos);
        if (tradeNos.size() != count) {
            log.info("准备更新历史表开票状态, tradeNos[{}]", tradeNos);
            Date startDate = DateUtil.offsetDay(DateUtil.date(), -365);
            List<String> list = DateRangeUtils.getYearQuarterRangeTableName(startDate);
            for (String table : list) {
                count += orderPayDao.updateHistoryInvoiceStatus(table, tradeNos);
                if (count >= tradeNos.size()) {
                    break;
                }
            }
        }
        return ObjectResponse.success();
    }

    @DS_SLAVE
    @SentinelResource(value = "OrderPayService.getInvoiceList2", defaultFallback = "defaultFallbackHandle", fallbackClass = ExceptionUtils.class)
    public ObjectResponse<PageResult<List<InvoiceQueryResponse>>> getInvoiceList(InvoiceQueryRequest invoiceRequest) {
        // The page from PageHelper and the rows are wrapped together; the DAO is called with 3 as
        // its first argument.
        com.github.pagehelper.Page<List<InvoiceQueryResponse>> page = PageHelper.startPage(invoiceRequest.getPageNo(), invoiceRequest.getPageSize());
        List<InvoiceQueryResponse> responseList = orderPayDao.selectInvoiceListByPlateNum(3,
                invoiceRequest.getPlateNum(), invoiceRequest.getStartTime(), invoiceRequest.getEndTime(),
                invoiceRequest.getTicketStatuses());
        if (CollectionUtils.isEmpty(responseList)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404.getCode(), "暂时未找到开票记录");
        }
        return ObjectResponse.success(new PageResult(page, responseList));
    }

    /**
     * 优惠释放
     */
    public boolean addDiscountSpaceNum(OrderDiscount orderDiscount) {
        // Frees one merchant space after a coupon is used; coupons without a merchant, third-party
        // coupons (source 2) and per-day coupons are skipped. Any failure, including an unknown
        // merchant, returns false, and the callers here ignore that result.
        try {
            if (orderDiscount.getMerchantId() == null || orderDiscount.getFrom().equals(2)) {
                return Boolean.TRUE;
            }
            //优惠类型
            Integer type = orderDiscount.getType();
            //如果是按天优免就不处理了
            if (DiscountTypeEnum.按天优免.getType().equals(type)) {
                return Boolean.TRUE;
            }
            //找到商户
            ParkMerchant parkMerchant = new ParkMerchant();
            parkMerchant.setId(Math.toIntExact(orderDiscount.getMerchantId()));
            parkMerchant = parkMerchantDao.selectById(parkMerchant);
            //释放车位
            Integer spaceNum = parkMerchant.getSpaceNum();
            //为空表示不做限制
            if (Objects.isNull(spaceNum)) {
                // A null space count means the merchant has no limit, so nothing is incremented.
                return true;
            }
            spaceNum = spaceNum + 1;
            parkMerchant.setSpaceNum(spaceNum);
            log.info("当前商户[{}]释放后车位数[{}]", parkMerchant.getName(), parkMerchant.getSpaceNum());
            // The database increments the count through addSpaceNum; the local increment above
            // only feeds the log line.
            parkMerchantDao.addSpaceNum(parkMerchant.getId());
            return true;
        } catch (Exception e) {
            log.error("[释放空车位]处理失败: {}. orderDiscount[{}]", e.getMessage(), orderDiscount, e);
            return false;
        }
    }

    /**
     * Each filter is optional, but pay status defaults to 2, so callers without one get paid
     * records only; no match answers 404.
     */
    public ObjectResponse<List<OrderPay>> getOrderPayListBy(Long parkId, List<String> orderNums, Integer payStatus) {
        LambdaQueryWrapper<OrderPay> queryWrapper = Wrappers.lambdaQuery(OrderPay.class);
        if (Objects.nonNull(parkId)) {
            queryWrapper.eq(OrderPay::getParkId, parkId);
        }
        if (CollectionUtils.isNotEmpty(orderNums)) {
            queryWrapper.in(OrderPay::getOrderNum, orderNums);
        }
        if (Objects.nonNull(payStatus)) {
            queryWrapper.eq(OrderPay::getPayStatus, payStatus);
        } else {
            queryWrapper.eq(OrderPay::getPayStatus, 2);
        }
        List<OrderPay> orderPays = orderPayDao.selectList(queryWrapper);
        if (CollectionUtil.isEmpty(orderPays)) {
            return ObjectResponse.failed("404");
        }
        return ObjectResponse.success(orderPays);
    }

    /**
     * Looks a payment up by id through a lambda wrapper and answers 404 when none exists.
     */
    @Override
    public ObjectResponse<OrderPay> getById(Long id) {
        OrderPay orderPay = orderPayDao.selectLimitOne(Wrappers.lambdaQuery(OrderPay.class).eq(OrderPay::getId, id));
        return orderPay == null ? ObjectResponse.failed("404") : ObjectResponse.success(orderPay);
    }

    /**
     * Passes the query to the DAO and returns its changed-row count.
     */
    public int updateStatus(OrderPayQuery orderPayQuery) {
        return orderPayDao.updateStatus(orderPayQuery);
    }
}
