package com.ellerix.common.domain;

import java.io.Serializable;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

/**
 * Stand-in for the platform's request to send a business record down to a park's devices.
 */
@Data
public class SendRequest implements Serializable {
    @NotNull
    private Long parkId;
    @NotNull
    private Integer serviceType;
    private Long serviceId;
    private Long taskId;
    private Long recordId;
    private String topic;
}
