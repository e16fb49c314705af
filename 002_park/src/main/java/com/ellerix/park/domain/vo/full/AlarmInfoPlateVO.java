/*
 * Holds a device's channel, name, address, serial number and result; @Data generates accessors.
 */
package com.ellerix.park.domain.vo.full;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerix.park.domain.dto.full.ResultDTO;
import lombok.Data;

import java.io.Serializable;

@Data
public class AlarmInfoPlateVO implements Serializable {
    private int channel;
    private String deviceName;
    private String ipaddr;
    private String serialno;

    /**
     * Jackson and fastjson2 both map this field to the JSON key user_data.
     */
    @JsonProperty("user_data")
    @JSONField(name = "user_data")
    private String userData;

    private ResultDTO result;
}
