/*
 * Carries the month-card fee decision into fee calculation: either the card makes the car free, or
 * it gives the corrected billing span, the split-period month-card settings and the bill ids to
 * charge with.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.fee.domain.entity.monthcar.MonthInfo;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 月卡计费参数: 月卡免费, 或修正后的计费时段与分时段月卡参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MonthFeeDto {
    /** 月卡车无需缴费 */
    private boolean isMonthRet;
    private Long newStartTime;
    private Long newEndTime;
    private int csFeeType;
    private boolean isCsMonthCarFee;
    private String csStartTime;
    private String csEndTime;
    private Long csSwitchTime;
    /** 月卡计费规则id, null 表示临时车计费规则 */
    private Set<Integer> billIdList;
    private MonthInfo monthInfo;
}
