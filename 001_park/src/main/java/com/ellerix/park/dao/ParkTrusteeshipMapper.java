/*
 * Mapper for ParkTrusteeship entities; @Mapper marks it for scanning and it adds nothing beyond
 * SuperMapper.
 */
package com.ellerix.park.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.ParkTrusteeship;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ParkTrusteeshipMapper extends SuperMapper<ParkTrusteeship> {
}
