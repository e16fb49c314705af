/*
 * Mapper for subscribed cars: a filtered DTO list, a single-car lookup by park, recharge month and
 * plate, and a batch insert.
 */
package com.ellerix.park.dao.family;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.family.FamilyCarDto;
import com.ellerix.park.domain.entity.family.FamilyCar;
import com.ellerix.park.domain.request.family.FamilyCarParam;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 订阅车辆表 Mapper 接口
 * </p>
 */
@Mapper
public interface FamilyCarDao extends SuperMapper<FamilyCar> {

    List<FamilyCarDto> getFamilyCarList(FamilyCarParam param);
    /**
     * Declared to return a single FamilyCar, so MyBatis fails if the query yields more than one
     * row for the given park, recharge month and plate.
     */
    FamilyCar getFamilyCarListByParkIdAndPlateNum(@Param("parkId") Long parkId,@Param("rechargeMonth") String rechargeMonth,
                                                 @Param("plateNum") String plateNum);
    int insertBatch(List<FamilyCar> familyCars);
}
