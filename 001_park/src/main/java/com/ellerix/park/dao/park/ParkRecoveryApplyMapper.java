/*
 * MyBatis mapper for ParkRecoveryApply rows, offering only the operations inherited from
 * SuperMapper.
 */
package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkRecoveryApply;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ParkRecoveryApplyMapper extends SuperMapper<ParkRecoveryApply> {
}
