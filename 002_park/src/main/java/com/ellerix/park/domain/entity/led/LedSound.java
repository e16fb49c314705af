/*
 * Maps an ice_led_sound row through MyBatis-Plus, with Lombok's @Data supplying accessors, equals,
 * hashCode and toString. A row ties a park and channel to a sound type and two content strings,
 * and the nested enums fix integer codes for sound types and variable items.
 */
package com.ellerix.park.domain.entity.led;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("`ice_led_sound`")
public class LedSound implements Serializable {

    @TableId(value = "`id`")
    protected Long id;

    @TableField(value = "`park_id`")
    protected Long parkId;

    @TableField(value = "`channel_id`")
    protected Long channelId;

    @TableField(value = "`sound_type`")
    protected Integer soundType;

    @TableField(value = "`dynamic_content`")
    protected String dynamicContent;

    @TableField(value = "`custom_content`")
    protected String customContent;

    @TableField(value = "`update_time`")
    protected Date updateTime;

    @TableField(value = "`update_user`")
    protected String updateUser;

    /**
     * Codes are set explicitly rather than taken from ordinal(): 14 is skipped, so from 入口欠费补缴 on,
     * type is ordinal()+2, e.g. ordinal 13 gives 15.
     */
    public enum SoundTypeEnum {
        入场临时车(1),
        入场月卡车_内部车辆(2),
        入场无牌车(3),
        车位已满(4),
        出场收费车辆(5),
        出场支付成功(6),
        出场月卡车(7),
        出场无牌车(8),
        出场免费车辆_临时特殊(9),
        出场无入场记录(10),
        临时车禁止通行(11),
        多位多车车位占用(12),
        黑名单车辆进出场(13),
        入口欠费补缴(15),
        出口欠费补缴(16),
        入口虚假车牌(17),
        出口虚假车牌(18);
        /**
         * No lookup from code to constant exists here, so resolving a stored code means scanning
         * values().
         */
        public int type;

        SoundTypeEnum(int type) {
            this.type = type;
        }
    }

    public enum VariateEnum {
        当前时间(1),
        今日限号(2),
        剩余车位(3),
        车牌号(4),
        车辆类型(5),
        月卡剩余天数(6),
        停车时长(7),
        需支付金额(8),
        一路平安(9),
        欢迎光临(10),
        请等待人工确认(11);

        public int type;

        VariateEnum(int type) {
            this.type = type;
        }
    }
}
