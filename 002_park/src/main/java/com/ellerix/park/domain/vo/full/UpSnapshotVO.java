/*
 * Holds a snapshot's state code and image details, mapped to the same JSON keys by Jackson and
 * fastjson2.
 */
package com.ellerix.park.domain.vo.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class UpSnapshotVO {
    /**
     * Both libraries use the snake_case keys state_code and image_content; the other fields keep
     * their own names.
     */
    @JsonProperty("state_code")
    @JSONField(name = "state_code")
    private int stateCode;
    private String imageformat;
    private String imgPath;
    @JsonProperty("image_content")
    @JSONField(name = "image_content")
    private String imageContent;
}
