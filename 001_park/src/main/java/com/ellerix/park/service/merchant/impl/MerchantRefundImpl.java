/*
 * Refunds two kinds of payments, merchant recharge records and parking order payments, and also
 * lists and sums refund records and looks up refunds and merchant balances. Each refund method
 * first validates amounts and loads the related park, then calls getRefundByOrderNum to find an
 * earlier Refund record: type 2 keyed by the recharge id, or type 0 keyed by the OrderPay id. A
 * record already at status 3 blocks the refund, any other existing record is rewritten in place,
 * and if there is none a new record is built and inserted. Online refunds go through
 * IPayCenterService.refund only for listed pay aisles and within 365 days. Offline refunds skip
 * the pay center. Recharge refunds also deduct the merchant balance through ParkMerchantDao.
 */
package com.ellerix.park.service.merchant.impl;

import cn.hutool.core.date.DateUtil;

import com.ellerix.cloudcenter.api.discount.MerchantRechargeService;
import com.ellerix.cloudcenter.api.discount.MerchantRefundService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.refund.RefundQueryDTO;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.fee.dao.merchant.ParkMerchantDao;
import com.ellerix.fee.domain.entity.merchant.MerchantRecharge;
import com.ellerix.fee.domain.entity.merchant.ParkMerchant;
import com.ellerix.order.dao.RefundMapper;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.Refund;
import com.ellerix.order.service.RefundService;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.vo.RefundPageVo;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.PlatformPayType;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name merchantRefundService; all collaborators are field-injected by
 * Spring, and the class keeps no per-request state in fields.
 */
@Service("merchantRefundService")
public class MerchantRefundImpl implements MerchantRefundService {

    private static final Logger log = LoggerFactory.getLogger(MerchantRefundImpl.class);
    /**
     * Day limit for online refunds, compared against DateUtil.betweenDay between the recharge or
     * payment time and now.
     */
    public static final Long ONE_YEAR = 365L;

    @Autowired
    private MerchantRechargeService merchantRechargeService;
    @Autowired
    private ParkMerchantDao parkMerchantDao;
    @Autowired
    private RefundService refundService;
    @Autowired
    private RefundMapper refundMapper;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private IPayCenterService payCenterService;
    @Autowired
    private ParkService parkService;


