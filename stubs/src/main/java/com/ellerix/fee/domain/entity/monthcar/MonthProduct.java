package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the fee service's month product entity. */
@Data
@TableName("month_product")
public class MonthProduct implements Serializable {
    private Integer cardType;
    private Integer diffWorkday;
    @TableId(type = IdType.AUTO)
    private Long id;
    private String name;
    private BigDecimal price;
    private Integer supportRegion;
    private Long parkId;
    private Date startTime;
    private Date endTime;
    private Integer notWorkdayCharge;
}
