package com.ellerix.cloudcenter.domain.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's request to correct an order's plate or car type. */
@Data
public class PlateModifyCarRequest implements Serializable {
    private String orderNum;
    private String newPlateNum;
    private Integer newCarType;
    private String parkCodes;
    private List<Long> parkIds;
    private String operAccount;
}
