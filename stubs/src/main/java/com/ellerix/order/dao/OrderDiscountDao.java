package com.ellerix.order.dao;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderDiscount;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the order service's order coupon DAO. */
@Mapper
public interface OrderDiscountDao extends SuperMapper<OrderDiscount> {

    default List<OrderDiscount> selectList(OrderDiscount example) {
        return selectList(Wrappers.query(example));
    }

    List<OrderDiscount> selectByOrderNum(@Param("orderNum") String orderNum, @Param("status") Integer status);
}
