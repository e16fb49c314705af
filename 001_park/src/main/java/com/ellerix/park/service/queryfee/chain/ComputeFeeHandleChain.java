/*
 * Works out the fee for one step of the fee-query chain and then hands the shared FeeParamHolder
 * on to DiscountFeeHandleChain. It picks a charge rule and decides whether the stay still falls
 * inside free time or the post-payment grace period. If it does, it sets the holder's break flag
 * and the chain ends with a free result. Otherwise it charges the span, possibly split into
 * segments, and writes thisFee, the adjusted start time, the free-time flag and the 24-hour
 * surplus onto the holder for the later steps. The outer-area chain step also calls
 * selectChargeConfig.
 */
package com.ellerix.park.service.queryfee.chain;

import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.domain.dto.ChargeConfigDTO;
import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.cloudcenter.api.month.VipRegionService;
import com.ellerix.cloudcenter.domain.charge.dto.ChargeRuleCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.fee.domain.entity.vip.VipRegion;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.park.service.queryfee.BaseFeeParamHolder;
import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.park.service.queryfee.QueryFeeChainAbstract;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @method: 计费处理逻辑
 */
@Service
@Slf4j
public class ComputeFeeHandleChain extends QueryFeeChainAbstract {

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private ParkServiceImpl parkService;
    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;
    @Autowired
    private ChargeService chargeService;
    @Autowired
    private VipCarService vipCarService;
    @Autowired
    private VipRegionService vipRegionService;

    /**
     * Set once through constructor injection, so Spring builds the discount step first. queryFee
     * still checks it for null before forwarding.
     */
    private final DiscountFeeHandleChain nextChain;

    @Autowired
    public ComputeFeeHandleChain(DiscountFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }

    /**
     * The response is stored on the holder before the break check. A stopping step and a
     * forwarding step therefore both leave their result there for the caller.
     */
    @Override
    public QueryOrderFeeResponse queryFee(FeeParamHolder feeParamHolder) {
        QueryOrderFeeResponse queryOrderFeeResponse = queryFeeObject(feeParamHolder);
        feeParamHolder.setQueryOrderFeeResponse(queryOrderFeeResponse);
        if (feeParamHolder.isBreak() || nextChain == null) {
            return queryOrderFeeResponse;
        }
        return nextChain.queryFee(feeParamHolder);
    }

