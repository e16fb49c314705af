package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/** Stand-in for the order service's car details of a sub-order. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Accessors(chain = true)
@TableName("order_son_car_info")
public class OrderSonCarInfo extends OrderCarInfo {
    private Long orderSonId;
}
