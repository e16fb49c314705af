package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderAuthInfo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the order service's pre-authorised payment DAO. */
@Mapper
public interface OrderAuthDao extends SuperMapper<OrderAuthInfo> {

    OrderAuthInfo selectByOrderNum(@Param("orderNum") String orderNum, @Param("authStatus") Integer authStatus);
}
