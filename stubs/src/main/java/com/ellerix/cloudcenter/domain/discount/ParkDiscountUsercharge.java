package com.ellerix.cloudcenter.domain.discount;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's per-park coupon usage rules (1 = yes, 2 = no).
 */
@Data
@TableName("ice_park_discount_usercharge")
public class ParkDiscountUsercharge implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Integer plateGetCoupons;

    private Integer supportStackeUsage;

    private Integer thirdpartyStackeUsage;

    private Integer userMultipleTimes;

    private String sametypeTogetherUser;
}
