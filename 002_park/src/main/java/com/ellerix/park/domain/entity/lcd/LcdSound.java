/*
 * Maps ice_lcd_sound rows giving a content pattern for each park, channel and sound type. The
 * nested SoundTypeEnum lists the numbers used in soundType.
 */
package com.ellerix.park.domain.entity.lcd;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * LCD播报内容
 */
@Data
@TableName("ice_lcd_sound")
public class LcdSound implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Long channelId;

    private Integer soundType;

    private String contentPattern;

    /**
     * No constant takes 14, so from 入口欠费补缴 on, type is ordinal()+2 (that constant has ordinal 13
     * and type 15). Find constants by their type field, not by position.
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

        public final int type;

        SoundTypeEnum(int type) {
            this.type = type;
        }
    }
}
