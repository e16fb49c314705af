package com.ellerix.fee.dao.vip;

import com.ellerix.fee.domain.entity.vip.VipRegion;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's VIP region mapper: the bill a VIP type's cards use in a region. */
@Mapper
public interface VipRegionDao {

    VipRegion selectOneByVipTypeIdAndRegionId(@Param("vipTypeId") Long vipTypeId, @Param("regionId") Long regionId);
}
