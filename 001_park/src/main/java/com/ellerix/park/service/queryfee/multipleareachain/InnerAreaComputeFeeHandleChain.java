/*
 * Computes the inner-area parking fee for a multi-area order as one link of a fee-query chain,
 * then always passes the shared MultipleAreaFeeParamHolder to the inner-area discount link. It
 * picks a billing config, shifts the billing start to the last payment time when the car paid
 * before leaving the inner area, and drops free time if the plate left within the last 24 hours
 * under a once-only free-time rule. Fees come from chargeFee, either in one call or summed over
 * per-segment parameters, and the result is written back into the holder for later links.
 */
package com.ellerix.park.service.queryfee.multipleareachain;

import com.ellerix.basics.dao.charge.ParkChargeconfigDao;
import com.ellerix.basics.domain.dto.ChargeConfigDTO;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.park.service.queryfee.BaseFeeParamHolder;
import com.ellerix.park.service.park.impl.ParkServiceImpl;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.AssertTools;
import com.ellerix.order.dao.OrderInfoDao;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.queryfee.MultipleAreaFeeParamHolder;
import com.ellerix.park.service.queryfee.MultipleAreaQueryFeeChainAbstract;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description : 内场计算处理
 */
@Service
@Slf4j
public class InnerAreaComputeFeeHandleChain  extends MultipleAreaQueryFeeChainAbstract {

    @Autowired
    private OrderInfoDao orderInfoDao;
    @Autowired
    private ParkServiceImpl parkService;
    @Autowired
    private ParkChargeconfigDao parkChargeconfigDao;
    @Autowired
    private ChargeService chargeService;
    /**
     * Set once by constructor injection; every path through queryFee ends by delegating here.
     */
    private MultipleAreaQueryFeeChainAbstract nextChain;

    @Autowired
    public InnerAreaComputeFeeHandleChain(InnerAreaDiscountFeeHandleChain nextChain) {
        this.nextChain = nextChain;
    }


