package com.ellerix.order.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.dto.OrderRefundDTO;
import com.ellerix.order.domain.entity.OrderRefund;
import com.ellerix.park.domain.request.RefundParam;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;

/** Stand-in for the order service's order refund DAO. */
@Mapper
public interface OrderRefundDao extends SuperMapper<OrderRefund> {

    Page<OrderRefundDTO> getOrderRefundList(@Param("page") Page<OrderRefundDTO> page, @Param("param") RefundParam param);

    BigDecimal sumRefundPrice(RefundParam param);
}
