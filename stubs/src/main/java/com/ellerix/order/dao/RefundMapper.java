package com.ellerix.order.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ellerix.cloudcenter.domain.refund.RefundQueryDTO;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.Refund;
import com.ellerix.park.domain.vo.RefundPageVo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the order service's refund record mapper. */
@Mapper
public interface RefundMapper extends SuperMapper<Refund> {

    List<RefundPageVo> getPage(@Param("page") Page<RefundPageVo> page, @Param("queryDTO") RefundQueryDTO queryDTO, @Param("parkIds") List<Long> parkIds);

    BigDecimal sumTotalRefundAmount(@Param("parkIds") List<Long> parkIds, @Param("queryDTO") RefundQueryDTO queryDTO);
}
