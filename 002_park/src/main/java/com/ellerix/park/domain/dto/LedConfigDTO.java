package com.ellerix.park.domain.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * Control card type and TTS type that a device model should have, read from the model.config setting.
 */
@Data
public class LedConfigDTO implements Serializable {

    /**
     * 设备型号
     */
    private String model;

    /**
     * 控制卡类型
     */
    private Integer value;

    /**
     * TTS类型
     */
    private Integer ttsType;
}
