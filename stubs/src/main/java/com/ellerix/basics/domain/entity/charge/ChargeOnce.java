package com.ellerix.basics.domain.entity.charge;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the basics service's per-visit charge entity. */
@Data
@TableName("charge_once")
public class ChargeOnce implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String billtypecode;
    private Integer isnaturaldayfee;
    /** 1 工作日/白天 2 非工作日/夜间 */
    private Integer dayornightfeemark;
    private Integer isopenoncecharge;
    private Float oncechargefee;
    private BigDecimal oncechargefeeBig;
    private Integer isopenother2;
    private String timeFrame;
    private Float timeFrameOncefee;
    private BigDecimal timeFrameOncefeeBig;
    private Float otherTimeframeOncefee;
    private BigDecimal otherTimeframeOncefeeBig;
    private Integer isattachoption;
    private Integer overTime;
    private Float addOvernightFee;
    private BigDecimal addOvernightFeeBig;
}
