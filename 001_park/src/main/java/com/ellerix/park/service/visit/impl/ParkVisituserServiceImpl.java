/*
 * Implements the visitor service by passing each call to the inherited base service; only the
 * user-id lookup builds its own query.
 */
package com.ellerix.park.service.visit.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.visit.ParkVisituserMapper;
import com.ellerix.park.domain.entity.ParkVisituser;
import com.ellerix.park.service.visit.ParkVisituserService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 访客申请表 服务实现类
 * </p>
 *
 */
@Service
public class ParkVisituserServiceImpl extends BaseServiceImpl<ParkVisituserMapper, ParkVisituser> implements ParkVisituserService {

    @Override
    public ParkVisituser getParkVisituserById(Long id) {
        return getById(id);
    }

    @Override
    public Boolean addParkVisituser(ParkVisituser entity) {
        return save(entity);
    }

    @Override
    public Boolean modifyParkVisituser(ParkVisituser entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeParkVisituserById(Long id) {
        return removeById(id);
    }

    @Override
    public ParkVisituser getParkVisituserByUserId(Integer userId) {
        // Builds a ParkVisituser with only userId set and passes it to selectLimitOne as the
        // example to match, so one row is returned for that user id.
        return selectLimitOne(ParkVisituser.builder().userId(userId).build());
    }

}
