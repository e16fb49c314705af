/*
 * Maps ice_park_recovery_settle rows linking a generated key to a park.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 欠费追缴结算记录
 */
@Data
@TableName("ice_park_recovery_settle")
public class ParkRecoverySettle implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;
}
