/*
 * Exposes get, add, modify and remove by id for vip plate records, each a single call passed to
 * the inherited base service, whose result is returned unchanged.
 */
package com.ellerix.park.service.vip.impl;

import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.fee.domain.entity.vip.VipPlate;
import com.ellerix.park.dao.vip.NewVipPlateMapper;
import com.ellerix.park.service.vip.NewVipPlateService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 月卡车辆表(VipPlate)表服务实现类
 * </p>
 *
 */
@Service
public class NewVipPlateServiceImpl extends BaseServiceImpl<NewVipPlateMapper, VipPlate> implements NewVipPlateService {

    /**
     * No method adds checks of its own, so null ids or entities reach the inherited call as given.
     */
    @Override
    public VipPlate getVipPlateById(Long id) {
        return getById(id);
    }

    @Override
    public Boolean addVipPlate(VipPlate entity) {
        return save(entity);
    }

    @Override
    public Boolean modifyVipPlate(VipPlate entity) {
        return updateById(entity);
    }

    @Override
    public Boolean removeVipPlateById(Long id) {
        return removeById(id);
    }
}
