/*
 * Data access for reconciliation detail rows: removing repeats for a park and report date, insert,
 * update, and a bill list for a park over a time range.
 */
package com.ellerix.park.dao;

import com.ellerix.cloudcenter.domain.vo.common.ReconciliationVo;
import com.ellerix.park.domain.entity.ReconciliationInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ReconciliationInfoDao {

    void delRepeat(@Param("parkId")Long parkId, @Param("reportDate")String reportDate);

    void insert(ReconciliationInfo reconciliationInfo);

    void update(ReconciliationInfo reconciliationInfo);

    /**
     * startTime and endTime are Long values here, unlike the string reportDate taken by delRepeat.
     */
    List<ReconciliationVo> findBillList(@Param("parkId")Long parkId, @Param("startTime")Long startTime,@Param("endTime") Long endTime);
}
