/*
 * Wraps a fee response whose payload sits under a data key, with Jackson mapping its snake_case
 * keys onto the nested JTCParkFee fields.
 */
package com.ellerix.park.domain.dto.jtc;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class JTCParkFeeDto {
    private JTCParkFee data;

    /**
     * Static, so Jackson can create it without an enclosing JTCParkFeeDto instance.
     */
    @Data
    public static class JTCParkFee {
        @JsonProperty("order_no")
        private String orderNo;

        @JsonProperty("park_id")
        private String jtcParkId;

        @JsonProperty("car_number")
        private String plateNum;

        @JsonProperty("car_color")
        private String plateColor;

        @JsonProperty("charge_type")
        private Integer chargeType;

        @JsonProperty("can_open")
        private Integer canOpen;

        @JsonProperty("is_over_time")
        private Integer isOverTime;

        @JsonProperty("out_sound_text")
        private String outSoundText;

        @JsonProperty("out_screen_text")
        private String outScreenText;

        @JsonProperty("over_time_min")
        private Integer overTimeMin;

        @JsonProperty("over_amt")
        private Integer overAmt;

        @JsonProperty("free_time_min")
        private Integer freeTimeMin;

        @JsonProperty("fee_scale")
        private String feeScale;

        @JsonProperty("pay_url")
        private String payUrl;

        /**
         * Without JsonProperty, state and errmsg bind to keys spelled exactly state and errmsg
         * under Jackson's default naming.
         */
        private Integer state;

        private String errmsg;

    }
}
