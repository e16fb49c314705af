package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's debug request for a lane display and voice message. */
@Data
public class ShowSayDebugRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
}
