/*
 * Maps one row of the ice_lcd_tips table through MyBatis-Plus, holding the LCD message texts for
 * one channel of one park. Each String field is the text for one entry or exit situation, such as
 * a blacklisted car, a full lot, an unpaid record or a cloned plate, and updateTime and updateUser
 * record the last edit. Lombok @Data generates the getters, setters, equals, hashCode and
 * toString, and Serializable allows standard Java serialization of instances.
 */
package com.ellerix.park.domain.entity.lcd;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("`ice_lcd_tips`")
public class LcdTips implements Serializable {
    /**
     * 自增id
     */
    @TableId("`id`")
    protected Long id;
    /**
     * 车场id
     */
    @TableField("`park_id`")
    protected Long parkId;
    /**
     * 通道id
     */
    @TableField("`channel_id`")
    protected Long channelId;
    /**
     * 进场临时特殊车辆
     */
    @TableField("`enter_tmp_special`")
    protected String enterTmpSpecial;
    /**
     * 月卡VIP车进场
     */
    @TableField("`enter_month_vip`")
    protected String enterMonthVip;
    /**
     * 不允许临时车进场
     */
    @TableField("`enter_not_allow_tmp_run`")
    protected String enterNotAllowTmpRun;
    /**
     * 其他场月卡车进场
     */
    @TableField("`enter_multi_park_car`")
    protected String enterMultiParkCar;
    /**
     * 黑名单进场
     */
    @TableField("`enter_black_car`")
    protected String enterBlackCar;
    /**
     * 月卡到期进场
     */
    @TableField("`enter_month_expire`")
    protected String enterMonthExpire;
    /**
     * 车位已满进场
     */
    @TableField("`enter_no_parking_space`")
    protected String enterNoParkingSpace;
    /**
     * 不允许无牌车进场
     */
    @TableField("`enter_not_allow_nocar_run`")
    protected String enterNotAllowNocarRun;
    /**
     * 缴费提示
     */
    @TableField("`exit_pay`")
    protected String exitPay;
    /**
     * 临时车，抬杆离场
     */
    @TableField("`exit_open_gate`")
    protected String exitOpenGate;
    /**
     * 无入场信息离场
     */
    @TableField("`exit_no_enterinfo`")
    protected String exitNoEnterinfo;
    /**
     * 无牌车离场
     */
    @TableField("`exit_no_carplate`")
    protected String exitNoCarplate;
    /**
     * 不允许离场
     */
    @TableField("`exit_not_allow_run`")
    protected String exitNotAllowRun;
    /**
     * 更新时间
     */
    @TableField("`update_time`")
    protected Date updateTime;
    /**
     * 更新用户
     */
    @TableField("`update_user`")
    protected String updateUser;
    /**
     * 当前有未缴费记录进场
     */
    @TableField("`enter_unpaid`")
    protected String enterUnpaid;
    /**
     * 当前有未缴费记录离场
     */
    @TableField("`exit_unpaid`")
    protected String exitUnpaid;
    /**
     * 套牌车进场
     */
    @TableField("`enter_sham_plate`")
    protected String enterShamPlate;
    /**
     * 套牌车离场
     */
    @TableField("`exit_sham_plate`")
    protected String exitShamPlate;
}
