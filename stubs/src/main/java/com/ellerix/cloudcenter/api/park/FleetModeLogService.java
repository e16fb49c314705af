package com.ellerix.cloudcenter.api.park;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.ellerix.basics.domain.entity.device.FleetModeLog;

/**
 * Stand-in for the remote interface of the fleet-mode log of lanes.
 */
public interface FleetModeLogService {
    FleetModeLog selectLimitOne(Wrapper<FleetModeLog> queryWrapper);

    void addFleetModeLog(FleetModeLog fleetModeLog);

    void modifyFleetModeLog(FleetModeLog fleetModeLog);
}
