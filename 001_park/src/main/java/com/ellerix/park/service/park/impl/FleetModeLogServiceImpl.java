package com.ellerix.park.service.park.impl;

import com.ellerix.basics.dao.device.FleetModeLogDao;
import com.ellerix.basics.domain.entity.device.FleetModeLog;
import com.ellerix.cloudcenter.api.park.FleetModeLogService;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;

import org.springframework.stereotype.Service;

/**
 * 通道车队模式记录
 */
@Service
public class FleetModeLogServiceImpl extends BaseServiceImpl<FleetModeLogDao, FleetModeLog> implements FleetModeLogService {

    @Override
    public void addFleetModeLog(FleetModeLog fleetModeLog) {
        save(fleetModeLog);
    }

    @Override
    public void modifyFleetModeLog(FleetModeLog fleetModeLog) {
        updateById(fleetModeLog);
    }
}
