package com.ellerix.order.dao;

import com.ellerix.cloudcenter.domain.order.OrderVO;
import com.ellerix.cloudcenter.domain.order.update.OrderInfoUpdate;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderInfo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/** Stand-in for the order service's parking order DAO. */
@Mapper
public interface OrderInfoDao extends SuperMapper<OrderInfo> {

    default List<OrderInfo> selectList(OrderInfo example) {
        return selectList(Wrappers.query(example));
    }

    OrderInfo selectByOrderNum(String orderNum);

    OrderInfo selectLimitOneOrderByEnterDesc(OrderInfo orderInfo);

    OrderInfo selectLimitOneNotOrderByEnterDesc(@Param("orderInfo") OrderInfo orderInfo, @Param("orderNum") String orderNum);

    OrderInfo selectLimitOneByIdDesc(OrderInfo orderInfo);

    List<OrderInfo> selectListOrderByEnterDesc(OrderInfo orderInfo);

    int insertWithPlateNum2(OrderInfo orderInfo);

    int updateByOrderNum(OrderInfo orderInfo);

    int updateStatus(OrderInfoUpdate orderInfoUpdate);

    int updateHistoryTable(@Param("tableName") String tableName, @Param("orderInfo") OrderInfo orderInfo);

    int countInParkMonthCardByPlateNums(@Param("parkId") Long parkId, @Param("plateNums") List<String> plateNums);

    int countInMoreParkMonthCardByPlateNums(@Param("parkIds") List<Long> parkIds, @Param("plateNums") List<String> plateNums);

    List<OrderInfo> selectListByPlates(@Param("orderInfo") OrderInfo orderInfo, @Param("plates") List<String> plates);

    List<OrderInfo> selectListByPlates(@Param("orderInfo") OrderInfo orderInfo, @Param("parkIds") List<Long> parkIds, @Param("plates") List<String> plates);

    List<OrderInfo> selectMadeOrders(@Param("parkId") String parkId, @Param("timeString") String timeString);

    String selectMadeNum(String orderNum);

    int countEnterRecords(@Param("parkId") String parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("types") List<Integer> types, @Param("reliability") Integer reliability);

    List<OrderInfo> selectEnterRecords(@Param("parkId") String parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("types") List<Integer> types, @Param("reliability") Integer reliability, @Param("tagIds") List<Integer> tagIds, @Param("channelCodes") List<String> channelCodes);

    int countExitRecords(@Param("parkId") String parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("types") List<Integer> types, @Param("enterStartTime") Long enterStartTime, @Param("enterEndTime") Long enterEndTime, @Param("tagIds") List<Integer> tagIds);

    List<OrderInfo> selectExitRecords(@Param("parkId") String parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("types") List<Integer> types, @Param("enterStartTime") Long enterStartTime, @Param("enterEndTime") Long enterEndTime, @Param("noplateFee") Integer noplateFee, @Param("orderNum") String orderNum, @Param("tagIds") List<Integer> tagIds, @Param("freeFlag") Integer freeFlag, @Param("channelCodes") List<String> channelCodes, @Param("plateNums") List<String> plateNums);

    List<OrderInfo> countParkingTime(@Param("parkIds") String parkIds, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<OrderInfo> selectListByParam(@Param("parkId") Long parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber);

    OrderInfo selectWithHistoryByOrderNum(@Param("tables") List<String> tables, @Param("orderNum") String orderNum);

    List<OrderInfo> selectWithHistoryByOrderNumList(@Param("tables") List<String> tables, @Param("orderNums") List<String> orderNums);

    OrderInfo selectByLocalOrderNumWithHistory(@Param("parkId") Long parkId, @Param("tables") List<String> tables, @Param("localOrderNum") String localOrderNum);

    OrderInfo fuzzyInParkPlate(@Param("parkId") Long parkId, @Param("plates") List<String> plates);

    OrderInfo fuzzyInParkPlate2(@Param("parkId") Long parkId, @Param("plateNumPart") String plateNumPart);

    OrderInfo fuzzyOutParkPlate(@Param("parkId") Long parkId, @Param("plateNumPart") String plateNumPart);

    OrderInfo fuzzyByPlateNums(@Param("parkId") Long parkId, @Param("plateNums") List<String> plateNums);

    OrderInfo fuzzyOrderByPlate(@Param("parkId") Long parkId, @Param("plateNum") String plateNum, @Param("serviceStatus") Integer serviceStatus);

    Integer selectChargeLiveCount(Long parkId);

    Integer selectOilLiveCount(Long parkId);

    Integer countEnterCar(Long parkId);

    Integer findTheMaxIdByDate(@Param("parkId") Long parkId, @Param("startTime") String startTime, @Param("endTime") String endTime);

    Integer selectSurplusCount(@Param("parkId") Long parkId, @Param("createTime") String createTime);

    List<OrderVO> selectSurplusList(@Param("parkId") Long parkId, @Param("createTime") String createTime);

    long enterInparkCount(FlowRequest flowRequest);

    List<OrderInfo> selectExitOrderBy(@Param("parkId") Long parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<String> selectLivePlateNum(@Param("parkId") Long parkId, @Param("limitNum") Integer limitNum);

    int countExitRecordsFromStartTime(@Param("parkId") Long parkId, @Param("startTime") Long startTime, @Param("plateNums") List<String> plateNums);

    int countMultipleAreaExitRecordsFromStartTime(@Param("parkId") Long parkId, @Param("plateNums") List<String> plateNums, @Param("regionId") Long regionId, @Param("startTime") Long startTime);

    Integer countRecentExitByEnterTime(@Param("parkId") Long parkId, @Param("plateNum") String plateNum, @Param("startTime") Long startTime, @Param("endTime") Long endTime);
}
