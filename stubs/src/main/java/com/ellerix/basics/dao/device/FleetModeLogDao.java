package com.ellerix.basics.dao.device;

import com.ellerix.basics.domain.entity.device.FleetModeLog;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in for the basics service's mapper of the lanes' fleet-mode log.
 */
@Mapper
public interface FleetModeLogDao extends SuperMapper<FleetModeLog> {
}
