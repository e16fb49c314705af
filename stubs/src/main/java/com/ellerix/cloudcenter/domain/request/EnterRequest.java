package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's order entry request. */
@Data
public class EnterRequest implements Serializable {
    private Long parkId;
    private String orderId;
    private String channelId;
    private String plateNum;
    private String plateColor;
    private Integer type;
    private Integer carType;
    private Long enterTime;
    private Integer isInside;
    private Boolean noneEnterFlag;
    private String enterImage;
    private String smallImage;
    private Integer reliability;
    private Integer inoutEvent;
    private Integer exTerminal;
    private String operAccount;
}
