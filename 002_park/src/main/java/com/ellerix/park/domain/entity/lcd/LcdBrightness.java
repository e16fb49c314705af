/*
 * Maps one row of the ice_lcd_brightness table to a MyBatis-Plus entity that holds a brightness
 * value with a start and end time point stored as strings.
 */
package com.ellerix.park.domain.entity.lcd;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all six fields.
 */
@Data
@TableName("`ice_lcd_brightness`")
public class LcdBrightness implements Serializable {

    /**
     * Column names are backtick-quoted, so the SQL quotes them as identifiers.
     */
    @TableId("`id`")
    protected Long id;

    @TableField("`lcd_id`")
    protected Long lcdId;

    /** 开始时间点 */
    @TableField("`start_time_point`")
    protected String startTimePoint;

    /** 结束时间点 */
    @TableField("`end_time_point`")
    protected String endTimePoint;

    /** 亮度值 */
    @TableField("`brightness_val`")
    protected Integer brightnessVal;

    @TableField("`sort`")
    protected Integer sort;

}
