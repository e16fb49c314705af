/*
 * Holds one RectVO, which both Jackson and fastjson2 read and write under the JSON key RECT.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.RectVO;
import lombok.Data;

@Data
public class CarLocationDTO {

    @JsonProperty("RECT")
    @JSONField(name = "RECT")
    private RectVO rect;

}
