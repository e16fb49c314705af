package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's month order entity. */
@Data
@TableName("month_order")
public class MonthOrder implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long monthRecordId;
    private String tradeNo;
    private String outTradeNo;
    private String epayment;
    private Integer payMethod;
}
