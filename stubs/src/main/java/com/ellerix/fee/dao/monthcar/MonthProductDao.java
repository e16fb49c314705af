package com.ellerix.fee.dao.monthcar;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's month card product mapper. */
@Mapper
public interface MonthProductDao extends SuperMapper<MonthProduct> {

    List<MonthProduct> selectAllValidateByParkId(@Param("parkId") Long parkId);
}
