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
}
