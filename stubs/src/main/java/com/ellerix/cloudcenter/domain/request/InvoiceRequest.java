package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the cloud centre's query of payments that can still be invoiced. */
@Data
public class InvoiceRequest implements Serializable {
    private String parkCode;
    private Integer pageNo;
    private Integer pageSize;
    private List<String> plateNums;
    private Long accountId;
    private Date startTime;
    private Date endTime;
}
