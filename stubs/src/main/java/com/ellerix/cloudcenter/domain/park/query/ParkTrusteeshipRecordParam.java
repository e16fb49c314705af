package com.ellerix.cloudcenter.domain.park.query;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's paged filter of park trusteeship payment records.
 */
public class ParkTrusteeshipRecordParam implements Serializable {

    private static final long serialVersionUID = 1L;
}
