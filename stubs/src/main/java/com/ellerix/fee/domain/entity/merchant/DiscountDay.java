package com.ellerix.fee.domain.entity.merchant;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the fee service's discount day entity. */
@Data
@TableName("discount_day")
public class DiscountDay implements Serializable {
    private Date startTime;
    private Date endTime;
    private String discountNo;
}
