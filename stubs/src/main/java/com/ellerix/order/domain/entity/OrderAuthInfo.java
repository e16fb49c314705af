package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the order service's pre-authorised payment of an order. */
@Data
@TableName("order_auth_info")
public class OrderAuthInfo implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String orderNum;
    private Integer authStatus;
    private String upPrice;
}
