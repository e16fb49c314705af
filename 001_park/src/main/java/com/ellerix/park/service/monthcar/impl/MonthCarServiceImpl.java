package com.ellerix.park.service.monthcar.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.service.monthcar.MonthCarServiceBase;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 月卡判断: 有效月卡、过期宽限期内的月卡、多位多车
 */
@Service
public class MonthCarServiceImpl extends MonthCarServiceBase {
    private static final Logger log = LoggerFactory.getLogger(MonthCarServiceImpl.class);

    /**
     * 车牌在车场内指定状态的月卡; 指定区域时, 月卡区域须含全车场(0)或该区域
     */
    public MonthInfo findMonthInfo(Long parkId, String plateNum, Long regionId, Integer cardStatus) {
        MonthInfo monthInfo = monthInfoDao.selectByPlateNum(parkId, plateNum, cardStatus);
        if (monthInfo == null || regionId == null) {
            return monthInfo;
        }
        List<MonthRegion> monthRegions = monthRegionDao.selectByMonthId(monthInfo.getId());
        if (CollectionUtils.isEmpty(monthRegions) || monthRegions.stream()
                .anyMatch(mr -> NumberUtils.toPrimitive(mr.getRegionId()) == 0 || regionId.equals(mr.getRegionId()))) {
            return monthInfo;
        }
        return null;
    }

    public Boolean judgeMonthCar(Long parkId, String plateNum) {
        return judgeMonthCar(parkId, plateNum, null);
    }

    public Boolean judgeMonthCar(Long parkId, String plateNum, Long regionId) {
        return findJudgeMonthInfo(parkId, plateNum, regionId) != null;
    }

    /**
     * 无月卡时返回null
     */
    public MonthAbDto abMonthCar(Long parkId, String plateNum, Long regionId) {
        MonthInfo monthInfo = findJudgeMonthInfo(parkId, plateNum, regionId);
        if (monthInfo == null) {
            return null;
        }
        return abCar(parkId, plateNum, monthInfo.getId(), NumberUtils.toPrimitive(monthInfo.getPlotCount()), regionId);
    }

    /**
     * A month car left the park at a master channel: as at any exit, the same card's newest
     * temporary car in the park may take over its space.
     */
    public void masterAreaExitAbMonthDeal(Long parkId, String plateNum, Long exitTime, Long regionId) {
        exitAbMonthDeal(parkId, plateNum, exitTime);
    }

    /**
     * A month car left an inner region: the same card's newest temporary sub-order in that region
     * becomes a month car, within the switch time; past it only when the park switches late cars,
     * from the exit time on.
     */
    public void innerAreaExitAbMonthDeal(Long parkId, String plateNum, Long exitTime, Long regionId) {
        MonthInfo monthInfo = getMonthInfo(parkId, plateNum);
        if (monthInfo == null) {
            return;
        }
        List<String> plateNumList = monthPlateDao.selectByMonthId(monthInfo.getId());
        if (!isAbCarMonth(NumberUtils.toPrimitive(monthInfo.getPlotCount()), plateNumList)) {
            return;
        }
        plateNumList.remove(plateNum);
        List<OrderSonInfo> orderSonInfos = getInParkOrderSonInfos(parkId, plateNumList, regionId);
        if (CollectionUtils.isEmpty(orderSonInfos)) {
            return;
        }
        OrderSonInfo recentOne = orderSonInfos.get(0);
        ParkConfig parkConfig = parkService.getParkConfig(parkId).getData();
        OrderSonInfo update = new OrderSonInfo();
        update.setOrderNum(recentOne.getOrderNum());
        update.setRegionId(regionId);
        update.setType(PlateTypeEnum.月卡车.getType());
        if (exitTime - recentOne.getEnterTime() > NumberUtils.toPrimitive(parkConfig.getSwitchTm()) * 60L) {
            if (!Integer.valueOf(1).equals(parkConfig.getSwitchType())) {
                return;
            }
            update.setSwitchTime(exitTime);
        }
        orderSonInfoDao.updateByOrderNumAndRegionId(update);
        log.info("[场中场多位多车离场处理] 区域[{}]车辆[{}]离场，同卡车辆[{}]变为月卡车", regionId, plateNum, recentOne.getPlateNum());
    }

    private MonthInfo findJudgeMonthInfo(Long parkId, String plateNum, Long regionId) {
        MonthInfo monthInfo = findMonthInfo(parkId, plateNum, regionId, VALID_CARD);
        if (monthInfo != null) {
            return monthInfo;
        }
        monthInfo = findMonthInfo(parkId, plateNum, regionId, TIMEOUT_CARD);
        if (monthInfo != null && byExpireMonth(parkId, monthInfo)) {
            return monthInfo;
        }
        return null;
    }
}
