package com.ellerix.cloudcenter.domain.parkvip;

import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's view of one account authorised on a VIP park.
 */
@Data
public class ParkAuthUserDto implements Serializable {

    private String account;

    /**
     * ParkuserAuthStatus type
     */
    private Integer status;
}
