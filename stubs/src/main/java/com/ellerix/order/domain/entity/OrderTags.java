package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the order service's tag attached to an order. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("order_tags")
public class OrderTags implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String orderNum;
    private Long parkId;
    private Long regionId;
    private Integer tagId;
    private String remark;

    /** Tag ids of orders: 1 倒车回场, 2 欠费车辆, 3 套牌车. */
    public enum TagIdEnum {
        BACK_IN_PARK(1),
        NOT_PAY_CAR(2),
        SHAM_PLATE(3);

        private final int type;

        TagIdEnum(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
