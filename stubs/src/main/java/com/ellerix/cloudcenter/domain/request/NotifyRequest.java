package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the task centre's notice that a sent task record finished. */
@Data
public class NotifyRequest implements Serializable {
    private String targetService;
    private String one;
    private Long serviceId;
    private Integer serviceType;
    private Long taskId;
    private Long recordId;
    private Boolean success;
    private String cause;
}
