/*
 * Pairs a role type with the number of applications still being invoiced.
 */
package com.ellerix.park.domain.vo;

import lombok.Data;

import java.io.Serializable;

@Data
public class ParkRecoveryApplyCountVo implements Serializable {

    /**
     * 角色类型
     */
    private Integer roleType;
    /**
     * 开票中数量
     */
    private Integer openCount;
}
