/*
 * Holds the result of checking a car's month card against its parking span: the MonthTypeEnum
 * case, the card settings, and both the current and the expired card with their products.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.fee.domain.entity.monthcar.MonthInfo;
import com.ellerix.fee.domain.entity.monthcar.MonthProduct;

import lombok.Data;

/**
 * 月卡判断结果
 */
@Data
public class MonthTypeDto {
    private MonthTypeEnum monthTypeEnum;
    /** 1 全天月卡, 其他为分时段月卡 */
    private Integer cardType;
    /** 1 工作日和非工作日分开计费 */
    private Integer diffWorkday;
    /** 1 非工作日免费, 2 非工作日收费 */
    private Integer notWorkdayCharge;
    private MonthInfo currMonthInfo;
    private MonthProduct currMonthProduct;
    private MonthInfo timedOutMonthInfo;
    private MonthProduct timedOutMonthProduct;
    /** 绑定车牌数大于车位数 */
    private boolean abCard;
    /** 1 A车, 2 B车 */
    private int abCarType;
}
