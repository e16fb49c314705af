/*
 * Maps ice_lcd_soundcode rows pairing a generated key with a sound code string.
 */
package com.ellerix.park.domain.entity.lcd;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * LCD语音播报码
 */
@Data
@TableName("ice_lcd_soundcode")
public class LcdSoundcode implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 播报码
     */
    private String soundCode;
}
