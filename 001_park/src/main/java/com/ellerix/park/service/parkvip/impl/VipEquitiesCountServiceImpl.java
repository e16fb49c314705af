/*
 * Thin CRUD service for VIP benefit write-off entries. Each method hands its argument straight to
 * the inherited save, getById, updateById or removeById, with no checks or extra queries of its
 * own.
 */
package com.ellerix.park.service.parkvip.impl;

import com.ellerix.cloudcenter.domain.parkvip.VipEquitiesCount;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.VipEquitiesCountMapper;
import com.ellerix.park.service.parkvip.VipEquitiesCountService;

import org.springframework.stereotype.Service;

/**
 * VIP权益核销条目表
 *
 */
@Service
public class VipEquitiesCountServiceImpl extends BaseServiceImpl<VipEquitiesCountMapper, VipEquitiesCount> implements VipEquitiesCountService{

    @Override
    public VipEquitiesCount getVipEquitiesCountById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addVipEquitiesCount(VipEquitiesCount vipEquitiesCount) {
        return this.save(vipEquitiesCount);
    }

    @Override
    public Boolean modifyVipEquitiesCount(VipEquitiesCount vipEquitiesCount) {
        // Updates by the entity's primary key, so the id must be set on the argument.
        return this.updateById(vipEquitiesCount);
    }

    @Override
    public Boolean removeVipEquitiesCountById(Long id) {
        return this.removeById(id);
    }
}
