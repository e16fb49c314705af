/*
 * Plain CRUD service for VIP products. Each method delegates directly to the inherited base
 * service, with no queries, checks or side effects added here.
 */
package com.ellerix.park.service.parkvip.impl;

import com.ellerix.cloudcenter.domain.parkvip.Vip;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.VipMapper;
import com.ellerix.park.service.parkvip.VipService;

import org.springframework.stereotype.Service;

/**
 * VIP产品
 *
 */
@Service
public class VipServiceImpl extends BaseServiceImpl<VipMapper, Vip> implements VipService{

    @Override
    public Vip getVipById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addVip(Vip vip) {
        // Inserts the given product as a new row.
        return this.save(vip);
    }

    @Override
    public Boolean modifyVip(Vip vip) {
        return this.updateById(vip);
    }

    @Override
    public Boolean removeVipById(Long id) {
        return this.removeById(id);
    }
}
