/*
 * Maps ice_family_car rows and also serves as an EasyExcel row. Only the plate, name, phone and
 * recharge-month fields have @ExcelProperty positions, and the three duration fields are in
 * seconds.
 */
package com.ellerix.park.domain.entity.family;

import com.alibaba.excel.annotation.ExcelProperty;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 亲情车（订阅车辆），时长均以秒计
 */
@Data
@TableName("ice_family_car")
public class FamilyCar implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    /**
     * index fixes the column by position, so these four fields use columns 1 to 4 and no field
     * here claims column 0.
     */
    @ExcelProperty(value = {"车牌号"}, index = 1)
    private String plateNum;

    @ExcelProperty(value = {"车主姓名"}, index = 2)
    private String name;

    @ExcelProperty(value = {"联系电话"}, index = 3)
    private String phone;

    private String address;

    @ExcelProperty(value = {"当前充值周期"}, index = 4)
    private String rechargeMonth;

    private Date beginTime;

    private Date endTime;

    /**
     * Seconds: a 24-hour recharge given in hours in FamilyCarParam is 24 × 3600 = 86400 here.
     * Integer tops out near 68 years of seconds.
     */
    private Integer rechargeDuration;

    private Integer elapsedDuration;

    private Integer remainingDuration;

    private Integer processStatus;

    private Integer status;
}
