/*
 * Extends the trusteeship entity with a park name, an institution name and a trusteeship status as
 * extra fields.
 */
package com.ellerix.park.domain.dto;

import com.ellerix.park.domain.entity.ParkTrusteeship;
import lombok.Data;

import java.io.Serializable;

/**
 * <p>
 * 车场托管
 * </p>
 *
 */
@Data
public class ParkTrusteeshipDto extends ParkTrusteeship implements Serializable {

    private String parkName;
    private String institutionName;
    //托管状态
    private Integer trusteeshipStatus;
}
