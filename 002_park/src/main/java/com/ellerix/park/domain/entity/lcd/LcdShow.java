/*
 * Maps ice_lcd_show rows, one display row of a channel: its row number, colour, and custom and
 * dynamic content. The nested DisplayTypeEnum supplies the numbers for displayType.
 */
package com.ellerix.park.domain.entity.lcd;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * LCD显示行
 */
@Data
@TableName("ice_lcd_show")
public class LcdShow implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Long channelId;

    private Integer displayType;

    private Integer rowNum;

    private String rowColor;

    private String customContent;

    private String dynamicContent;

    /**
     * The values run 1 to 4, one more than ordinal(). LedShow has its own enum with the same names
     * and numbers, but the two are separate types and do not convert into each other.
     */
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
