package com.ellerix.basics.dao;

import com.ellerix.basics.domain.entity.NotWorkDay;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the platform's holiday calendar mapper. */
@Mapper
public interface NotWorkDayDao extends SuperMapper<NotWorkDay> {
}
