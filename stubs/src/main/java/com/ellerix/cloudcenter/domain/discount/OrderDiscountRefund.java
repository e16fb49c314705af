package com.ellerix.cloudcenter.domain.discount;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's refunded merchant coupon record.
 */
@Data
@TableName("ice_order_discount_refund")
public class OrderDiscountRefund implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String discountNo;
}
