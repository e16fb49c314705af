package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.ReenterRecord;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's repeated-entry record DAO. */
@Mapper
public interface ReenterRecordDao extends SuperMapper<ReenterRecord> {
}
