/*
 * Carries one plate number tied to relId, with a status and start and end times held as plain
 * strings; Lombok generates the accessors.
 */
package com.ellerix.park.domain.entity.vehicle;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * <p>
 * 车辆车牌关系表
 * </p>
 */
@Getter
@Setter
@ToString
public class VehiclePlate implements Serializable {

    private Long id;
    private Integer relId;
    private Integer status;
    private String plateNum;
    private String startTime;
    private String endTime;

}
