package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderTags;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the order service's order tag DAO. */
@Mapper
public interface OrderTagsDao extends SuperMapper<OrderTags> {

    OrderTags selectByOrderNum(@Param("orderNum") String orderNum, @Param("tagId") Integer tagId, @Param("regionId") Long regionId);
}
