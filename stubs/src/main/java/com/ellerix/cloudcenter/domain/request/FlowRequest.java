package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's income and traffic statistics query. */
@Data
public class FlowRequest implements Serializable {
    private String parkIdList;
    private Long startTime;
    private Long endTime;
}
