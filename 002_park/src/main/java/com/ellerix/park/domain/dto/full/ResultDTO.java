/*
 * Wraps one PlateResultVO as the single top-level JSON member PlateResult.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.PlateResultVO;
import lombok.Data;

@Data
public class ResultDTO {

    /**
     * Both annotations keep the capitalised key for Jackson and fastjson2 alike.
     */
    @JsonProperty("PlateResult")
    @JSONField(name = "PlateResult")
    private PlateResultVO plateResult;

}
