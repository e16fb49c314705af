/*
 * Serializable carrier for one internal-vehicle dispatch record, returned by the RPC lookup by
 * record id; Lombok generates getters, chainable setters that return this, toString, and both
 * constructors.
 */
package com.ellerix.park.domain.dto.jcjy;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 内部 VIP 指令资源。
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Accessors(chain = true)
public class JcjyInternalVehicleDispatchDto implements Serializable {

    /**
     * The order of these fields fixes the parameter order of the Lombok all-args constructor, so
     * reordering or inserting fields breaks positional callers.
     */
    private Long recordId;

    private Long vehicleId;

    private Long parkId;

    private Integer dispatchOperType;

    private Long operTimeEpochSec;

    private String plateNums;

    /**
     * 自定义 VIP 类型 ID。
     */
    private Integer vipCarTypeId;

    /**
     * 自定义 VIP 类型名称。
     */
    private String vipCarTypeName;

    private String owner;

    private String phone;

    private String startDate;

    private String endDate;

    private String startTime;

    private String endTime;

    private Boolean deleteOnlyPayload;
}
