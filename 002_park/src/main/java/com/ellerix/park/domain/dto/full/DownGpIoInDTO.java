/*
 * Wraps a single AlarmGioInVO as the only top-level member of the JSON object.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.AlarmGioInVO;
import lombok.Data;

/**
 * 接口 GpioIn
 * 实体 DownGpIoInDTO
 */
@Data
public class DownGpIoInDTO {

    /**
     * Each library reads only its own annotation, so both are kept to hold the key as AlarmGioIn
     * rather than alarmGioIn.
     */
    @JsonProperty("AlarmGioIn")
    @JSONField(name = "AlarmGioIn")
    private AlarmGioInVO alarmGioIn;

}
