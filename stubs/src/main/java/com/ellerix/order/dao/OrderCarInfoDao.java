package com.ellerix.order.dao;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderCarInfo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the order service's order car details DAO. */
@Mapper
public interface OrderCarInfoDao extends SuperMapper<OrderCarInfo> {

    OrderCarInfo selectByOrderNum(String orderNum);

    OrderCarInfo selectWithHistoryByOrderNum(@Param("tables") List<String> tables, @Param("orderNum") String orderNum);

    int updateHistoryById(@Param("table") String table, @Param("carInfo") OrderCarInfo carInfo);
}
