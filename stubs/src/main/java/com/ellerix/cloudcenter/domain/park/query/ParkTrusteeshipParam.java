package com.ellerix.cloudcenter.domain.park.query;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's paged filter of park trusteeships.
 */
@Data
public class ParkTrusteeshipParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private Integer pageNo;
    private Integer pageSize;
}
