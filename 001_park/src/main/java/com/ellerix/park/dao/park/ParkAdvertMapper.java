package com.ellerix.park.dao.park;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.park.ParkAdvert;

import org.apache.ibatis.annotations.Mapper;

/**
 * 停车场广告
 */
@Mapper
public interface ParkAdvertMapper extends SuperMapper<ParkAdvert> {
}
