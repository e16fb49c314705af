package com.ellerix.cloudcenter.domain.request;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/** Stand-in for the cloud centre's order exit request. */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ExitRequest extends ExitCommonRequest {
    private String orderId;
    private String channelId;
    private String regionCode;
    private String plateNum;
    private String plateColor;
    private Integer type;
    private Integer carType;
    private Long exitTime;
    private Integer isExceptionExit;
    private Integer exceptionReason;
    private String totalAmount;
    private String paidAmount;
    private String discountAmount;
    private String balancePrice;
    private List<ExitCommonRequest.PaidInfo> paidInfo;
    private String exitImage;
    private String smallImage;
    private Integer inoutEvent;
    private Integer exTerminal;
    private String operAccount;
    private String userAccount;
    private String remark;
    private Integer familyCarDuration;
}
