/*
 * Maps ice_more_month_plate with a generated key as its only declared column.
 */
package com.ellerix.park.domain.entity.more;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 车主续期车牌
 */
@Data
@TableName("ice_more_month_plate")
public class MoreMonthPlate implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;
}
