package com.ellerix.cloudcenter.domain.websocket;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's enter/exit record pushed to the web console (recordType 1 enter, 2 exit).
 */
@Data
public class WebsocketPushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer recordType;
    private String parkCode;
    private String channelId;
    private String enterNo;
    private String exitNo;
    private String orderNum;
    private String plateNum;
    private String plateColor;
    private Integer type;
    private Integer carType;
    private Integer enterTime;
    private Integer exitTime;
    private Integer opened;
    private Integer allow;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private String payStatus;
}
