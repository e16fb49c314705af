/*
 * Reads VIP data for a park through VipInfoDao and wraps each result in an ObjectResponse that
 * reports not-found for a null or empty result.
 */
package com.ellerix.park.service.vipcar.impl;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.cloudcenter.api.month.VipCarService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.fee.dao.vip.VipInfoDao;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * VIP cars of the park (vip_info, vip_plate, vip_region, vip_type): the VIP type a plate holds.
 */
@Service
public class VipCarServiceImpl implements VipCarService {

    @Autowired
    private VipInfoDao vipInfoDao;

    @Override
    public ObjectResponse<VipType> getValidVipCar(Long parkId, String plateNum, Long regionId) {
        // The two VIP-type lookups differ only in the flag passed to selectVipType: true here, and
        // false in getRecentVipCar.
        return ObjectResponse.returnNotFoundIfNull(vipInfoDao.selectVipType(parkId, plateNum, regionId, true));
    }

    @Override
    public ObjectResponse<VipType> getRecentVipCar(Long parkId, String plateNum, Long regionId) {
        return ObjectResponse.returnNotFoundIfNull(vipInfoDao.selectVipType(parkId, plateNum, regionId, false));
    }

    @Override
    public ObjectResponse<List<Long>> getRecordIdListByIds(List<Long> ids) {
        // An empty list from selectExistingIds becomes a not-found response rather than an empty
        // success.
        return ObjectResponse.returnNotFoundIfEmpty(vipInfoDao.selectExistingIds(ids));
    }
}
