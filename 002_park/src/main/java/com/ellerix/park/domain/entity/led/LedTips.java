/*
 * Maps an ice_led_tips row through MyBatis-Plus, with Lombok's @Data generating accessors, equals,
 * hashCode and toString. Each row is keyed by id and carries a park and channel id, one text
 * column per situation split by an enter or exit prefix, and update time and user columns.
 */
package com.ellerix.park.domain.entity.led;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * led屏提示语表
 */
@Data
@TableName("`ice_led_tips`")
public class LedTips implements Serializable {

    @TableId(value = "`id`")
    protected Long id;

    @TableField(value = "`park_id`")
    protected Long parkId;

    @TableField(value = "`channel_id`")
    protected Long channelId;

    /**
     * Each String field from here on holds the display text for one situation, and each names its
     * column explicitly, so renaming a field does not change the column it maps to.
     */
    @TableField(value = "`enter_tmp_special`")
    protected String enterTmpSpecial;

    @TableField(value = "`enter_month_vip`")
    protected String enterMonthVip;

    @TableField(value = "`enter_not_allow_tmp_run`")
    protected String enterNotAllowTmpRun;

    @TableField(value = "`enter_multi_park_car`")
    protected String enterMultiParkCar;

    @TableField(value = "`enter_black_car`")
    protected String enterBlackCar;

    @TableField(value = "`enter_month_expire`")
    protected String enterMonthExpire;

    @TableField(value = "`enter_no_parking_space`")
    protected String enterNoParkingSpace;

    @TableField(value = "`enter_not_allow_nocar_run`")
    protected String enterNotAllowNocarRun;

    @TableField(value = "`exit_pay`")
    protected String exitPay;

    @TableField(value = "`exit_open_gate`")
    protected String exitOpenGate;

    @TableField(value = "`exit_no_enterinfo`")
    protected String exitNoEnterinfo;

    @TableField(value = "`exit_no_carplate`")
    protected String exitNoCarplate;

    @TableField(value = "`exit_not_allow_run`")
    protected String exitNotAllowRun;

    @TableField(value = "`update_time`")
    protected Date updateTime;

    @TableField(value = "`update_user`")
    protected String updateUser;

    /**
     * These columns sit after the audit fields, but order in the class does not affect mapping
     * because every field names its own column.
     */
    @TableField(value = "`enter_unpaid`")
    protected String enterUnpaid;

    @TableField(value = "`exit_unpaid`")
    protected String exitUnpaid;

    @TableField(value = "`enter_sham_plate`")
    protected String enterShamPlate;

    @TableField(value = "`exit_sham_plate`")
    protected String exitShamPlate;
}
