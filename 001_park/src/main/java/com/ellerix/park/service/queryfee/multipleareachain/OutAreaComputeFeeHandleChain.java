/*
 * Computes the outer-area fee of the multi-area chain and then always calls
 * InnerAreaPreFeeHandleChain. The charge rule is chosen through
 * ComputeFeeHandleChain.selectChargeConfig, which also stores the VIP type read here. Free time
 * and the post-payment grace period are checked against the outer parking time. Only the outer
 * span, or the overtime after the last payment, is charged, minus the VIP discount. The static
 * vipDiscount rule is shared with the inner discount step.
 */
package com.ellerix.park.service.queryfee.multipleareachain;

import com.ellerix.basics.domain.dto.ChargeConfigDTO;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.constants.DiscountTypeEnum;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.MultipleAreaQueryFeeChainAbstract;
import com.ellerix.park.service.queryfee.chain.ComputeFeeHandleChain;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : 外场计算处理, 外场费用按外场停车时长计算并扣减vip优惠
 */
@Service
@Slf4j
public class OutAreaComputeFeeHandleChain extends MultipleAreaQueryFeeChainAbstract {

    @Autowired
    private ParkServiceImpl parkService;
    @Autowired
    private ComputeFeeHandleChain computeFeeHandleChain;

    private final InnerAreaPreFeeHandleChain nextChain;

    @Autowired
    public OutAreaComputeFeeHandleChain(InnerAreaPreFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }

