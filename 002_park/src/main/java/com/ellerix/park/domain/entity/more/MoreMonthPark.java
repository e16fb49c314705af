/*
 * Maps ice_more_month_park rows, each pairing a moreMonthId with a parkId.
 */
package com.ellerix.park.domain.entity.more;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 车主续期车场
 */
@Data
@TableName("ice_more_month_park")
public class MoreMonthPark implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * The same Long type as MoreMonthInfo's generated key.
     */
    private Long moreMonthId;

    private Long parkId;
}
