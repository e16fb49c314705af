package com.ellerix.fee.domain.entity.vip;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's vip region entity. */
@Data
@TableName("vip_region")
public class VipRegion implements Serializable {
    private Long billId;
}
