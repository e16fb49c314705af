package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the cloud centre's paged payment record query. */
@Data
public class OrderPayQueryRequest implements Serializable {
    private Long id;
    private String parkCode;
    private Date startTime;
    private Date endTime;
    private String plateNumber;
    private List<Integer> payWay;
    private String userName;
    private List<Integer> payChannel;
    private List<Integer> type;
    private String orderNum;
    private Integer payType;
    private List<Integer> refundStatus;
    private String payTradeNo;
    private String thirdTradeNo;
    private String bankOrderId;
    private Integer pageNo;
    private Integer pageSize;
}
