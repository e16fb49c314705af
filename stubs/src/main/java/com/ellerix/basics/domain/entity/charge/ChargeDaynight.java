package com.ellerix.basics.domain.entity.charge;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the basics service's day/night charge rule entity. */
@Data
@TableName("charge_daynight")
public class ChargeDaynight implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String billtypecode;
    private String billtypename;
    private Integer billmethodday;
    private Integer billmethodnight;
    private Integer freetime;
    private Integer isFreetimeOnce;
    private Integer daynightmaxfeeusing;
    private Float daynightmaxfee;
    private BigDecimal daynightmaxfeeBig;
    private Integer maxFeeType;
    private Integer countType;
    private String daybegin;
    private String nightbegin;
    private Integer daymaxfeeusing;
    private Float daymaxfee;
    private BigDecimal daymaxfeeBig;
    private Integer nightmaxfeeusing;
    private Float nightmaxfee;
    private BigDecimal nightmaxfeeBig;
    private Integer isSmallbigcarSet;
    private Integer status;
}
