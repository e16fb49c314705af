package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/** Stand-in for the order service's per-region sub-order entity: an order in one region of the park. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Accessors(chain = true)
@TableName("order_son_info")
public class OrderSonInfo extends OrderInfo {
    private Integer regionType;
    private Integer status;
    private Integer noneExitFlag;
    private Long orderSonId;
}
