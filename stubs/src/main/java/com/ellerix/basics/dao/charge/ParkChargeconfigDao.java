package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's park charge plan mapper. */
@Mapper
public interface ParkChargeconfigDao extends SuperMapper<ParkChargeconfig> {

    List<ParkChargeconfig> selectByParkId(@Param("parkId") Long parkId);

    ParkChargeconfig selectByParkIdAndBillCode(@Param("parkId") Long parkId, @Param("billCode") String billCode);

    ParkChargeconfig selectByParkIdAndBillCodeWithoutDelFlag(@Param("parkId") Long parkId, @Param("billCode") String billCode);

    ParkChargeconfig selectByPrimaryKey(@Param("id") Integer id);
}
