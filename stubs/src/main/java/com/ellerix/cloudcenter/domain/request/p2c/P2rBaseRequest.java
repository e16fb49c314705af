package com.ellerix.cloudcenter.domain.request.p2c;

import com.ellerix.common.annotation.NotNull;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's envelope of a lane robot event. */
@Data
public class P2rBaseRequest implements Serializable {
    @NotNull
    private String messageId;
    @NotNull
    private String token;
    private Object bizContent;
}
