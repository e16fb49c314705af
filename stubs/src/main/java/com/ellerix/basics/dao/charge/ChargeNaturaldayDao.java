package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's natural-day charge rule mapper. */
@Mapper
public interface ChargeNaturaldayDao extends SuperMapper<ChargeNaturalday> {

    ChargeNaturalday selectByCode(@Param("billtypecode") String billtypecode);
}
