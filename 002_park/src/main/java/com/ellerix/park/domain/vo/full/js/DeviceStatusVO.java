/*
 * Holds a device status message whose fields use snake_case keys for both fastjson and Jackson,
 * while cmd, status and timestamp use their field names as keys.
 */
package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class DeviceStatusVO {
    /**
     * Set at construction, so every new instance carries this cmd unless a setter or parsed input
     * replaces it.
     */
    private String cmd = "equipOnline";
    @JSONField(name = "dev_id")
    @JsonProperty("dev_id")
    private String devId;
    @JSONField(name = "item_id")
    @JsonProperty("item_id")
    private String itemId;
    @JSONField(name = "subsystem_id")
    @JsonProperty("subsystem_id")
    private String subsystemId;
    @JSONField(name = "subsystem_name")
    @JsonProperty("subsystem_name")
    private String subsystemName;
    @JSONField(name = "subsystem_code")
    @JsonProperty("subsystem_code")
    private String subsystemCode;
    private String status;
    /**
     * Long rather than long, so an unset timestamp stays null instead of 0.
     */
    private Long timestamp;
}
