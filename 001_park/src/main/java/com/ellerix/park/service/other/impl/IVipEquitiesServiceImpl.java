package com.ellerix.park.service.other.impl;

import com.ellerix.cloudcenter.api.parkvip.IVipEquitiesService;
import com.ellerix.cloudcenter.domain.parkvip.VipEquitiesCount;
import com.ellerix.park.dao.parkvip.VipEquitiesCountMapper;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Counts the use of a VIP park's equities: one write-off entry per use.
 */
@Slf4j
@Service
public class IVipEquitiesServiceImpl implements IVipEquitiesService {

    @Autowired
    private VipEquitiesCountMapper vipEquitiesCountMapper;

    @Override
    public void countEquities(String parkCode, String plateNum, Integer type) {
        VipEquitiesCount vipEquitiesCount = new VipEquitiesCount();
        vipEquitiesCount.setParkCode(parkCode);
        vipEquitiesCount.setPlateNum(plateNum);
        vipEquitiesCount.setType(type);
        vipEquitiesCount.setCreateTime(new Date());
        vipEquitiesCountMapper.insert(vipEquitiesCount);
        log.info("[VIP权益核销] parkCode[{}], plateNum[{}], type[{}]", parkCode, plateNum, type);
    }
}
