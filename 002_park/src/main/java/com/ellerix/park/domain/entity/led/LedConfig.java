/*
 * A MyBatis-Plus entity mapped to the ice_led_config table, holding one LED display and voice
 * configuration per park and channel. Lombok's @Data generates the accessors, equals and hashCode.
 * Two helper methods render the quiet-hours times as HH:mm text.
 */
package com.ellerix.park.domain.entity.led;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 基于行车道的 LED 配置
 *
 */
@Data
@TableName("`ice_led_config`")
public class LedConfig implements Serializable {

    /**
     * The primary key. Column names are wrapped in backticks, the MySQL identifier quote.
     */
    @TableId("`id`")
    protected Long id;

    @TableField("`park_id`")
    protected Long parkId;

    @TableField("`channel_id`")
    protected Long channelId;

    @TableField("`style`")
    protected Integer style;

    @TableField("`led_line_num`")
    protected Integer ledLineNum;

    @TableField("`led_remain_days_mc`")
    protected Integer ledRemainDaysMc;

    /**
     * Set to 0 on a new instance instead of null, unlike most fields here.
     */
    @TableField("`led_expire_days_mc`")
    protected Integer ledExpireDaysMc = 0;

    @TableField("`led_expire_days_month`")
    protected Integer ledExpireDaysMonth;

    @TableField("`led_black_car`")
    protected Integer ledBlackCar;

    @TableField("`led_restore_default_time`")
    protected Integer ledRestoreDefaultTime;

    /**
     * Set to 0 on a new instance, like ledExpireDaysMc.
     */
    @TableField("`led_qrcode_rule`")
    protected Integer ledQrcodeRule = 0;

    @TableField("`led_qrcode_url`")
    protected String ledQrcodeUrl;

    @TableField("`volume_value`")
    protected Integer volumeValue;

    @TableField("`quiet_hours_switch`")
    protected Integer quietHoursSwitch;

    /**
     * The quiet-hours start and end are stored as LocalTime and formatted by the helpers below.
     */
    @TableField("`quiet_start_time`")
    protected LocalTime quietStartTime;

    @TableField("`quiet_end_time`")
    protected LocalTime quietEndTime;

    @TableField("`quiet_volume_value`")
    protected Integer quietVolumeValue;

    @TableField("`limit_type`")
    protected Integer limitType;

    @TableField("`limit_drive_num1`")
    protected String limitDriveNum1;

    @TableField("`limit_drive_num2`")
    protected String limitDriveNum2;

    @TableField("`limit_drive_num3`")
    protected String limitDriveNum3;

    @TableField("`limit_drive_num4`")
    protected String limitDriveNum4;

    @TableField("`limit_drive_num5`")
    protected String limitDriveNum5;

    @TableField("`update_time`")
    protected Date updateTime;

    @TableField("`update_user`")
    protected String updateUser;

    @TableField("`region_free_space`")
    protected Long regionFreeSpace;

    /**
     * A shared formatter, which is immutable and thread-safe. It uses 24-hour time and drops
     * seconds, so 22:30:15 becomes "22:30".
     */
    public static final DateTimeFormatter QUIET_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Returns null when no start time is set, so callers never hit a NullPointerException from
     * format.
     */
    public String formatQuietStartTime(){
        return this.quietStartTime == null ? null : quietStartTime.format(QUIET_TIME_FORMATTER);
    }

    /**
     * Handles null in the same way as formatQuietStartTime.
     */
    public String formatQuietEndTime(){
        return this.quietEndTime == null ? null : this.quietEndTime.format(QUIET_TIME_FORMATTER);
    }
}
