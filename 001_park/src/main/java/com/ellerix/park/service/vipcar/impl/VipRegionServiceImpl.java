/*
 * Returns the VipRegion row for a VIP type id and region id directly from VipRegionDao, with no
 * response wrapper.
 */
package com.ellerix.park.service.vipcar.impl;

import com.ellerix.cloudcenter.api.month.VipRegionService;
import com.ellerix.fee.dao.vip.VipRegionDao;
import com.ellerix.fee.domain.entity.vip.VipRegion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * VIP类型在区域下使用的计费规则(vip_region, vip_info)
 */
@Service
public class VipRegionServiceImpl implements VipRegionService {

    @Autowired
    private VipRegionDao vipRegionDao;

    @Override
    public VipRegion getOneByVipTypeIdAndRegionId(Long vipTypeId, Long regionId) {
        // A null from the DAO goes back to the caller unchanged.
        return vipRegionDao.selectOneByVipTypeIdAndRegionId(vipTypeId, regionId);
    }
}
