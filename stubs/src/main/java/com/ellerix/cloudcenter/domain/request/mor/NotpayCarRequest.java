package com.ellerix.cloudcenter.domain.request.mor;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's request to mark a car as a suspected tailgater on a camera. */
@Data
public class NotpayCarRequest implements Serializable {
    private String plateNum;
    private Long recTime;
    private String videoId;
}
