/*
 * MyBatis-Plus entity for one row of the ice_lcd_config table, holding LCD display, volume,
 * quiet-hours and plate-length settings tied to a park and channel id. Lombok @Data generates the
 * accessors, equals and hashCode. Column names are backtick-quoted so MySQL-style SQL treats them
 * as identifiers. The two format methods turn the stored LocalTime quiet-hour bounds into HH:mm
 * strings.
 */
package com.ellerix.park.domain.entity.lcd;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * LCD配置表
 * </p>
 */
@Data
@TableName("`ice_lcd_config`")
public class LcdConfig implements Serializable {

    @TableId("`id`")
    protected Long id;

    /**
     * parkId and channelId are plain Long columns with no mapped relation, so nothing here checks
     * that the referenced rows exist.
     */
    @TableField("`park_id`")
    protected Long parkId;

    @TableField("`channel_id`")
    protected Long channelId;

    /**
     * LCD线数
     */
    @TableField("`line_num`")
    protected Integer lineNum;

    /**
     * 临停固定文字,例如热烈欢迎光临，车位紧张，请有序停放
     */
    @TableField("`remain_days_mc`")
    protected Integer remainDaysMc;

    /**
     * 临停月租到期提醒，例如您的月租车还有15天即将到期，请及
     */
    @TableField("`expire_days_mc`")
    protected Integer expireDaysMc;

    /**
     * 固定车到期提醒，例如您的VIP车还有7天到期，请及时续期，祝出
     */
    @TableField("`expire_days_month`")
    protected Integer expireDaysMonth;

    /**
     * 黑名单提醒，例如违规车，禁止出场，请联系物业，逾期未处理
     */
    @TableField("`black_car`")
    protected Integer blackCar;

    /**
     * 临停入场文字模板，例如欢迎光临，免费模式(
     */
    @TableField("`entrance_free_layout`")
    protected Integer entranceFreeLayout;

    /**
     * 临停入场文字模板，例如第{}道口，欢迎光临，车位紧张，请有
     */
    @TableField("`enter_layout`")
    protected Integer enterLayout;

    /**
     * 临停出场文字模板，例如欢迎光临，免费模式(
     */
    @TableField("`exit_free_layout`")
    protected Integer exitFreeLayout;

    /**
     * 临停出场文字模板，例如第{}道口，车牌号:{},8时0分入场，
     */
    @TableField("`exit_layout`")
    protected Integer exitLayout;

    /**
     * 恢复默认时长
     */
    @TableField("`restore_default_time`")
    protected Integer restoreDefaultTime;

    /**
     * 音量值
     */
    @TableField("`volume_value`")
    protected Integer volumeValue;

    /**
     * 静音时段开关
     */
    @TableField("`quiet_hours_switch`")
    protected Integer quietHoursSwitch;

    /**
     * 开始时间
     */
    @TableField("`quiet_start_time`")
    protected LocalTime quietStartTime;

    /**
     * 结束时间
     */
    @TableField("`quiet_end_time`")
    protected LocalTime quietEndTime;

    /**
     * 静音音量值
     */
    @TableField("`quiet_volume_value`")
    protected Integer quietVolumeValue;

    /**
     * 车牌限制长度
     */
    @TableField("`limit_type`")
    protected Integer limitType;

    /**
     * 限制车长度1
     */
    @TableField("`limit_drive_num1`")
    protected String limitDriveNum1;

    /**
     * 限制车长度2
     */
    @TableField("`limit_drive_num2`")
    protected String limitDriveNum2;

    /**
     * 限制车长度3
     */
    @TableField("`limit_drive_num3`")
    protected String limitDriveNum3;

    /**
     * 限制车长度4
     */
    @TableField("`limit_drive_num4`")
    protected String limitDriveNum4;

    /**
     * 限制车长度5
     */
    @TableField("`limit_drive_num5`")
    protected String limitDriveNum5;

    /**
     * 修改时间
     */
    @TableField("`update_time`")
    protected Date updateTime;

    /**
     * 修改人
     */
    @TableField("`update_user`")
    protected String updateUser;

    /**
     * 区域空余车位
     */
    @TableField("`region_free_space`")
    protected Long regionFreeSpace;

    /**
     * exist = false keeps this list out of the SQL MyBatis-Plus generates, so a plain select
     * leaves it null until other code fills it. It still takes part in the Lombok equals and
     * hashCode and in serialization.
     */
    @TableField(exist = false)
    private List<LcdBrightness> lcdBrightnessList;

    /**
     * MyBatis-Plus skips static fields when mapping columns. The pattern is 24-hour with seconds
     * dropped, so 22:30:15 becomes "22:30". DateTimeFormatter is immutable, so one shared instance
     * serves every call.
     */
    public static final DateTimeFormatter QUIET_TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * Returns null when no start time is stored instead of throwing; 07:05 gives "07:05".
     */
    public String formatQuietStartTime() {
        return null == quietStartTime ? null : quietStartTime.format(QUIET_TIME_FORMATTER);
    }

    /**
     * The end time is formatted on its own and never compared with the start, so a window such as
     * 22:00 to 06:00 comes back unchanged.
     */
    public String formatQuietEndTime() {
        return null == quietEndTime ? null : quietEndTime.format(QUIET_TIME_FORMATTER);
    }
}
