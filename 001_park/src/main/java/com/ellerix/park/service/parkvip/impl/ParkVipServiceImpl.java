/*
 * Reads and writes the enterprise VIP record tied to a car park. Lookups by park id query this
 * table directly. Lookups by park code first resolve the code to a park through the remote
 * ParkService, then reuse the park-id lookup.
 */
package com.ellerix.park.service.parkvip.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.parkvip.ParkVip;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.ParkVipMapper;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.parkvip.ParkVipService;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企业VIP信息表
 *
 */
@Service
public class ParkVipServiceImpl extends BaseServiceImpl<ParkVipMapper, ParkVip> implements ParkVipService{

    @Autowired
    private ParkService parkService;

    @Override
    public ParkVip getParkVipById(Long id) {
        return this.getById(id);
    }

    @Override
    public ParkVip getParkVipByParkId(Serializable id) {
        // Takes the first matching row. If several VIP rows share a park id, the database decides
        // which one comes back.
        return this.getOne(Wrappers.<ParkVip>lambdaQuery().eq(ParkVip::getParkId,id).last("limit 1"));
    }

    @Override
    public ParkVip getParkVipByParkCode(String code) {
        // Resolves the code through the remote park service, and getData() is read straight off
        // its response.
        Park dto = parkService.findByParkCode(code).getData();
        if (dto == null) {
            // An unknown park code yields null, the same result as a known park that has no VIP
            // record.
            return null;
        }
        return getParkVipByParkId(dto.getId());
    }

    @Override
    public Boolean addParkVip(ParkVip parkVip) {
        return this.save(parkVip);
    }

    @Override
    public Boolean modifyParkVip(ParkVip parkVip) {
        return this.updateById(parkVip);
    }

    @Override
    public Boolean removeParkVipById(Long id) {
        return this.removeById(id);
    }
}