    /**
     * 选计费规则(vip规则、月卡规则、车牌颜色/区域规则), 计算本次产生费用thisFee; 免费时长内或缴费后免费时长内直接返回免费结果
     */
    public QueryOrderFeeResponse queryFeeObject(FeeParamHolder feeParamHolder) {
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        ParkConfig parkConfig = feeParamHolder.getParkConfig();
        Park park = feeParamHolder.getPark();
        Long parkId = park.getId();
        Long startTime = feeParamHolder.getStartTime();
        Long endTime = feeParamHolder.getEndTime();
        long parkTime = feeParamHolder.getParkTime();
        // This value is used as minutes: further down it is multiplied by 60 and compared with
        // durations counted in seconds.
        int freeTimeAfterPay = parkConfig.getIsfreeAfterpay(15);

        // Besides returning the rule, this call stores the VIP type and the charge config on the
        // holder, keyed by bill id.
        ParkChargeconfig parkChargeconfig = selectChargeConfig(feeParamHolder, orderInfo.getRegionId());
        Integer billId = parkChargeconfig.getId();

        ChargeConfigDTO chargeConfigDTO = parkService.getChargeByBillId(parkChargeconfig, orderInfo.getCarType());
        // Converts the rule's free time from minutes to seconds, the unit used by parkTime and the
        // epoch times.
        int freeTime = chargeConfigDTO.getFreeTime() * 60;
        OrderSumFeeDto feeDto = feeParamHolder.getOrderSumFeeDto();
        boolean isPaid = feeDto != null;
        Integer overtimeBillType = parkConfig.getOvertimeBillType();
        // 缴费后的超时时长; 超时重新计费(2)时从入场重新计算
        long timeoutTime = 0L;
        // Example: endTime 10000 and lastPayTime 9400 give timeoutTime 600 seconds. Unless
        // overtimeBillType is 2, billing restarts at the last payment. With 2, it keeps the
        // original start, and the amount already computed is subtracted further down.
        if (isPaid && feeDto.getLastPayTime() != null) {
            timeoutTime = endTime - feeDto.getLastPayTime();
            if (!Integer.valueOf(2).equals(overtimeBillType)) {
                startTime = feeDto.getLastPayTime();
            }
            log.info("[查费-计算模块] 缴费后超时时长[{}], 计费开始时间[{}]", timeoutTime, startTime);
        }
        boolean isUseFreetime = true;
        // Free time is dropped when the rule allows it once and the same plate has an exit
        // recorded in this park in the 86400 seconds before endTime. The flag stored on the holder
        // keeps later steps from granting free time again.
        if (freeTime > 0 && Integer.valueOf(1).equals(chargeConfigDTO.getIsFreetimeOnce())) {
            Integer count = orderInfoDao.countRecentExitByEnterTime(parkId, orderInfo.getPlateNum(), endTime - 24 * 3600, endTime);
            if (count != null && count > 0) {
                log.info("[查费-计算模块] 最近24小时有出过场, 不能使用免费时长, plateNum[{}]", orderInfo.getPlateNum());
                freeTime = 0;
                isUseFreetime = false;
            }
        }
        feeParamHolder.setUseFreetime(isUseFreetime);
        // Written back so that later steps bill from the same, possibly moved, start time.
        feeParamHolder.setStartTime(startTime);

        // firstPay requires timeoutTime 0, so once an overtime exists only secondPay can trigger a
        // charge. Example: parkTime 1800 and freeTime 900 make firstPay true. With the grace value
        // 15, timeoutTime 600 is not above 900, so the query returns free.
        boolean firstPay = parkTime > freeTime && timeoutTime == 0;
        boolean secondPay = timeoutTime > freeTimeAfterPay * 60L;
        if (!firstPay && !secondPay) {
            log.info("[查费-计算模块] 无需缴费, 车牌号[{}], 停车时长[{}], 免费时长[{}], 缴费后超时时长[{}]",
                    orderInfo.getPlateNum(), parkTime, freeTime, timeoutTime);
            feeParamHolder.setBreak(true);
            return isPaid ? getFreeRetWithPaidPrice(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName())
                    : getFreeRet(orderInfo, feeParamHolder.getQueryTime(), parkTime, freeTimeAfterPay, park.getParkName());
        }

        // Segments already placed on the holder by earlier steps are used as they are. Holiday
        // segments are only resolved for non-monthly-card fees, and only when none were supplied.
        List<BaseFeeParamHolder.ExtraComputeFeePara> computeFeeParaList = feeParamHolder.getExtraComputeFeeParaList();
        if (!feeParamHolder.isMonthCarFee() && CollectionUtils.isEmpty(computeFeeParaList)) {
            // 节假日分段计费
            computeFeeParaList = this.resolveHolsFeeParams(orderInfo, startTime, endTime);
        }
        float thisFee = 0;
        // With no segments, the whole start-to-end span is charged in one call using the holder's
        // monthly-card parameters. Times are passed as int seconds.
        if (CollectionUtils.isEmpty(computeFeeParaList)) {
            thisFee = chargeFee(feeParamHolder, parkId, billId, startTime.intValue(), endTime.intValue(), 0, isPaid,
                    orderInfo.getCarType(), feeParamHolder.isCsMonthCarFee(), feeParamHolder.getCsFeeType(),
                    feeParamHolder.getCsStartTime(), feeParamHolder.getCsEndTime(), feeParamHolder.getCsSwitchTime(),
                    isUseFreetime, parkChargeconfig, 1);
        } else {
            boolean currentIsUseFreetime = isUseFreetime;
            for (BaseFeeParamHolder.ExtraComputeFeePara feePara : computeFeeParaList) {
                // A segment without its own bill id falls back to the selected rule. Its config is
                // read from the holder's cache, which selectChargeConfig fills for the selected
                // bill id.
                Integer thisBillId = feePara.getBillId() == null ? billId : feePara.getBillId();
                thisFee += chargeFee(feeParamHolder, parkId, thisBillId, feePara.getStartTime().intValue(),
                        feePara.getEndTime().intValue(), 0, isPaid, orderInfo.getCarType(),
                        feePara.isCsMonthCarFee(), feePara.getCsFeeType(), feePara.getCsStartTime(),
                        feePara.getCsEndTime(), feePara.getCsSwitchTime(), currentIsUseFreetime,
                        feeParamHolder.getParkChargeConfig(thisBillId), 1);
                // 免费时长只抵扣一次
                currentIsUseFreetime = false;
            }
        }
        log.info("[查费-计算模块] 车牌号[{}], 应收金额[{}]", orderInfo.getPlateNum(), thisFee);
        // Example: the recomputed full fee is 30 and totalPrice is 20, so 10 is due. A recomputed
        // 15 gives 0 because of the floor at zero.
        if (isPaid && Integer.valueOf(2).equals(overtimeBillType)) {
            // 超时重新计费，减去已算费金额
            thisFee = Math.max(thisFee - (feeDto.getTotalPrice() == null ? 0f : feeDto.getTotalPrice()), 0f);
            log.info("[查费-计算模块] 超时缴费车牌号[{}], 减去已算费金额后应缴[{}]", orderInfo.getPlateNum(), thisFee);
        }
        feeParamHolder.setThisFee(thisFee);
        // surplusFee may return null when no 24-hour cap applies, so later steps must accept a
        // null surplus.
        feeParamHolder.setSurplusfee(surplusFee(feeParamHolder, orderInfo, billId, parkChargeconfig, endTime));
        // Returns an empty response on purpose: the amounts travel on the holder, and the next
        // step reads them from there.
        return new QueryOrderFeeResponse();
    }

