/*
 * Maps ice_park_trusteeship_record rows carrying a BigDecimal payment amount.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 车场托管变更记录
 */
@Data
@TableName("ice_park_trusteeship_record")
public class ParkTrusteeshipRecord implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * BigDecimal.equals also compares scale, so 5.0 and 5.00 are not equal; use compareTo to
     * compare amounts.
     */
    private BigDecimal payAmount;
}
