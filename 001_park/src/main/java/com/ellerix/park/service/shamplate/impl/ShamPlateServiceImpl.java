/*
 * Saves a sham-plate record through ShamPlateDao, then logs its park, plate, direction and channel
 * name.
 */
package com.ellerix.park.service.shamplate.impl;

import com.ellerix.order.service.ShamPlateService;
import com.ellerix.park.dao.ShamPlateDao;
import com.ellerix.park.domain.entity.ShamPlate;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 套牌（虚假车牌）记录，存于ice_sham_plate
 */
@Service
public class ShamPlateServiceImpl implements ShamPlateService {

    private static final Logger log = LoggerFactory.getLogger(ShamPlateServiceImpl.class);

    @Autowired
    private ShamPlateDao shamPlateDao;

    @Override
    public void addShamPlate(ShamPlate shamPlate) {
        // A createTime set by the caller is kept; only a null one is replaced with the current
        // time, and this happens before the insert.
        if (shamPlate.getCreateTime() == null) {
            shamPlate.setCreateTime(new Date());
        }
        shamPlateDao.insert(shamPlate);
        log.info("[套牌记录] parkId[{}], 车牌[{}], 进出场[{}], 通道[{}]", shamPlate.getParkId(), shamPlate.getPlateNum(),
                shamPlate.getExType(), shamPlate.getChannelName());
    }
}
