/*
 * Maps one spreadsheet row onto five text fields for a vehicle import, reading columns 0 to 4 by
 * index.
 */
package com.ellerix.park.domain.dto.family;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

/**
 * 车辆导入类
 */
@Data
public class FamilyCarImport {

    @ExcelProperty(value = {"车场名称"},index = 0)
    private String parkName;
    @ExcelProperty(value = {"车牌号"},index = 1)
    private String plateNum;
    @ExcelProperty(value = {"车主姓名"},index = 2)
    private String name;
    @ExcelProperty(value = {"联系电话"},index = 3)
    private String phone;
    /**
     * Every field here is a String, so the recharge period arrives as the raw text of its cell.
     */
    @ExcelProperty(value = {"当前充值周期"},index = 4)
    private String rechargeMonth;

}
