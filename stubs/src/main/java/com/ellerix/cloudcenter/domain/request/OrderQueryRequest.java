package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the cloud centre's paged order and in/out record query. */
@Data
public class OrderQueryRequest implements Serializable {
    private Long parkId;
    private String parkCode;
    private String plateNumber;
    private List<String> plateNumbers;
    private String orderNum;
    private Integer type;
    private List<Integer> types;
    private List<Integer> tagIds;
    private List<String> channelCodes;
    private Integer reliability;
    private Date startTime;
    private Date endTime;
    private Date enterStartTime;
    private Date enterEndTime;
    private String cardOwner;
    private Integer noplateFee;
    private Integer freeFlag;
    private Integer mpUserId;
    private Integer pageNo;
    private Integer pageSize;
}
