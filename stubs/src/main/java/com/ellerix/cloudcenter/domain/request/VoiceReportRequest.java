package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's request to show and say a lane's fee. */
@Data
public class VoiceReportRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private String orderNum;
    private List<String> orderNums;
    private String fee;
    private Long parkTime;
    private boolean hasNotPay;
    private String topic;
}
