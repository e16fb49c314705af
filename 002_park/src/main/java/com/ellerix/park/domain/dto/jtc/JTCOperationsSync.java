/*
 * Carries a vehicle status record for one park, read from snake_case JSON keys and checked by Bean
 * Validation before use.
 */
package com.ellerix.park.domain.dto.jtc;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Data
public class JTCOperationsSync {

    /**
     * NotBlank rejects null, empty and whitespace-only text, while Size caps the length, so 24
     * characters pass and 25 fail; the other string fields follow the same pattern.
     */
    @NotBlank(message = "服务商编号不能为空")
    @Size(max = 24, message = "服务商编号长度不能超过24")
    @JsonProperty("union_id")
    private String unionId;

    @NotBlank(message = "车场编码不能为空")
    @Size(max = 32, message = "车场编码长度不能超过32")
    @JsonProperty("park_id")
    private String parkId;

    @NotBlank(message = "车牌号不能为空")
    @Size(max = 20, message = "车牌号长度不能超过20")
    @JsonProperty("car_number")
    private String carNumber;

    @NotBlank(message = "车牌颜色不能为空")
    @Size(max = 10, message = "车牌颜色长度不能超过10")
    @JsonProperty("car_color")
    private String carColor;

    /**
     * Status must only be present; no range of allowed values is enforced here.
     */
    @NotNull(message = "状态不能为空")
    @JsonProperty("status")
    private Integer status;

}
