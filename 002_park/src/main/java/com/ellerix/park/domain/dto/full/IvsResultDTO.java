/*
 * Wraps one AlarmInfoPlateVO, so the JSON has a single top-level member named AlarmInfoPlate.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.AlarmInfoPlateVO;
import lombok.Data;

/**
 * 接口 AlarmInfoPlate
 * 实体 IvsResultDTO
 */
@Data
public class IvsResultDTO {

    /**
     * The key is capitalised and set for both Jackson and fastjson2; without the annotations each
     * would use the field name alarmInfoPlate.
     */
    @JsonProperty("AlarmInfoPlate")
    @JSONField(name = "AlarmInfoPlate")
    private AlarmInfoPlateVO alarmInfoPlate;

}
