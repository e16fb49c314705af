package com.ellerix.basics.dao.park;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's park configuration mapper. */
@Mapper
public interface ParkConfigDao extends SuperMapper<ParkConfig> {

    ParkConfig selectByParkId(@Param("parkId") Long parkId);
}
