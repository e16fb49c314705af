/*
 * Holds a payment request that names a vehicle and an order, and is checked by Bean Validation.
 */
package com.ellerix.park.domain.dto.jtc;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

@Data
public class JTCOrderPay {

    @NotBlank(message = "服务商编号不能为空")
    @Size(max = 24, message = "服务商编号长度不能超过24")
    @JsonProperty("union_id")
    private String unionId;

    /**
     * The JSON keys car_number and car_color bind to plateNum and plateColor, so the wire names
     * differ from the field names.
     */
    @NotBlank(message = "车牌号不能为空")
    @Size(max = 20, message = "车牌号长度不能超过20")
    @JsonProperty("car_number")
    private String plateNum;

    @NotBlank(message = "车牌颜色不能为空")
    @Size(max = 10, message = "车牌颜色长度不能超过10")
    @JsonProperty("car_color")
    private String plateColor;

    /**
     * An order number passes only if it is non-blank and at most 32 characters.
     */
    @NotBlank(message = "订单号不能为空")
    @Size(max = 32, message = "订单号长度不能超过32")
    @JsonProperty("order_no")
    private String orderNo;

}
