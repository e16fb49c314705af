package com.ellerix.fee.dao.monthcar;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.monthcar.MonthProductRegion;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the platform's month product to region binding mapper. */
@Mapper
public interface MonthProductRegionDao extends SuperMapper<MonthProductRegion> {
}
