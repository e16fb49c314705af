package com.ellerix.basics.domain.entity.charge;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the basics service's natural-day charge rule entity. */
@Data
@TableName("charge_naturalday")
public class ChargeNaturalday implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String billtypecode;
    private String billtypename;
    private Integer billmethod;
    private Integer noworkBillmethod;
    private Integer isspecialdaycharge;
    private Integer freetime;
    private Integer isFreetimeOnce;
    private Integer daynightmaxfeeusing;
    private Float daynightmaxfee;
    private BigDecimal daynightmaxfeeBig;
    private Integer maxFeeType;
    private Integer countType;
    private Integer isSmallbigcarSet;
    private Integer status;
}
