package com.ellerix.park.dao.visit;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.park.domain.entity.ParkVisituser;

import org.apache.ibatis.annotations.Mapper;

/**
 * 访客申请表 Mapper 接口
 */
@Mapper
public interface ParkVisituserMapper extends SuperMapper<ParkVisituser> {

}
