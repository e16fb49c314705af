package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's duration charge mapper. */
@Mapper
public interface ChargeDyrationDao extends SuperMapper<ChargeDuration> {

    List<ChargeDuration> selectByCode(@Param("billtypecode") String billtypecode);
}
