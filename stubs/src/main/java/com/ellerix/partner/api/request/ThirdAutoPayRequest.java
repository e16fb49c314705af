package com.ellerix.partner.api.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the partner service's auto-pay cancel request. */
@Data
public class ThirdAutoPayRequest implements Serializable {
    private String orderNum;
    private Long parkId;
    private String reason;
}
