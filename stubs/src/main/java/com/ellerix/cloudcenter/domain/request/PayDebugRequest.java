package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's debug request that simulates a fee to pay at an exit. */
@Data
public class PayDebugRequest implements Serializable {
    private String parkCode;
    private String aisleCode;
    private String plateNum;
    private Float price;
}
