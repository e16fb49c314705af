package com.ellerix.fee.dao.monthcar;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.monthcar.MonthRecord;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's month card record mapper. */
@Mapper
public interface MonthRecordDao extends SuperMapper<MonthRecord> {

    List<MonthRecord> selectByMonthId(@Param("monthId") Long monthId);
}
