package com.ellerix.order.dao;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderSonInfo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the order service's sub-order DAO. */
@Mapper
public interface OrderSonInfoDao extends SuperMapper<OrderSonInfo> {

    default List<OrderSonInfo> selectList(OrderSonInfo example) {
        return selectList(Wrappers.query(example));
    }

    int insertWithPlateNum2(OrderSonInfo orderSonInfo);

    OrderSonInfo selectOneByEntity(OrderSonInfo orderSonInfo);

    OrderSonInfo selectOrderSonInpark(@Param("plateNum") String plateNum, @Param("parkId") Long parkId);

    OrderSonInfo fuzzyInParkPlate(@Param("parkId") Long parkId, @Param("plateNumPart") String plateNumPart);

    List<OrderSonInfo> selectListByPlates(@Param("orderSonInfo") OrderSonInfo orderSonInfo, @Param("plates") List<String> plates);

    List<String> selectInParkMonthCardByPlateNums(@Param("parkId") Long parkId, @Param("plateNums") List<String> plateNums, @Param("regionId") Long regionId);

    int countExitRecordsFromStartTime(@Param("parkId") Long parkId, @Param("plateNums") List<String> plateNums, @Param("regionId") Long regionId, @Param("startTime") Long startTime);

    int updateByOrderNumAndRegionId(OrderSonInfo orderSonInfo);

    int setException(@Param("orderNum") String orderNum, @Param("exitTime") Long exitTime, @Param("oddStatus") Integer oddStatus);

    int setInPark(Long id);
}
