package com.ellerix.basics.domain.entity.charge;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/** Stand-in for the basics service's 24-hour charge rate slot entity. */
@Data
@TableName("charge_24charge_set")
public class Charge24chargeSet implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String billtypecode;
    private Integer feespantime;
    private Float feespanrate;
    private BigDecimal feespanrateBig;
}
