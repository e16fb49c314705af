package com.ellerix.park.dao.vehicle;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.vehicle.VehiclePlate;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 车辆车牌关系 Mapper 接口
 */
@Mapper
public interface VehiclePlateDao extends SuperMapper<VehiclePlate> {

    /**
     * A plate of a VIP vehicle valid in the park, or null when the plate is not one.
     */
    VehiclePlate selectVip(@Param("parkId") Long parkId, @Param("plateNum") String plateNum);
}
