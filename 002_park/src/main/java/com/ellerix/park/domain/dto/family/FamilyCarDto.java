/*
 * Extends the family-car entity with text columns for a spreadsheet, and equals and hashCode
 * include the inherited fields.
 */
package com.ellerix.park.domain.dto.family;

import com.alibaba.excel.annotation.ExcelProperty;
import com.ellerix.park.domain.entity.family.FamilyCar;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FamilyCarDto extends FamilyCar {

    /**
     * EasyExcel places columns by index, not by field order, so the park name is column 0,
     * validity is 5, the durations are 6 to 8 and status is 9.
     */
    @ExcelProperty(value = {"车场名称"},index = 0)
    private String parkName;
    @ExcelProperty(value = {"有效期"},index = 5)
    private String agingStr;
    @ExcelProperty(value = {"状态"},index = 9)
    private String statusStr;
    @ExcelProperty(value = {"充值时长（小时）"},index = 6)
    private String rechargeDurationStr;
    @ExcelProperty(value = {"已用时长（小时）"},index = 7)
    private String elapsedDurationStr;
    @ExcelProperty(value = {"剩余时长"},index = 8)
    private String remainingDurationStr;

}
