/*
 * Maps ice_led_show rows, one display row of a channel, in the same form as LcdShow except that
 * the colour column is ledColor.
 */
package com.ellerix.park.domain.entity.led;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * LED显示行
 */
@Data
@TableName("ice_led_show")
public class LedShow implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Long channelId;

    private Integer displayType;

    private Integer rowNum;

    /**
     * Named ledColor where LcdShow uses rowColor, so code that copies between the two must map
     * this field by hand.
     */
    private String ledColor;

    private String customContent;

    private String dynamicContent;

    public enum DisplayTypeEnum {
        入场显示(1),
        出场显示(2),
        入口空闲显示(3),
        出口空闲显示(4);

        public final int type;

        DisplayTypeEnum(int type) {
            this.type = type;
        }
    }
}
