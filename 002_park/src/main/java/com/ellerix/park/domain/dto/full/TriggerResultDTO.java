/*
 * Wraps one TriggerResultVO as the single top-level JSON member TriggerResult.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.TriggerResultVO;
import lombok.Data;

@Data
public class TriggerResultDTO {

    /**
     * Both annotations fix the capitalised key name for Jackson and for fastjson2.
     */
    @JsonProperty("TriggerResult")
    @JSONField(name = "TriggerResult")
    private TriggerResultVO triggerResult;

}
