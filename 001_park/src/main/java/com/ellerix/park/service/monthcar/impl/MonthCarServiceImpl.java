package com.ellerix.park.service.monthcar.impl;

import com.ellerix.cloudcenter.domain.response.MonthAbDto;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import com.ellerix.park.service.monthcar.MonthCarServiceBase;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 月卡判断: 有效月卡、过期宽限期内的月卡、多位多车
 */
@Service
public class MonthCarServiceImpl extends MonthCarServiceBase {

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
