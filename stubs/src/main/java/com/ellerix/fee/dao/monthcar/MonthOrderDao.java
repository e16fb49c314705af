package com.ellerix.fee.dao.monthcar;

import com.ellerix.cloudcenter.domain.response.MonthOrderDto;
import com.ellerix.cloudcenter.domain.response.OrderDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.entity.monthcar.MonthOrder;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the platform's month card order mapper. */
@Mapper
public interface MonthOrderDao extends SuperMapper<MonthOrder> {

    MonthOrder load(@Param("id") long id);

    MonthOrder selectByMonthRecordId(@Param("monthRecordId") Long monthRecordId);

    List<OrderDto> selectMpOrderByPlateNum(@Param("mpUserId") Integer mpUserId, @Param("plateNum") String plateNum,
            @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    MonthOrderDto getMonthOrderDetail(@Param("id") Long id);
}
