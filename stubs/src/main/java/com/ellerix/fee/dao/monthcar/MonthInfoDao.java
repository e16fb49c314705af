package com.ellerix.fee.dao.monthcar;

import com.ellerix.cloudcenter.domain.response.MonthCardDto;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.fee.domain.batchrenew.dto.CountCardStatusDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthPlateNumRegionsDto;
import com.ellerix.fee.domain.batchrenew.dto.MonthRenewDetailDto;
import com.ellerix.fee.domain.batchrenew.vo.CheckedMonthIdVo;
import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/** Stand-in for the platform's month card mapper. */
@Mapper
public interface MonthInfoDao extends SuperMapper<MonthInfo> {

    MonthInfo selectMonthByPlateNumAndParkId(@Param("parkId") Long parkId, @Param("plateNum") String plateNum);

    MonthInfo load(@Param("id") long id);

    int update(MonthInfo monthInfo);

    MonthInfo selectByPlateNum(@Param("parkId") Long parkId, @Param("plateNum") String plateNum, @Param("status") Integer status);

    List<Map<String, Object>> selectMonthIds(CheckedMonthIdVo checkedMonthIdVo);

    List<MonthRenewDetailDto> selectByParkIdAndIds(@Param("parkId") Long parkId, @Param("monthIds") List<Long> monthIds);

    CountCardStatusDto countCardStatus(@Param("parkId") Long parkId, @Param("monthIds") List<Long> monthIds);

    List<MonthPlateNumRegionsDto> selectPlateNumsAndRegionsByParkIdAndIds(@Param("parkId") Long parkId, @Param("ids") List<Long> ids);

    List<MonthCardDto> selectMonthCardsByParkId(@Param("parkId") Long parkId);

    List<String> selectPlateNums(@Param("cardId") Long cardId);

    List<String> selectSpaces(@Param("id") Long id);

    List<MonthInfo> selectByParkIdAndOwner(@Param("parkId") Long parkId, @Param("cardOwner") String cardOwner);

    String fuzzyValidatePlate(@Param("parkId") Long parkId, @Param("partOfPlateList") List<String> partOfPlateList);
}