    @Override
    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        // 外场月卡免费时沿用前一步的免费结果, 只计算内场
        if (!feeParamHolder.isOutContinue()) {
            feeParamHolder.setQueryOrderFeeResponse(queryFeeObject(feeParamHolder));
        }
        return nextChain.queryFee(feeParamHolder);
    }

    public QueryOrderFeeResponse queryFeeObject(MultipleAreaFeeParamHolder feeParamHolder) {
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        ParkConfig parkConfig = feeParamHolder.getParkConfig();
        Park park = feeParamHolder.getPark();
        Long parkId = park.getId();
        Long regionId = feeParamHolder.getRegionId();
        int freeTimeAfterPay = parkConfig.getIsfreeAfterpay(15);

        // Must run before getVipType below, because it is this call that places the VIP type on
        // the holder.
        ParkChargeconfig parkChargeconfig = computeFeeHandleChain.selectChargeConfig(feeParamHolder, regionId);
        Integer billId = parkChargeconfig.getId();
        VipType vipType = feeParamHolder.getVipType();

        ChargeConfigDTO chargeConfigDTO = parkService.getChargeByBillId(parkChargeconfig, orderInfo.getCarType());
        int freeTime = chargeConfigDTO.getFreeTime() * 60;
        OrderSumFeeDto feeDto = feeParamHolder.getOrderSumFeeDto();
        boolean isPaid = feeDto != null;
        long outParkTime = feeParamHolder.getOutParkTime();
        long startTime = feeParamHolder.getStartTime();
        // 外场缴费后的超时时长
        long timeoutTime = 0L;
        // Overtime counts only if the last payment falls after the outer start. It is capped at
        // the outer parking time. Example: outParkTime 3600 and endTime - lastPayTime 5000 give
        // 3600.
        if (isPaid && feeDto.getLastPayTime() != null && feeDto.getLastPayTime() > startTime) {
            timeoutTime = Math.min(outParkTime, feeParamHolder.getEndTime() - feeDto.getLastPayTime());
        }
        boolean firstPay = outParkTime > freeTime && timeoutTime == 0;
        boolean secondPay = timeoutTime > freeTimeAfterPay * 60L;
        if (!firstPay && !secondPay) {
            log.info("外场未计费, 外场停车时长[{}], 免费时长[{}], 缴费后超时时长[{}]", outParkTime, freeTime, timeoutTime);
            // The free result reports the whole parking time, not only the outer part.
            return isPaid ? getFreeRetWithPaidPrice(orderInfo, feeParamHolder.getQueryTime(), feeParamHolder.getParkTime(), freeTimeAfterPay, park.getParkName())
                    : getFreeRet(orderInfo, feeParamHolder.getQueryTime(), feeParamHolder.getParkTime(), freeTimeAfterPay, park.getParkName());
        }
        // Example: with no overtime, a start of 1000 and outParkTime 3600, seconds 1000 to 4600
        // are charged. With overtime, the span starts at the last payment.
        long chargeTime = timeoutTime > 0 ? timeoutTime : outParkTime;
        long chargeStart = timeoutTime > 0 ? feeDto.getLastPayTime() : startTime;
        float thisFee = chargeFee(feeParamHolder, parkId, billId, (int) chargeStart, (int) (chargeStart + chargeTime), 0, isPaid,
                orderInfo.getCarType(), feeParamHolder.isCsMonthCarFee(), feeParamHolder.getCsFeeType(),
                feeParamHolder.getCsStartTime(), feeParamHolder.getCsEndTime(), feeParamHolder.getCsSwitchTime(),
                feeParamHolder.isUseFreetime(), parkChargeconfig, 1);
        log.info("[外场查费-计算模块] 车牌号[{}], 外场计费时长[{}], 应收金额[{}]", orderInfo.getPlateNum(), chargeTime, thisFee);
        feeParamHolder.setThisFee(thisFee);

        float vipDiscount = vipDiscount(vipType, thisFee);
        // The previously totalled price is added to this fee so that the total amount covers the
        // whole order.
        float totalPrice = isPaid ? (feeDto.getTotalPrice() == null ? 0f : feeDto.getTotalPrice()) : 0f;
        QueryOrderFeeResponse queryOrderFeeResponse = new QueryOrderFeeResponse();
        setBasePara(orderInfo, queryOrderFeeResponse, feeParamHolder.getParkTime(), freeTimeAfterPay, park.getParkName(), feeParamHolder.getQueryTime());
        queryOrderFeeResponse.setPaidAmount(FORMAT.format(isPaid ? NumberUtils.toFloat(feeDto.getPaidPrice()) : 0));
        queryOrderFeeResponse.setDiscountAmount(FORMAT.format(isPaid ? NumberUtils.toFloat(feeDto.getDiscountPrice()) : 0));
        if (isPaid) {
            queryOrderFeeResponse.setPayTime(feeDto.getLastPayTime());
        }
        queryOrderFeeResponse.setDiscountPrice(FORMAT.format(vipDiscount));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(thisFee - vipDiscount));
        queryOrderFeeResponse.setTotalAmount(FORMAT.format(totalPrice + thisFee));
        if (vipDiscount > 0) {
            queryOrderFeeResponse.setVipDiscountPrice(FORMAT.format(vipDiscount));
        }
        // Status is derived from the formatted paid and discount strings, parsed back to float, so
        // it uses the same rounding that is shown.
        queryOrderFeeResponse.setStatus(getFeeStatus(Float.parseFloat(queryOrderFeeResponse.getPaidAmount()), thisFee - vipDiscount,
                vipDiscount, Float.parseFloat(queryOrderFeeResponse.getDiscountAmount()), totalPrice + thisFee));
        return queryOrderFeeResponse;
    }

    /**
     * vip全免、减免金额、折扣的优惠金额, 不超过本次费用
     */
    static float vipDiscount(VipType vipType, float thisFee) {
        if (vipType == null) {
            return 0f;
        }
        float vipDiscount = 0f;
        if (DiscountTypeEnum.全免.getType().equals(vipType.getType())) {
            vipDiscount = thisFee;
        } else if (DiscountTypeEnum.减免金额.getType().equals(vipType.getType())) {
            vipDiscount = NumberUtils.toFloat(vipType.getAmount());
        } else if (DiscountTypeEnum.折扣.getType().equals(vipType.getType())) {
            BigDecimal fee = BigDecimal.valueOf(thisFee);
            vipDiscount = fee.subtract(fee.multiply(new BigDecimal(vipType.getAmount())).multiply(BigDecimal.valueOf(0.1)))
                    .setScale(2, RoundingMode.HALF_UP).floatValue();
        }
        return Math.min(Math.max(vipDiscount, 0f), thisFee);
    }
}
