package com.ellerix.basics.dao.charge;

import com.ellerix.basics.domain.entity.charge.Charge24hourtimecharge;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's 24-hour-by-time charge rule mapper. */
@Mapper
public interface Charge24hourtimechargeDao extends SuperMapper<Charge24hourtimecharge> {

    Charge24hourtimecharge selectByCode(@Param("billtypecode") String billtypecode);
}
