/*
 * Spring service that serves ParkDiscountUserchargeService with the CRUD calls inherited from
 * BaseServiceImpl. It adds a single-record query keyed on the parkId column.
 */
package com.ellerix.park.service.discount.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.order.dao.ParkDiscountUserchargeMapper;
import com.ellerix.park.service.discount.ParkDiscountUserchargeService;

import org.springframework.stereotype.Service;

@Service
public class ParkDiscountUserchargeServiceImpl extends BaseServiceImpl<ParkDiscountUserchargeMapper, ParkDiscountUsercharge> implements ParkDiscountUserchargeService {

    @Override
    public ParkDiscountUsercharge getParkDiscountUserchargeById(Long id) {
        return getById(id);
    }

    @Override
    public Boolean addParkDiscountUsercharge(ParkDiscountUsercharge entity) {
        return save(entity);
    }

    @Override
    public Boolean modifyParkDiscountUsercharge(ParkDiscountUsercharge entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeParkDiscountUserchargeById(Long id) {
        return removeById(id);
    }

    @Override
    public ParkDiscountUsercharge getParkDiscountUserchargeByParkId(Long parkId) {
        // The raw "limit 1" is added to the SQL, so at most one record is read even if the table
        // holds several for that park. Nothing is ordered, so the pick among duplicates is not
        // fixed.
        return this.getOne(Wrappers.lambdaQuery(ParkDiscountUsercharge.class)
                .eq(ParkDiscountUsercharge::getParkId,parkId)
                .last("limit 1"));
    }
}
