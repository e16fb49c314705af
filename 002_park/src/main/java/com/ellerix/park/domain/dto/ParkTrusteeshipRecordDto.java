/*
 * Extends the trusteeship change-record entity with a park name and an institution name as extra
 * string fields.
 */
package com.ellerix.park.domain.dto;

import com.ellerix.park.domain.entity.ParkTrusteeshipRecord;
import lombok.Data;

import java.io.Serializable;

/**
 * <p>
 * 车场托管变更记录
 * </p>
 *
 */
@Data
public class ParkTrusteeshipRecordDto extends ParkTrusteeshipRecord implements Serializable {

    private String parkName;
    private String institutionName;
}
