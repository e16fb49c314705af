package com.ellerix.cloudcenter.domain.request;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;


/** Stand-in for the cloud centre's PNC complete-order report: one stay, entry and exit, settled at the park. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ComplateOrderRequest extends ExitCommonRequest {
    @NotNull
    private String orderId;
    @NotNull
    private String plateNum;
    private Integer type;
    private Integer carType;
    @NotNull
    private Long enterTime;
    @NotNull
    private Long exitTime;
    private String enterChannelId;
    private String exitChannelId;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
}
