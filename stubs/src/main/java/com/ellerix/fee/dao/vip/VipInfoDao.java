package com.ellerix.fee.dao.vip;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.cloudcenter.domain.request.p2c.VipInfoRequest;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's VIP card mapper; the project only runs its fuzzy plate match. */
@Mapper
public interface VipInfoDao {

    String fuzzyValidatePlate(@Param("parkId") Long parkId, @Param("partOfPlateList") List<String> partOfPlateList);

    /** Type of the plate's newest VIP card in the park (in the region when given); only cards in force when valid. */
    VipType selectVipType(@Param("parkId") Long parkId, @Param("plateNum") String plateNum, @Param("regionId") Long regionId,
                          @Param("valid") boolean valid);

    List<Long> selectExistingIds(@Param("ids") List<Long> ids);

    /** The park's VIP cars in force (only the one VIP when vipId is given), one row per plate. */
    List<VipInfoRequest> selectParkVips(@Param("parkId") Long parkId, @Param("vipId") Long vipId);
}
