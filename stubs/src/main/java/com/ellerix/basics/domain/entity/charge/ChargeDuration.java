package com.ellerix.basics.domain.entity.charge;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the basics service's duration (stepped) charge entity. */
@Data
@TableName("charge_duration")
public class ChargeDuration implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String billtypecode;
    private Integer isnaturaldayfee;
    /** 1 工作日/白天 2 非工作日/夜间 */
    private Integer dayornightfeemark;
    private Integer startTimeModule;
    private Integer endTimeModule;
    private Integer feespantime;
    private Float feespanrate;
    private BigDecimal feespanrateBig;
    private Integer isOverTimeSet;
    private Integer overTime;
}
