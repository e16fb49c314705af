/*
 * Maps one row of the ice_park_guide table through MyBatis-Plus, binding every field to a
 * backquoted column name so each identifier is quoted as written. Lombok supplies accessors,
 * equals/hashCode over all fields and toString, and the protected fields let subclasses reach the
 * columns directly.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * 车场使用指南
 */
@Setter
@Getter
@EqualsAndHashCode
@ToString
@TableName("`ice_park_guide`")
public class ParkGuide implements Serializable {

    // 主键
    @TableId("`id`")
    protected Long id;

    // 车场ID
    @TableField("`park_id`")
    protected Long parkId;


    /**
     * All six step columns are boxed Integer, so an unset step stays null instead of defaulting to
     * zero.
     */
    @TableField("`step`")
    protected Integer step;

    @TableField("`step2`")
    protected Integer step2;

    @TableField("`step3`")
    protected Integer step3;

    @TableField("`step4`")
    protected Integer step4;

    @TableField("`step5`")
    protected Integer step5;

    @TableField("`step6`")
    protected Integer step6;

    // 创建时间
    @TableField("`create_time`")
    protected Date createTime;

    // 添加人
    @TableField("`adder`")
    protected String adder;

    // 更新时间
    @TableField("`update_time`")
    protected Date updateTime;

    // 更新人
    @TableField("`update_user`")
    protected String updateUser;
}