    /**
     * 商户充值记录退款
     *
     * @param id           商户充值记录ID
     * @param refundAmount 退款金额
     * @param refundType   0：原路返回 其他：线下退款
     * @param username     用户名称
     * @param refundSource 退款来源
     * @return ObjectResponse<Void>
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public ObjectResponse<Void> refund(Integer id, BigDecimal refundAmount, Integer refundType, String username, Integer refundSource) {
        // 1.校验参数
        ObjectResponse<MerchantRecharge> rechargeObj = merchantRechargeService.getById(id);
        // Any non-success response from the recharge lookup is treated as a missing record, so its
        // own error code and message are replaced by code 1000.
        if (!ObjectResponse.isSuccess(rechargeObj)) {
            return ObjectResponse.failed("1000", "商户充值记录不存在");
        }
        MerchantRecharge merchantRecharge = rechargeObj.getData();
        // The recharge id doubles as the Refund orderNum (as a string), which is how an earlier
        // refund for the same recharge is found later.
        Integer orderNum = merchantRecharge.getId();
        // Two amount limits apply in turn: the recharge price here and the merchant balance
        // further down. Example: recharge 100, balance 60, request 80 passes this check but is
        // rejected by the balance check.
        if (refundAmount.compareTo(merchantRecharge.getRechargePrice()) > 0) {
            return ObjectResponse.failed("1000", "退款金额不能大于充值金额");
        }

        // The merchant is needed both for its park id, which is used to find the park code sent to
        // the pay center, and for the balance that a successful refund reduces.
        ParkMerchant parkMerchant = parkMerchantDao.getById(merchantRecharge.getMerchantId());
        if (parkMerchant == null) {
            return ObjectResponse.failed("1000", "商户信息不存在");
        }

        ObjectResponse<Park> parkObj = parkService.findByParkId(Long.valueOf(parkMerchant.getParkId()));
        if (!ObjectResponse.isSuccess(parkObj)) {
            return ObjectResponse.failed("1000", "车场信息不存在");
        }
        Park park = parkObj.getData();

        // Compares against the balance as loaded; this value is also the base for the subtraction
        // written back later, so both must come from the same read.
        if (refundAmount.compareTo(parkMerchant.getBalance()) > 0) {
            return ObjectResponse.failed("1000", "退款金额不能大于商户余额");
        }
        // One refund trade number is generated per call and reused for the pay-center request and
        // the stored record, so the two can be matched.
        String refundTradeNo = "R" + CodeTools.GenerateTradeNo();
        String errorMsg = "";
        // Online refund needs both refundType 0 and recharge type 2; any other combination takes
        // the offline path. refundType is unboxed here, so a null value throws
        // NullPointerException.
        boolean isElectronicPayment = refundType == 0 && merchantRecharge.getRechargeType() == 2;
        // Only refund records of type 2 not flagged deleted are considered; selectLimitOne returns
        // at most one of them.
        Refund oldRefund = getRefundByOrderNum(String.valueOf(orderNum), 2);
        if (null != oldRefund) {
            // Status 3 on the existing record is the only state that blocks a repeat refund;
            // records in any other status are reused and overwritten below.
            if (oldRefund.getRefundStatus() == 3) {
                return ObjectResponse.failed("1000", "订单只能退款一次");
            } else {
                // Every outcome of this existing-record branch returns success to the caller; the
                // result is carried by status 3 or 4 and the failure message written to the
                // recharge and Refund records.
                if (isElectronicPayment) {
                    // 在线支付退款逻辑
                    Date createTime = merchantRecharge.getCreateTime();
                    Date date = new Date();
                    // Passing true makes betweenDay ignore the time of day, so whole calendar days
                    // are counted. Example: recharged 366 days before today gives 366 > 365 and is
                    // rejected, while exactly 365 days is still accepted.
                    if (DateUtil.betweenDay(createTime, date, true) > ONE_YEAR) {
                        return ObjectResponse.failed("1000", "订单完成365个自然日内可申请退款，逾期将无法受理");
                    }
                    // Only the ICE_PAY aisle qualifies for an online refund of a recharge; a null
                    // aisle is rejected before equals is reached.
                    if (merchantRecharge.getPayAisle() != null && PlatformPayType.ICE_PAY.getPayAisle().equals(merchantRecharge.getPayAisle())) {
                        // 调用原路退款接口
                        RefundRequest request = new RefundRequest();
                        request.setParkCode(park.getParkCode());
                        request.setTradeNo(merchantRecharge.getTradeNo());
                        request.setOutTradeNo(merchantRecharge.getOutTradeNo());
                        request.setRefundTradeNo(refundTradeNo);
                        // The price is the refund amount scaled by 100 and sent as text, and the
                        // scale of the input is kept. Example: 12.50 becomes "1250.00".
                        request.setPrice(refundAmount.multiply(new BigDecimal("100")).toString());
                        request.setOrderNote("商户退款");
                        // The flag starts true and is cleared both for a non-success response and
                        // for any exception, so a pay-center error never leaves this method
                        // through an exception and never triggers the transaction rollback.
                        boolean refundInterfaceCallSuccessful = true;
                        try {
                            ObjectResponse<RefundResponse> refundResponse = payCenterService.refund(request);
                            if (!ObjectResponse.isSuccess(refundResponse)) {
                                refundInterfaceCallSuccessful = false;
                                errorMsg = refundResponse.getMsg();
                            }
                        } catch (Exception e) {
                            refundInterfaceCallSuccessful = false;
                            errorMsg = e.getMessage();
                        }
                        // Refund way is copied from the recharge's pay way before any branching,
                        // so every outcome below stores it.
                        oldRefund.setRefundWay(merchantRecharge.getPayWay());
                        if (refundInterfaceCallSuccessful) {
                            // 更新商户余额
                            parkMerchant.setBalance(parkMerchant.getBalance().subtract(refundAmount));
                            // The balance is deducted only after the pay center has accepted the
                            // refund; a null or zero update count is treated as a failed
                            // deduction.
                            Integer count = parkMerchantDao.update(parkMerchant);
                            if (count == null || count <= 0) {
                                merchantRecharge.setRefundStatus(4);
                                merchantRecharge.setRefundFailMsg("扣减商户余额失败");
                                merchantRechargeService.update(merchantRecharge);
                                oldRefund.setRefundStatus(4);
                                oldRefund.setRefundWay(merchantRecharge.getPayWay());
                                oldRefund.setRefundSource(refundSource);
                                oldRefund.setRefundTradeNo(refundTradeNo);
                                oldRefund.setRefundFailMsg(errorMsg);
                                oldRefund.setRefundPrice(refundAmount);
                                oldRefund.setCreateTime(new Date());
                                oldRefund.setUpdateTime(new Date());
                                refundService.updateById(oldRefund);
                                return ObjectResponse.success();
                            } else {
                                // Both the recharge and the Refund record are set to status 3 with
                                // an empty failure message, which is what makes the next call for
                                // this recharge return the one-refund-only error.
                                merchantRecharge.setRefundStatus(3);
                                merchantRecharge.setRefundFailMsg("");
                                oldRefund.setRefundStatus(3);
                                oldRefund.setRefundSource(refundSource);
                                oldRefund.setRefundTradeNo(refundTradeNo);
                                oldRefund.setRefundFailMsg("");
                                oldRefund.setRefundPrice(refundAmount);
                                oldRefund.setCreateTime(new Date());
                                oldRefund.setUpdateTime(new Date());
                                oldRefund.setRefundWay(merchantRecharge.getPayWay());
                                merchantRechargeService.update(merchantRecharge);
                                refundService.updateById(oldRefund);
                                return ObjectResponse.success();
                            }
                        } else {
                            // When the pay-center call fails, the balance is left as it was and
                            // only the failure message from the response or exception is written
                            // to both records.
                            merchantRecharge.setRefundStatus(4);
                            merchantRecharge.setRefundFailMsg(errorMsg);
                            merchantRechargeService.update(merchantRecharge);
                            oldRefund.setRefundStatus(4);
                            oldRefund.setRefundSource(refundSource);
                            oldRefund.setRefundFailMsg(errorMsg);
                            oldRefund.setRefundTradeNo(refundTradeNo);
                            oldRefund.setCreateTime(new Date());
                            oldRefund.setUpdateTime(new Date());
                            oldRefund.setRefundTradeNo(refundTradeNo);
                            oldRefund.setRefundWay(merchantRecharge.getPayWay());
                            refundService.updateById(oldRefund);
                            return ObjectResponse.success();
                        }
                    } else {
                        // Any aisle other than ICE_PAY ends here before anything is written, so
                        // the existing record is left unchanged.
                        return ObjectResponse.failed("1000", "仅【平台支付通道】支持原路自动退款");
                    }
                } else {
                    // 线下退款逻辑
                    oldRefund.setRefundWay(1);
                    // 更新商户余额
                    parkMerchant.setBalance(parkMerchant.getBalance().subtract(refundAmount));
                    // Deducts refundAmount from the in-memory balance and persists it; a count of
                    // null or below 1 takes the status 4 path.
                    Integer count = parkMerchantDao.update(parkMerchant);
                    if (count == null || count <= 0) {
                        merchantRecharge.setRefundStatus(4);
                        merchantRecharge.setRefundFailMsg("扣减商户余额失败");
                        merchantRechargeService.update(merchantRecharge);
                        oldRefund.setRefundStatus(4);
                        oldRefund.setRefundSource(refundSource);
                        oldRefund.setRefundFailMsg("扣减商户余额失败");
                        oldRefund.setCreateTime(new Date());
                        oldRefund.setUpdateTime(new Date());
                        oldRefund.setRefundTradeNo(refundTradeNo);
                        oldRefund.setRefundPrice(refundAmount);
                        refundService.updateById(oldRefund);
                        return ObjectResponse.success();
                    } else {
                        merchantRecharge.setRefundStatus(3);
                        merchantRecharge.setRefundFailMsg("");
                        merchantRechargeService.update(merchantRecharge);
                        oldRefund.setRefundStatus(3);
                        oldRefund.setRefundFailMsg("");
                        oldRefund.setRefundSource(refundSource);
                        oldRefund.setRefundTradeNo(refundTradeNo);
                        oldRefund.setCreateTime(new Date());
                        oldRefund.setUpdateTime(new Date());
                        oldRefund.setRefundPrice(refundAmount);
                        refundService.updateById(oldRefund);
                        return ObjectResponse.success();
                    }
                }
            }
        }

        // 2.新建退款记录
        Refund refund = Refund.builder()
                .parkId(Long.valueOf(parkMerchant.getParkId()))
                .merchantId(merchantRecharge.getMerchantId().longValue())
                .type(2)
                .createTime(new Date())
                .orderNum(String.valueOf(orderNum))
                .updateTime(new Date())
                .refundSource(refundSource)
                .deleted(0)
                .refundPrice(refundAmount)
                .detailTime(merchantRecharge.getCreateTime())
                .operator(username)
                .build();
        // The pay and refund trade numbers are set after build, so they are present on the record
        // whichever branch inserts it.
        refund.setPayTradeNo(merchantRecharge.getTradeNo());
        refund.setRefundTradeNo(refundTradeNo);
        // The day-limit and aisle checks both run before anything is written, so a rejected
        // request leaves no new Refund record.
        if (isElectronicPayment) {
            // 原路退款
            Date createTime = merchantRecharge.getCreateTime();
            Date date = new Date();
            // Same calendar-day rule as above: the recharge time must be no more than 365 days
            // before today.
            if (DateUtil.betweenDay(createTime, date, true) > ONE_YEAR) {
                return ObjectResponse.failed("1000", "订单完成365个自然日内可申请退款，逾期将无法受理");
            }
            if (merchantRecharge.getPayAisle() != null && PlatformPayType.ICE_PAY.getPayAisle().equals(merchantRecharge.getPayAisle())) {
                // 只有平台支付通道可以原路退款
                RefundRequest request = new RefundRequest();
                request.setParkCode(park.getParkCode());
                request.setTradeNo(merchantRecharge.getTradeNo());
                request.setOutTradeNo(merchantRecharge.getOutTradeNo());
                request.setRefundTradeNo(refundTradeNo);
                request.setPrice(refundAmount.multiply(new BigDecimal("100")).toString());
                request.setOrderNote("商户退款");
                boolean refundInterfaceCallSuccessful = true;
                try {
                    ObjectResponse<RefundResponse> refundResponse = payCenterService.refund(request);
                    if (!ObjectResponse.isSuccess(refundResponse)) {
                        refundInterfaceCallSuccessful = false;
                        errorMsg = refundResponse.getMsg();
                    }
                } catch (Exception e) {
                    refundInterfaceCallSuccessful = false;
                    errorMsg = e.getMessage();
                }
                refund.setRefundWay(merchantRecharge.getPayWay());

                // Unlike the existing-record branch, a new record returns distinct failure codes:
                // 1001 when the balance update fails and 1002 when the pay center rejects the
                // refund.
                if (refundInterfaceCallSuccessful) {
                    // processMerchantBalanceRefund inserts the Refund record on success and on
                    // failure alike, so one record exists either way.
                    if (processMerchantBalanceRefund(parkMerchant, merchantRecharge, refund, refundAmount)) {
                        return ObjectResponse.success();
                    } else {
                        return ObjectResponse.failed("1001", "扣减商户余额失败");
                    }
                } else {
                    // The pay-center failure leaves the balance untouched; the error text goes to
                    // both records and is also returned to the caller.
                    updateRefundFailureStatus(merchantRecharge, refund, errorMsg);
                    return ObjectResponse.failed("1002", errorMsg);
                }
            } else {
                return ObjectResponse.failed("1000", "仅【平台支付通道】支持原路自动退款");
            }
        } else {
            // The offline path for a new record relies only on the balance deduction, which the
            // helper performs and records.
            refund.setRefundWay(1);
            if (processMerchantBalanceRefund(parkMerchant, merchantRecharge, refund, refundAmount)) {
                return ObjectResponse.success();
            } else {
                return ObjectResponse.failed("1001", "扣减商户余额失败");
            }
        }
    }

    /**
     * Pages refund records for the given parks. A -1 anywhere in the list empties the caller's own
     * list in place before the mapper query, so the list must be mutable or clear throws
     * UnsupportedOperationException.
     */
    @Override
    public Page<RefundPageVo> sassPage(List<Long> parkIds, RefundQueryDTO queryDTO) {
        if (parkIds.contains(-1L)) {
            parkIds.clear();
        }
        // Page number and size are read through intValue, so neither may be null.
        com.baomidou.mybatisplus.extension.plugins.pagination.Page<RefundPageVo> page =
                new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>(queryDTO.getPageNo().intValue(), queryDTO.getPageSize().intValue());
        List<RefundPageVo> vos = refundMapper.getPage(page, queryDTO, parkIds);
        page.setRecords(vos);
        // Total and page count are read from the page object after the mapper call; toIntExact
        // throws ArithmeticException if the page count exceeds the int range.
        return Page.instance(Math.toIntExact(page.getPages()), page.getTotal(), page.getRecords());
    }