    @Override
    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        // When the holder flags the inner area to be skipped, no fee is computed and the holder
        // goes on unchanged.
        if (feeParamHolder.isInnerContinue()){
            return nextChain.queryFee(feeParamHolder);
        }
        QueryOrderFeeResponse queryOrderFeeResponse = queryFeeObject(feeParamHolder);
        feeParamHolder.setInnerQueryOrderFeeResponse(queryOrderFeeResponse);
        return nextChain.queryFee(feeParamHolder);
    }

    /**
     * Builds no response of its own: the computed fee is stored with setInnerThisFee, and the
     * holder's existing inner response is returned.
     */
    public QueryOrderFeeResponse queryFeeObject(MultipleAreaFeeParamHolder feeParamHolder){
        OrderInfo orderInfo = feeParamHolder.getOrderInfo();
        ParkConfig parkConfig  = feeParamHolder.getParkConfig();
        Park park = feeParamHolder.getPark();
        Long innerParkTime = feeParamHolder.getInnerParkTime();
        Integer freeTimeAfterPay = parkConfig.getIsfreeAfterpay(15);
        Long parkId = park.getId();
        OrderSonInfo innerOrderSonInfo = feeParamHolder.getInnerOrderSonInfo();
        Long regionId = innerOrderSonInfo.getRegionId();
        Long startTime = feeParamHolder.getInnerStartTime();
        Long endTime = feeParamHolder.getInnerEndTime();
        Integer billId = feeParamHolder.getInnerVipBillId();
        // 尝试获取月租计费规则，作为基础计费规则
        Integer monthBillId = !CollectionUtils.isEmpty(feeParamHolder.getInnerBillIdList()) &&
                !feeParamHolder.getInnerBillIdList().stream().anyMatch(Objects::isNull) ?
                feeParamHolder.getInnerBillIdList().stream().filter(Objects::nonNull)
                        .findFirst().orElse(null) : null;
        // Priority is the VIP bill id, then the month bill id, then the region/plate-colour
        // default looked up below.
        billId = billId != null ? billId : monthBillId;
        ParkChargeconfig parkChargeconfig;
        if(billId == null){
            // 获取关联的计费规则
            parkChargeconfig = chargeService.getParkChargeConfigByPlateColor2(regionId, orderInfo);
            if(Objects.isNull(parkChargeconfig)){
                log.warn("[查费-计算模块] 车场未配置默认的计费规则，parkId：{}", parkId);
                throw new ResponseBodyException("3001", "未配置默认计费规则");
            }
            billId = parkChargeconfig.getId();
        } else {
            parkChargeconfig = parkChargeconfigDao.selectByPrimaryKey(billId);
            AssertTools.notNull(parkChargeconfig, "3001", "vip计费规则数据不完整");
        }
        // Cached under billId so the segment loop can fetch it again through getParkChargeConfig.
        feeParamHolder.putParkChargeConfig(billId, parkChargeconfig);
        feeParamHolder.setInnerParkChargeconfig(parkChargeconfig);
        ChargeConfigDTO chargeConfigDTO = parkService.getChargeByBillId(parkChargeconfig, orderInfo.getCarType());
        // 免费时长（秒）
        int freeTime = chargeConfigDTO.getFreeTime() * 60;
        OrderSumFeeDto feeDto = feeParamHolder.getOrderSumFeeDto();
        // 是否支付
        // 标识小场已经支付，支付的时机是离开内场时间大于支付时间
        boolean isInnerPaid = feeDto != null && feeDto.getLastPayTime() < innerOrderSonInfo.getExitTime();
        Integer overtimeBillType = parkConfig.getOvertimeBillType();
        // 支付后的超时时间
        long timeoutTime = 0L;
        if (isInnerPaid) {
            Long lastPayTime = feeDto.getLastPayTime();
            // Example: endTime 10000, lastPayTime 9000 gives timeoutTime 1000, and startTime
            // becomes 9000, which is always lastPayTime.
            timeoutTime = endTime - lastPayTime;
            // 新的开始计费时间
            startTime = endTime - timeoutTime;
            log.info("[小场计费] 小场预缴费后，超时时长为：{}，新的计费开始时间为：{}", timeoutTime, startTime);
        }
        Integer isFreetimeOnce = chargeConfigDTO.getIsFreetimeOnce();
        boolean isUseFreetime = true;
        // The once-only free-time check applies only when free time is positive and the config
        // flag equals 1.
        if(freeTime > 0 && Integer.valueOf(1).equals(isFreetimeOnce)){
            Calendar c = Calendar.getInstance();
            Date nowDate = new Date();
            c.setTime(nowDate);
            // Lenient Calendar rolls back one day, so btime is the current time minus 24 hours; it
            // is divided by 1000 below to match second-based times.
            c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY)-24);
            Date btime = c.getTime();
            Integer count = orderInfoDao.countRecentExitByEnterTime(parkId, orderInfo.getPlateNum(), btime.getTime() / 1000, endTime);
            // Any matching exit in that window removes free time for both the threshold check and
            // chargeFee.
            if (count > 0) {
                log.info("[查费-计算模块] 最近24小时有入过场, 不能使用免费时长, plateNum[{}]", orderInfo.getPlateNum());
                freeTime = 0;
                isUseFreetime = false;
            }
        }

        // Written back so later links see the shifted start when a prepayment exists.
        feeParamHolder.setInnerStartTime(startTime);

        boolean isPaid = feeDto != null;
        // 是否预缴
        float totalPrice = isPaid ? feeDto.getTotalPrice() : 0;
        float thisFee = 0;
        /*
            重复计费处理
            - 首次计费：停车时长大于免费时长，timeoutTime = 0
            - 二次计费：timeoutTime > 0
         */
        // 需要计费
        boolean firstPay = innerParkTime > freeTime && timeoutTime == 0;
        // 超时后重新计费
        boolean secondPay = timeoutTime > 0 && timeoutTime > freeTimeAfterPay * 60;
        if(firstPay || secondPay) {
            List<BaseFeeParamHolder.ExtraComputeFeePara> computeFeeParaList = feeParamHolder.getExtraComputeFeeParaList();
            // 内场计费时长
            int countFeeParkTime = endTime.intValue() - startTime.intValue();
            // 增加判断，应计费时间不得超过车到内场时间
            if(feeParamHolder.getInnerParkTime() != null){
                // Caps billed seconds at the inner parking time, e.g. 5000 against 3600 bills
                // 3600.
                countFeeParkTime = Math.min(countFeeParkTime, feeParamHolder.getInnerParkTime().intValue());
            }
            // Segments are resolved only for non-month-car fees when none were supplied; month-car
            // fees with no supplied list fall to the single call.
            if(!feeParamHolder.isMonthCarFee() && CollectionUtils.isEmpty(computeFeeParaList)){
                // 分时段计费
                computeFeeParaList = this.resolveHolsFeeParams(feeParamHolder.getInnerOrderSonInfo(), startTime, startTime.intValue() + countFeeParkTime);
            }
            if(CollectionUtils.isEmpty(computeFeeParaList)){
                log.info("[小场计费] 车牌号[{}], 实际计费时长[{}]", orderInfo.getPlateNum(), countFeeParkTime);
                // 内场未增加峰谷平规则的默认走入场时的月租逻辑 来计算费用
                thisFee = chargeFee(feeParamHolder, parkId, billId, startTime.intValue(), startTime.intValue() + countFeeParkTime,
                        0,isPaid, orderInfo.getCarType(), feeParamHolder.isInnerCsMonthCarFee(),
                        feeParamHolder.getInnerCsFeeType(), feeParamHolder.getInnerCsStartTime(),
                        feeParamHolder.getInnerCsEndTime(), feeParamHolder.getInnerCsSwitchTime(), isUseFreetime,
                        parkChargeconfig, 2);
            } else{
                boolean currentIsUseFreetime = isUseFreetime;
                // 如果请求的计费列表大于1，则表示该订单有峰谷平计费规则，否则只计算一条数据的值
                for (BaseFeeParamHolder.ExtraComputeFeePara touComputeFeePara : computeFeeParaList) {
                    // A segment without its own bill id is billed under the one chosen above.
                    Integer thisBillId = touComputeFeePara.getBillId() == null ? billId : touComputeFeePara.getBillId();
                    // Each segment fee is summed into thisFee.
                    thisFee += chargeFee(feeParamHolder, parkId, thisBillId,
                            touComputeFeePara.getStartTime().intValue(),
                            touComputeFeePara.getEndTime().intValue(), 0,isPaid, orderInfo.getCarType(),
                            touComputeFeePara.isCsMonthCarFee(), touComputeFeePara.getCsFeeType(),
                            touComputeFeePara.getCsStartTime(), touComputeFeePara.getCsEndTime(),
                            touComputeFeePara.getCsSwitchTime(), currentIsUseFreetime,
                            feeParamHolder.getParkChargeConfig(thisBillId), 2);
                    // 免费时长只抵扣一次
                    currentIsUseFreetime = false;
                }
            }
            log.info("[内场查费-计算模块] 车牌号[{}], 应收金额[{}]", orderInfo.getPlateNum(), thisFee);

            // Overtime bill type 2 bills the full span again, so the amount already computed is
            // subtracted: 12.0 with 8.0 prepaid leaves 4.0.
            if(isPaid && overtimeBillType == 2){
                // 超时重新计费，减去已算费金额
                thisFee -= totalPrice;
                log.info("[内场查费-计算模块] 超时缴费车牌号[{}], 减去已算费金额后应缴[{}]", orderInfo.getPlateNum(), thisFee);
            }
            feeParamHolder.setInnerThisFee(thisFee);
        } else {
            // No fee is set when neither condition holds, so thisFee on the holder stays as
            // before.
            log.info("内场未计费, 停车时长[{}], 免费时长[{}], 缴费后超时时长[{}]", innerParkTime, freeTime, timeoutTime);
        }
        return feeParamHolder.getInnerQueryOrderFeeResponse();
    }


}
