package com.ellerix.basics.dao.park;

import com.ellerix.basics.domain.entity.park.ParkRegion;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.Collection;

/** Stand-in for the platform's park region mapper. */
@Mapper
public interface ParkRegionDao extends SuperMapper<ParkRegion> {

    ParkRegion selectOutByParkid(@Param("parkId") Long parkId);

    ParkRegion getRegionByCode(@Param("parkId") Long parkId, @Param("regionCode") String regionCode);

    int addFreeSpaceByPark(@Param("regionId") Long regionId, @Param("num") Integer num);

    int updateFreeParkByIds(@Param("regionIds") Collection<Long> regionIds);
}
