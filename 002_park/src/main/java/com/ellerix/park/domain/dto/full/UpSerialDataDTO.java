/*
 * Wraps one UpSerialDataVO as the only top-level JSON member.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.UpSerialDataVO;
import lombok.Data;

/**
 * 接口 Serial
 * 实体 UpSerialDataDTO
 */
@Data
public class UpSerialDataDTO {

    /**
     * Both Jackson and fastjson2 map this field to SerialData instead of its lower-case Java name.
     */
    @JsonProperty("SerialData")
    @JSONField(name = "SerialData")
    private UpSerialDataVO serialData;

}
