package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's month region entity. */
@Data
@TableName("month_region")
public class MonthRegion implements Serializable {
    private Long regionId;
    private Long fatherRelationId;
    private Long monthId;
    @TableId(type = IdType.AUTO)
    private Long id;
}
