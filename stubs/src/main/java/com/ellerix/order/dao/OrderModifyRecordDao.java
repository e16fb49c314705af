package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderModifyRecord;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's order modification record DAO. */
@Mapper
public interface OrderModifyRecordDao extends SuperMapper<OrderModifyRecord> {

    OrderModifyRecord selectOneById(Long id);
}
