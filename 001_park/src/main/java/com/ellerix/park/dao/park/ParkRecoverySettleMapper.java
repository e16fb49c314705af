package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkRecoverySettle;

import org.apache.ibatis.annotations.Mapper;

/**
 * 停车场网络恢复（停车场出入场记录）
 */
@Mapper
public interface ParkRecoverySettleMapper extends SuperMapper<ParkRecoverySettle> {
}
