/*
 * Carries one RectVO under the JSON key RECT, mapped the same way by Jackson and fastjson2.
 */
package com.ellerix.park.domain.dto.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.vo.full.RectVO;
import lombok.Data;

@Data
public class LocationDTO {

    @JsonProperty("RECT")
    @JSONField(name = "RECT")
    private RectVO rect;

}
