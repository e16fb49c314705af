package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.ChargeDaynight;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's day/night charge rule mapper. */
@Mapper
public interface ChargeDaynightDao extends SuperMapper<ChargeDaynight> {

    ChargeDaynight selectByCode(@Param("billtypecode") String billtypecode);
}
