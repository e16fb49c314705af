package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to change the cached fee of a lane. */
@Data
public class ModifyFeeRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String upFee;
}
