/*
 * Holds one TimevalVO under the JSON key Timeval, with the same key for Jackson and fastjson2.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.TimevalVO;
import lombok.Data;

@Data
public class TimestampDTO {

    @JsonProperty("Timeval")
    @JSONField(name = "Timeval")
    private TimevalVO timeval;

}
