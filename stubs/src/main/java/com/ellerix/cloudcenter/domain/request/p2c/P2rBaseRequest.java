package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's envelope of a lane robot event. */
@Data
public class P2rBaseRequest implements Serializable {
    private String messageId;
    private String token;
    private Object bizContent;
}
