package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.Charge24charge;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's 24-hour charge rule mapper. */
@Mapper
public interface Charge24chargeDao extends SuperMapper<Charge24charge> {

    Charge24charge selectByCode(@Param("billtypecode") String billtypecode);
}
