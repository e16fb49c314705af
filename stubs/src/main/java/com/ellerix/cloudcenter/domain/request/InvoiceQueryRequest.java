package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's paged invoice record query. */
@Data
public class InvoiceQueryRequest implements Serializable {
    private Integer pageNo;
    private Integer pageSize;
    private String plateNum;
    private Long startTime;
    private Long endTime;
    private List<Integer> ticketStatuses;
}
