/*
 * Plain CRUD service for VIP benefit detail rows, forwarding each call to the inherited base
 * service methods.
 */
package com.ellerix.park.service.parkvip.impl;

import com.ellerix.cloudcenter.domain.parkvip.VipEquities;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.VipEquitiesMapper;
import com.ellerix.park.service.parkvip.VipEquitiesService;

import java.io.Serializable;

import org.springframework.stereotype.Service;

/**
 * VIP权益明细
 *
 */
@Service
public class VipEquitiesServiceImpl extends BaseServiceImpl<VipEquitiesMapper, VipEquities> implements VipEquitiesService{

    /**
     * Takes a Serializable id, unlike the Long used for removal, so any key type the base getById
     * accepts can be passed through.
     */
    @Override
    public VipEquities getVipEquitiesById(Serializable id) {
        return this.getById(id);
    }

    @Override
    public Boolean addVipEquities(VipEquities vipEquities) {
        return this.save(vipEquities);
    }

    @Override
    public Boolean modifyVipEquities(VipEquities vipEquities) {
        return this.updateById(vipEquities);
    }

    @Override
    public Boolean removeVipEquitiesById(Long id) {
        return this.removeById(id);
    }
}
