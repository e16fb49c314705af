package com.ellerix.order.dao;

import com.ellerix.cloudcenter.domain.discount.ParkDiscountUsercharge;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import org.apache.ibatis.annotations.Mapper;

/** Stand-in for the order service's park user-charge discount mapper. */
@Mapper
public interface ParkDiscountUserchargeMapper extends SuperMapper<ParkDiscountUsercharge> {
}
