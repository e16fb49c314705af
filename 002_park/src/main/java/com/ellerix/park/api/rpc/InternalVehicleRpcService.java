/*
 * Declares the remote calls that check whether a plate counts as an internal vehicle in a park,
 * return its billing start in epoch seconds, and fetch one dispatch record by id, each wrapped in
 * ObjectResponse.
 */
package com.ellerix.park.api.rpc;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.dto.jcjy.JcjyInternalVehicleDispatchDto;

public interface InternalVehicleRpcService {
    ObjectResponse<Boolean> isEffectiveInternalVehicle(Long parkId, String plateNum);

    ObjectResponse<Boolean> isRegisteredInternalVehicle(Long parkId, String plateNum);

    /**
     * 内部车开始计费时间（秒级时间戳）。
     */
    ObjectResponse<Long> getInternalVehicleChargeStartEpochSec(Long parkId, String plateNum);

    /**
     * 内部车指令资源
     */
    ObjectResponse<JcjyInternalVehicleDispatchDto> getJcjyInternalVehicleDispatchByRecordId(long recordId, Long parkId);
}
