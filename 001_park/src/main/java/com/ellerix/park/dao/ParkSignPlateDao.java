/*
 * Data access for plate-sign orders: insert, update, and lookups by park code and plate or by
 * request id, each scoped to a platform type.
 */
package com.ellerix.park.dao;

import com.ellerix.park.domain.entity.park.ParkSignPlate;

import org.apache.ibatis.annotations.Param;

/**
 *	拍牌订单表 DAO
 */
public interface ParkSignPlateDao {
    int insert(ParkSignPlate parkSignPlate);

    ParkSignPlate selectByPalteNum(@Param("parkCode")String parkCode, @Param("plateNum")String plateNum, @Param("platformType") Integer platformType);

    ParkSignPlate selectByRequestId(@Param("requestId")String requestId, @Param("platformType") Integer platformType);

    int update(ParkSignPlate parkSignPlate);
}
