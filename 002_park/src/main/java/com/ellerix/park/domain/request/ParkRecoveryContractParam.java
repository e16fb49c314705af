/*
 * Pairs an application id with a contract file id; Lombok generates the accessors.
 */
package com.ellerix.park.domain.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkRecoveryContractParam implements Serializable {

    /** * 申请id */
    private Integer id;

    /** * 文件id */
    private String divisionContract;

}
