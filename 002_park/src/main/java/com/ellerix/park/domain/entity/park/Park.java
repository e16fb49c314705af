package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ellerix.basics.domain.entity.park.BasePark;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A park as this service reads it: the base park row with its name, its nesting and its signing key.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("park")
public class Park extends BasePark {
    private String parkName;
    private Integer isInterior;
    private Integer nestType;
    /**
     * key is a reserved word in MySQL, so the column name is backtick-quoted in generated SQL.
     */
    @TableField("`key`")
    private String key;
    private Long institutionId;
}
