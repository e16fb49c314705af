package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's 24-hour charge rate slot mapper. */
@Mapper
public interface Charge24chargeSetDao extends SuperMapper<Charge24chargeSet> {

    List<Charge24chargeSet> selectByCode(@Param("billtypecode") String billtypecode);
}
