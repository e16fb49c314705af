/*
 * Contract for handling a pure cloud camera's enter or exit event, given the recognition result,
 * message id and device serial.
 */
package com.ellerix.park.service.report.full;

import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.park.domain.dto.full.IvsResultDTO;

/**
 * 纯云相机进出场事件上报
 */
public interface FullEventCarService {

    P2cBaseResponse<?> eventCar(IvsResultDTO resultDTO, String messageId, String sn);
}