    /**
     * Sums refund amounts using the same -1 rule as sassPage, which also modifies the caller's
     * list in place.
     */
    @Override
    public BigDecimal totalRefundAmount(List<Long> parkIds, RefundQueryDTO queryDTO) {
        if (parkIds.contains(-1L)) {
            parkIds.clear();
        }
        return refundMapper.sumTotalRefundAmount(parkIds, queryDTO);
    }

    /**
     * Refunds a parking order payment identified by OrderPay id. Unlike the recharge refund,
     * refundType 1 means offline here and any other value is treated as an online refund; no
     * balance is involved and the method is not annotated as transactional.
     */
    @Override
    public ObjectResponse<Void> refundOrder(Long id, BigDecimal refundAmount, Integer refundType, String userName, Integer refundSource) {
        // 1.校验参数
        ObjectResponse<OrderPay> payObj = orderPayService.getById(id);
        if (!ObjectResponse.isSuccess(payObj)) {
            return ObjectResponse.failed("1000", "支付订单信息不存在");
        }
        OrderPay orderPay = payObj.getData();
        String orderNum = orderPay.getOrderNum();
        ObjectResponse<OrderInfo> orderObj = orderService.findByOrderNum(orderNum);
        if (!ObjectResponse.isSuccess(orderObj)) {
            return ObjectResponse.failed("1000", "未获取到出入场订单");
        }
        OrderInfo orderInfo = orderObj.getData();
        // 未离场订单不能进行退款
        if (StringUtils.isEmpty(orderPay.getChannelId()) && orderInfo.getServiceStatus() != null && orderInfo.getServiceStatus() == 1) {
            return ObjectResponse.failed("1000", "车辆未离场无法退费");
        }
        ObjectResponse<Park> parkObj = parkService.findByParkId(orderPay.getParkId());
        if (!ObjectResponse.isSuccess(parkObj)) {
            return ObjectResponse.failed("1000", "车场信息不存在");
        }
        Park park = parkObj.getData();
        // The paid price is converted to BigDecimal so it can be compared exactly with the
        // requested amount.
        BigDecimal paidPrice = new BigDecimal(orderPay.getPaidPrice());
        if (refundAmount.compareTo(paidPrice) > 0) {
            return ObjectResponse.failed("1000", "退款金额不能超过订单金额");
        }
        // A null refunded total is normalised to zero on the object before it is used in the sums
        // below.
        if (orderPay.getRefundPrice() == null) {
            orderPay.setRefundPrice(BigDecimal.ZERO);
        }
        // Earlier refunds count against the paid price. Example: paid 20, already refunded 5,
        // request 16 gives 21 > 20 and is rejected; request 15 reaches exactly 20 and passes.
        BigDecimal totalRefundAmount = orderPay.getRefundPrice().add(refundAmount);
        if (totalRefundAmount.compareTo(paidPrice) > 0) {
            return ObjectResponse.failed("1000", "退款金额不能超过订单金额");
        }
        String tradeNo = orderPay.getThirdTradeNo();
        String refundTradeNo = "R" + CodeTools.GenerateTradeNo();
        Date payDate = orderPay.getPayDate();
        Date date = new Date();
        String errorMsg = "";
        // The earlier refund is looked up by the OrderPay id as a string with type 0, matching how
        // new records are keyed further down.
        Refund existingRefund = getRefundByOrderNum(String.valueOf(orderPay.getId()), 0);
        if (existingRefund != null) {
            Refund refund = existingRefund;
            // As with recharges, only status 3 on the existing record blocks the refund; other
            // states are reused.
            if (refund.getRefundStatus() == 3) {
                return ObjectResponse.failed("1000", "订单只能退款一次");
            } else {
                // The offline rewrite marks the record and payment as status 3 straight away, with
                // no day limit and no pay-aisle check.
                if (refundType == 1) {
                    //线下退款
                    refund.setRefundWay(1);
                    refund.setRefundPrice(refundAmount);
                    refund.setRefundTradeNo(refundTradeNo);
                    refund.setRefundStatus(3);
                    refund.setCreateTime(new Date());
                    refund.setUpdateTime(new Date());
                    refund.setOperator(userName);
                    refund.setRefundSource(refundSource);
                    refund.setRefundFailMsg("");
                    refundService.updateById(refund);
                    // Adds this amount to the running refunded total on the payment rather than
                    // replacing it.
                    orderPay.setRefundPrice(orderPay.getRefundPrice().add(refundAmount));
                    orderPay.setRefundStatus(3);
                    orderPay.setRefundFailMsg("");
                    orderPayService.modifyOrderPay(orderPay);
                    return ObjectResponse.success();
                } else {
                    // The day limit for orders counts from the payment date rather than a creation
                    // time.
                    Date createTime = payDate;
                    if (DateUtil.betweenDay(createTime, date, true) > ONE_YEAR) {
                        return ObjectResponse.failed("1000", "订单完成365个自然日内可申请退款，逾期将无法受理");
                    }
                    // Online refund is allowed for exactly five pay aisles; the equals call is
                    // made on the enum value, so a null aisle on the payment simply fails every
                    // match.
                    if (PlatformPayType.ICE_PAY.getPayAisle().equals(orderPay.getPayAisle())
                            || PlatformPayType.GP_PAY.getPayAisle().equals(orderPay.getPayAisle())
                            || PlatformPayType.SUZHOU_NS_PAY.getPayAisle().equals(orderPay.getPayAisle())
                            || PlatformPayType.JFT_PAY.getPayAisle().equals(orderPay.getPayAisle())
                            || PlatformPayType.JFT_INVOICE_PAY.getPayAisle().equals(orderPay.getPayAisle())
                    ) {
                        // 调用原路退款接口
                        RefundRequest request = new RefundRequest();
                        request.setParkCode(park.getParkCode());
                        request.setTradeNo(orderPay.getTradeNo());
                        request.setOutTradeNo(orderPay.getThirdTradeNo());
                        request.setRefundTradeNo(refundTradeNo);
                        request.setPrice(refundAmount.multiply(new BigDecimal("100")).toString());
                        request.setOrderNote("商户退款");
                        // Errors are captured the same way as for recharges: a non-success
                        // response or any exception clears the flag and keeps the message.
                        boolean refundInterfaceCallSuccessful = true;
                        try {
                            ObjectResponse<RefundResponse> refundResponse = payCenterService.refund(request);
                            if (!ObjectResponse.isSuccess(refundResponse)) {
                                refundInterfaceCallSuccessful = false;
                                errorMsg = refundResponse.getMsg();
                            }
                        } catch (Exception e) {
                            refundInterfaceCallSuccessful = false;
                            errorMsg = e.getMessage();
                        }
                        // On success the existing record is updated in place and the payment's
                        // refunded total grows by this amount, both at status 3.
                        if (refundInterfaceCallSuccessful) {
                            refund.setRefundTradeNo(refundTradeNo);
                            refund.setRefundStatus(3);
                            refund.setRefundSource(refundSource);
                            refund.setRefundWay(orderPay.getPayWay());
                            refund.setRefundPrice(refundAmount);
                            refund.setCreateTime(new Date());
                            refund.setUpdateTime(new Date());
                            refund.setRefundFailMsg("");
                            refundService.updateById(refund);
                            orderPay.setRefundPrice(orderPay.getRefundPrice().add(refundAmount));
                            orderPay.setRefundStatus(3);
                            orderPay.setRefundFailMsg("");
                            orderPayService.modifyOrderPay(orderPay);
                        } else {
                            // A failed pay-center call resets the payment's refunded total to zero
                            // and stores status 4 with the error on both the payment and the
                            // Refund record.
                            orderPay.setRefundPrice(BigDecimal.ZERO);
                            orderPay.setRefundStatus(4);
                            orderPay.setRefundFailMsg(errorMsg);

                            refund.setRefundWay(orderPay.getPayWay());
                            refund.setRefundTradeNo(refundTradeNo);
                            refund.setRefundStatus(4);
                            refund.setRefundSource(refundSource);
                            refund.setCreateTime(new Date());
                            refund.setUpdateTime(new Date());
                            refund.setRefundPrice(refundAmount);
                            refund.setRefundFailMsg(errorMsg);
                            refundService.updateById(refund);
                            orderPayService.modifyOrderPay(orderPay);
                        }
                        // Success is returned for both outcomes of the pay-center call; callers
                        // must read the stored status to tell them apart.
                        return ObjectResponse.success();
                    } else {
                        return ObjectResponse.failed("1000", "当前支付渠道不支持原路自动退款");
                    }
                }
            }
        }

        // 2.新建退款记录
        Refund refund = Refund.builder()
                .parkId(orderPay.getParkId().longValue())
                .type(0)
                .createTime(new Date())
                .updateTime(new Date())
                .orderNum(String.valueOf(orderPay.getId()))
                .payTradeNo(tradeNo)
                .deleted(0)
                .refundPrice(refundAmount)
                .operator(userName)
                .payChannel(orderPay.getPayChannel())
                .payTerminal(orderPay.getPayTerminal())
                .payAisle(orderPay.getPayAisle())
                .refundSource(refundSource)
                .detailTime(orderPay.getPayDate())
                .build();
        // The plate number comes from the entry/exit order, which was loaded for the
        // unexited-vehicle check above.
        refund.setPlateNum(orderInfo.getPlateNum());
        // A new offline refund clears the pay trade number, stores status 3 and adds the amount to
        // the payment's refunded total.
        if (refundType == 1) {
            //线下退款
            refund.setRefundWay(1);
            refund.setPayTradeNo("");
            refund.setRefundTradeNo(refundTradeNo);
            refund.setRefundStatus(3);
            refundService.addRefund(refund);
            orderPay.setRefundPrice(orderPay.getRefundPrice().add(refundAmount));
            orderPay.setRefundStatus(3);
            orderPayService.modifyOrderPay(orderPay);
            return ObjectResponse.success();
        }
        // 原路退款
        if (DateUtil.betweenDay(payDate, date, true) > ONE_YEAR) {
            return ObjectResponse.failed("1000", "订单完成365个自然日内可申请退款，逾期将无法受理");
        }

        // The same five-aisle list as the existing-record branch decides whether an online refund
        // is attempted.
        if (PlatformPayType.ICE_PAY.getPayAisle().equals(orderPay.getPayAisle())
                || PlatformPayType.GP_PAY.getPayAisle().equals(orderPay.getPayAisle())
                || PlatformPayType.SUZHOU_NS_PAY.getPayAisle().equals(orderPay.getPayAisle())
                || PlatformPayType.JFT_PAY.getPayAisle().equals(orderPay.getPayAisle())
                || PlatformPayType.JFT_INVOICE_PAY.getPayAisle().equals(orderPay.getPayAisle())
        ) {
            refund.setRefundWay(orderPay.getPayWay());
            // 调用原路退款接口
            RefundRequest request = new RefundRequest();
            request.setParkCode(park.getParkCode());
            request.setTradeNo(orderPay.getTradeNo());
            request.setOutTradeNo(orderPay.getThirdTradeNo());
            request.setRefundTradeNo(refundTradeNo);
            request.setPrice(refundAmount.multiply(new BigDecimal("100")).toString());
            request.setOrderNote("商户退款");
            boolean refundInterfaceCallSuccessful = true;
            try {
                ObjectResponse<RefundResponse> refundResponse = payCenterService.refund(request);
                if (!ObjectResponse.isSuccess(refundResponse)) {
                    refundInterfaceCallSuccessful = false;
                    errorMsg = refundResponse.getMsg();
                }
            } catch (Exception e) {
                refundInterfaceCallSuccessful = false;
                errorMsg = e.getMessage();
            }

            // On success the new record is inserted at status 3 and the payment is marked status
            // 3.
            if (refundInterfaceCallSuccessful) {
                refund.setRefundTradeNo(refundTradeNo);
                refund.setRefundStatus(3);
                refundService.addRefund(refund);
                // Here the payment's refunded total is set to this amount instead of being added
                // to an earlier total.
                orderPay.setRefundPrice(refundAmount);
                orderPay.setRefundStatus(3);
                orderPayService.modifyOrderPay(orderPay);
            } else {
                // On failure the record is still inserted, at status 4 with the error message, and
                // the payment's refunded total is reset to zero.
                orderPay.setRefundPrice(BigDecimal.ZERO);
                orderPay.setRefundStatus(4);
                orderPay.setRefundFailMsg(errorMsg);
                refund.setRefundTradeNo(refundTradeNo);
                refund.setRefundStatus(4);
                refund.setRefundFailMsg(errorMsg);
                refundService.addRefund(refund);
                orderPayService.modifyOrderPay(orderPay);
            }
            return ObjectResponse.success();
        } else {
            return ObjectResponse.failed("1000", "当前支付渠道不支持原路自动退款");
        }
    }