    /**
     * 选计费规则: vip规则、月卡规则, 都没有时按车牌颜色/区域取; 记入holder(vip类型、计费规则)
     */
    public ParkChargeconfig selectChargeConfig(BaseFeeParamHolder feeParamHolder, Long regionId) {
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        Long parkId = feeParamHolder.getPark().getId();
        // vip车辆
        Integer billId = null;
        ObjectResponse<VipType> vipCar = vipCarService.getValidVipCar(parkId, orderInfo.getPlateNum(), regionId);
        if (ObjectResponse.isSuccess(vipCar)) {
            // The VIP type is recorded even when its region has no bill. Discount steps read it
            // from the holder afterwards.
            feeParamHolder.setVipType(vipCar.getData());
            VipRegion vipRegion = vipRegionService.getOneByVipTypeIdAndRegionId(vipCar.getData().getId(), regionId);
            if (vipRegion != null && vipRegion.getBillId() != null) {
                billId = vipRegion.getBillId().intValue();
            }
        }
        // 月卡计费规则
        if (billId == null && CollectionUtils.isNotEmpty(feeParamHolder.getBillIdList())
                && feeParamHolder.getBillIdList().stream().noneMatch(Objects::isNull)) {
            billId = feeParamHolder.getBillIdList().iterator().next();
        }
        ParkChargeconfig parkChargeconfig;
        if (billId == null) {
            parkChargeconfig = chargeService.getParkChargeConfigByPlateColor2(regionId, orderInfo);
            if (parkChargeconfig == null) {
                log.warn("[查费-计算模块] 车场未配置默认的计费规则，parkId：{}", parkId);
                throw new ResponseBodyException("3001", "未配置默认计费规则");
            }
            billId = parkChargeconfig.getId();
        } else {
            parkChargeconfig = parkChargeconfigDao.selectByPrimaryKey(billId);
            // The bill id comes from a VIP region or the monthly-card list. Its config is checked
            // with AssertTools.notNull under code 3001 rather than falling back to the default
            // rule.
            AssertTools.notNull(parkChargeconfig, "3001", "vip计费规则数据不完整");
        }
        feeParamHolder.setParkChargeconfig(parkChargeconfig);
        feeParamHolder.putParkChargeConfig(billId, parkChargeconfig);
        return parkChargeconfig;
    }

    /**
     * 按入场24小时最大收费(最高收费类型2): 24小时内已收费用时, 本次最多收取的补差额
     */
    private BigDecimal surplusFee(FeeParamHolder feeParamHolder, OrderInfo orderInfo, Integer billId,
                                  ParkChargeconfig parkChargeconfig, Long endTime) {
        ChargeRuleCfgDTO rule = feeParamHolder.getSChargeRuleObj(parkChargeconfig);
        Integer maxFeeType = null;
        // Stays 0 when no section is present, which makes the guard below return null.
        int maxFeeUsing = 0;
        Float maxFee = null;
        BigDecimal maxFeeBig = null;
        if (rule.getSNaturalCharge() != null) {
            maxFeeType = rule.getSNaturalCharge().getSMaxfeetype();
            maxFeeUsing = rule.getSNaturalCharge().getSDaynightmaxfeeusing();
            maxFee = rule.getSNaturalCharge().getSDaynightmaxfee();
            maxFeeBig = rule.getSNaturalCharge().getSDaynightmaxfee_big();
        } else if (rule.getSDayNightCharge() != null) {
            maxFeeType = rule.getSDayNightCharge().getSMaxfeetype();
            maxFeeUsing = rule.getSDayNightCharge().getSDaynightmaxfeeusing();
            maxFee = rule.getSDayNightCharge().getSDaynightmaxfee();
            maxFeeBig = rule.getSDayNightCharge().getSDaynightmaxfee_big();
        } else if (rule.getS24HoursCharge() != null) {
            maxFeeType = rule.getS24HoursCharge().getSMaxfeetype();
            maxFeeUsing = rule.getS24HoursCharge().getSDaynightmaxfeeusing();
            maxFee = rule.getS24HoursCharge().getSDaynightmaxfee();
            maxFeeBig = rule.getS24HoursCharge().getSDaynightmaxfee_big();
        }
        if (maxFeeUsing != 1 || !Integer.valueOf(2).equals(maxFeeType) || maxFee == null) {
            return null;
        }
        // Car type 2 uses the separate cap when one is set. Example: carType 2, maxFeeBig 50 and
        // maxFee 30 give a cap of 50; any other car type gets 30.
        Float dayNightMaxfee = Integer.valueOf(2).equals(orderInfo.getCarType()) && maxFeeBig != null ? maxFeeBig.floatValue() : maxFee;
        // The window runs from 24 hours before entry to the exit time. Second-based epoch values
        // are multiplied by 1000 for Date.
        BigDecimal surplusfee = getMaxFeePara(feeParamHolder, orderInfo, billId, new Date(endTime * 1000),
                new Date((orderInfo.getEnterTime() - 24 * 3600) * 1000), dayNightMaxfee);
        log.info("[查费-计算模块] 24小时最大收费补差额[{}], 车牌号[{}]", surplusfee, orderInfo.getPlateNum());
        // A negative surplus is reported as zero. A null surplus is passed through as null.
        return surplusfee == null || surplusfee.signum() >= 0 ? surplusfee : BigDecimal.ZERO;
    }
}
