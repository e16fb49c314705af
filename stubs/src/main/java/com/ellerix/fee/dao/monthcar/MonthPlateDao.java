package com.ellerix.fee.dao.monthcar;

import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.monthcar.MonthPlate;
import com.ellerix.fee.domain.entity.monthcar.MonthSpace;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's month card plate mapper. */
@Mapper
public interface MonthPlateDao extends SuperMapper<MonthPlate> {

    List<MonthPlate> selectAllByMonthId(@Param("monthId") Long monthId);

    List<String> selectByMonthId(@Param("monthId") Long monthId);

    int insertSpace(MonthSpace monthSpace);

    List<MonthPlate> selectByParkIdAndOwner(@Param("parkId") Long parkId, @Param("cardOwner") String cardOwner);

    List<MonthPlate> selectByMonthIds(@Param("monthIds") List<Long> monthIds);
}
