/*
 * Mapper for ParkTrusteeshipRecord entities, registered through @Mapper, with no methods beyond
 * those inherited from SuperMapper.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.ParkTrusteeshipRecord;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ParkTrusteeshipRecordMapper extends SuperMapper<ParkTrusteeshipRecord> {
}
