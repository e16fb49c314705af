package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the cloud centre's request to reconcile a park's payments over a period. */
@Data
public class LocalReconciliationRequest implements Serializable {
    private String parkCode;
    private Date startTime;
    private Date endTime;
}
