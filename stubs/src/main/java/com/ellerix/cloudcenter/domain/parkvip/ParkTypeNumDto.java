package com.ellerix.cloudcenter.domain.parkvip;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's count of a user's parks: all, VIP and general.
 */
@Data
public class ParkTypeNumDto implements Serializable {

    private Integer totalParkNUm;

    private Integer vipParkNum;

    private Integer generalParkNum;
}