    /**
     * Looks the refund up by its orderNum field using the given value, ignoring type, and returns
     * a 404-coded failure when nothing matches.
     */
    @Override
    public ObjectResponse<Refund> getRefundByPayTradeNo(String payTradeNo) {
        Refund refund = refundService.selectLimitOne(Refund.builder().orderNum(payTradeNo).deleted(0).build());
        if (refund == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_404);
        }
        return ObjectResponse.success(refund);
    }

    /**
     * Pre-check for order refunds that applies the same unexited-vehicle rule as refundOrder
     * without changing anything.
     */
    @Override
    public ObjectResponse<Void> checkOrder(Long id) {
        // 1.校验参数
        ObjectResponse<OrderPay> payObj = orderPayService.getById(id);
        if (!ObjectResponse.isSuccess(payObj)) {
            return ObjectResponse.failed("1000", "支付订单信息不存在");
        }
        OrderPay orderPay = payObj.getData();
        // A payment with a channel id passes without loading the entry/exit order at all.
        if (!StringUtils.isEmpty(orderPay.getChannelId())) {
            return ObjectResponse.success();
        }
        ObjectResponse<OrderInfo> orderInfoObj = orderService.findByOrderNum(orderPay.getOrderNum());
        if (!ObjectResponse.isSuccess(orderInfoObj)) {
            return ObjectResponse.failed("1000", "进出订单信息不存在");
        }
        OrderInfo orderInfo = orderInfoObj.getData();
        if (orderInfo.getServiceStatus() != null && orderInfo.getServiceStatus() == 1) {
            return ObjectResponse.failed("1000", "车辆未离场无法退费");
        }
        return ObjectResponse.success();
    }

    /**
     * Returns zero both when the merchant does not exist and when its balance is null, so callers
     * always get a success response.
     */
    @Override
    public ObjectResponse<BigDecimal> getMerchantBalance(Integer merchantId) {
        ParkMerchant parkMerchant = parkMerchantDao.getById(merchantId);
        if (parkMerchant == null) {
            return ObjectResponse.success(BigDecimal.ZERO);
        }
        return ObjectResponse.success(parkMerchant.getBalance() == null ? BigDecimal.ZERO : parkMerchant.getBalance());
    }

    /**
     * Builds an example entity with orderNum, type and deleted 0 and returns the single match from
     * selectLimitOne, or null when none exists.
     */
    @Override
    public Refund getRefundByOrderNum(String orderNum, Integer type) {
        return refundService.selectLimitOne(Refund.builder().orderNum(orderNum).type(type).deleted(0).build());
    }

    /**
     * Deducts the refund from the merchant balance and inserts the new Refund record; returns true
     * only when the balance update reports at least one row. The Refund passed in must not be
     * stored yet, because both outcomes call addRefund.
     */
    private boolean processMerchantBalanceRefund(ParkMerchant parkMerchant, MerchantRecharge merchantRecharge, Refund refund, BigDecimal refundAmount) {
        parkMerchant.setBalance(parkMerchant.getBalance().subtract(refundAmount));
        Integer count = parkMerchantDao.update(parkMerchant);
        // On success, status 3 is written to the recharge and to the Refund before the record is
        // inserted.
        if (count != null && count > 0) {
            merchantRecharge.setRefundStatus(3);
            refund.setRefundStatus(3);
            merchantRechargeService.update(merchantRecharge);
            refundService.addRefund(refund);
            return true;
        } else {
            updateRefundFailureStatus(merchantRecharge, refund, "扣减商户余额失败");
            return false;
        }
    }

    /**
     * Marks the recharge and the new Refund record as status 4 with the same message, then inserts
     * the Refund, so it is called only for records that have not been stored yet.
     */
    private void updateRefundFailureStatus(MerchantRecharge merchantRecharge, Refund refund, String errorMsg) {
        merchantRecharge.setRefundStatus(4);
        merchantRecharge.setRefundFailMsg(errorMsg);
        merchantRechargeService.update(merchantRecharge);
        refund.setRefundStatus(4);
        refund.setRefundFailMsg(errorMsg);
        refundService.addRefund(refund);
    }
}
