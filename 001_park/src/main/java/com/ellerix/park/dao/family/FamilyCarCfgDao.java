/*
 * Mapper for car configuration rows, adding a query that takes a FamilyCarCfgParam filter object
 * and returns FamilyCarCfgDto rows rather than entities.
 */
package com.ellerix.park.dao.family;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.dto.family.FamilyCarCfgDto;
import com.ellerix.park.domain.entity.family.FamilyCarCfg;
import com.ellerix.park.domain.request.family.FamilyCarCfgParam;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 车辆配置信息表: 1、家庭车信息表 2、自主续费车信息表 2 Mapper 接口
 * </p>
 */
@Mapper
public interface FamilyCarCfgDao extends SuperMapper<FamilyCarCfg> {

    List<FamilyCarCfgDto> getFamilyCarCfgList(FamilyCarCfgParam param);
}
