package com.ellerix.basics.dao.park;

import com.ellerix.basics.domain.entity.RegionChargeconfig;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's region charge plan binding mapper. */
@Mapper
public interface RegionChargeconfigDao extends SuperMapper<RegionChargeconfig> {

    List<RegionChargeconfig> selectByParkId(@Param("parkId") Long parkId);

    RegionChargeconfig getRegionChargeconfig(@Param("parkId") Long parkId, @Param("regionId") Long regionId,
            @Param("licensePlateType") Integer licensePlateType);
}
