/*
 * Persists VIP purchase records and finds one by its trade number. Apart from that lookup, every
 * method forwards to the inherited base service.
 */
package com.ellerix.park.service.parkvip.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.domain.parkvip.VipBuyerRecord;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.parkvip.VipBuyerRecordMapper;
import com.ellerix.park.service.parkvip.VipBuyerRecordService;

import org.springframework.stereotype.Service;

/**
 * vip购买得记录表
 *
 */
@Service
public class VipBuyerRecordServiceImpl extends BaseServiceImpl<VipBuyerRecordMapper, VipBuyerRecord> implements VipBuyerRecordService{

    @Override
    public VipBuyerRecord getVipBuyerRecordById(Long id) {
        return this.getById(id);
    }

    @Override
    public Boolean addVipBuyerRecord(VipBuyerRecord vipBuyerRecord) {
        return this.save(vipBuyerRecord);
    }

    @Override
    public Boolean modifyVipBuyerRecord(VipBuyerRecord vipBuyerRecord) {
        return this.updateById(vipBuyerRecord);
    }

    @Override
    public Boolean removeVipBuyerRecordById(Long id) {
        return this.removeById(id);
    }

    @Override
    public VipBuyerRecord getByTradeNo(String tradeNo) {
        // Filters on an exact tradeNo and caps the result at one row. A missing trade number gives
        // null, and duplicate trade numbers give whichever row the database returns first rather
        // than an error.
        return this.getOne(Wrappers.<VipBuyerRecord>lambdaQuery()
                .eq(VipBuyerRecord::getTradeNo, tradeNo)
                .last("limit 1"));
    }
}
