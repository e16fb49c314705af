package com.ellerix.fee.dao.monthcar;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.monthcar.MonthRegion;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's month card region mapper. */
@Mapper
public interface MonthRegionDao extends SuperMapper<MonthRegion> {

    List<MonthRegion> selectByMonthId(@Param("monthId") Long monthId);
}
