package com.ellerix.fee.dao.merchant;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.merchant.DiscountDay;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Stand-in for the platform's merchant discount day mapper. */
@Mapper
public interface DiscountDayDao extends SuperMapper<DiscountDay> {

    DiscountDay selectLastByPlateNum(@Param("plateNum") String plateNum, @Param("parkId") Long parkId);
}
