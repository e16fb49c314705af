package com.ellerix.fee.dao.vip;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's VIP card mapper; the project only runs its fuzzy plate match. */
@Mapper
public interface VipInfoDao {

    String fuzzyValidatePlate(@Param("parkId") Long parkId, @Param("partOfPlateList") List<String> partOfPlateList);
}
