package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the fee service's month info entity. */
@Data
@TableName("month_info")
public class MonthInfo implements Serializable {
    private Integer deleteStatus;
    private Integer cardStatus;
    @TableId(type = IdType.AUTO)
    private Long id;
    private Date startTime;
    private Date endTime;
    private String joinParkId;
    private Long moreMonthId;
    private Integer moreMonthType;
    private Integer plotCount;
    private BigDecimal payMoney;
    private Long productId;
    private Long parkId;
    private String operAccount;
    private Date updateTime;
    private String cardProperty;
    private String cardOwner;
    private String phone;
    private Integer count;
    private Date createTime;
}
