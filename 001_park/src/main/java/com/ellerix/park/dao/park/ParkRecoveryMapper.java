package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkRecovery;

import org.apache.ibatis.annotations.Mapper;

/**
 * 停车场网络恢复（黑名单下发记录）
 */
@Mapper
public interface ParkRecoveryMapper extends SuperMapper<ParkRecovery> {
}
