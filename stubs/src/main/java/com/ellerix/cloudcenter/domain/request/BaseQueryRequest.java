package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the cloud centre's paged time-range query. */
@Data
public class BaseQueryRequest implements Serializable {
    private Integer pageNo;
    private Integer pageSize;
    private Date startTime;
    private Date endTime;
}
