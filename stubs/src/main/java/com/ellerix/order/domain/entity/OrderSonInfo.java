package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/** Stand-in for the order service's per-region sub-order entity: an order of one region of the park. */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Accessors(chain = true)
@TableName(value = "order_son_info",
        excludeProperty = {"carDesc", "refundPrice", "enterChannelId", "exitChannelId", "tradeNo", "createTime"})
public class OrderSonInfo extends OrderInfo {
    private Integer regionType;
    private Integer status;
    private Integer noneExitFlag;
    private Long orderSonId;
}
