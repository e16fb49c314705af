package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's month product to region binding entity. */
@Data
@TableName("month_product_region")
public class MonthProductRegion implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long productId;
    private Integer regionId;
}
