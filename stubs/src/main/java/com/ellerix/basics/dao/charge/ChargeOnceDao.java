package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's per-visit charge mapper. */
@Mapper
public interface ChargeOnceDao extends SuperMapper<ChargeOnce> {

    List<ChargeOnce> selectByCode(@Param("billtypecode") String billtypecode);
}
