/*
 * Contract for handling one named robot event report, given its base request and token device, and
 * answering with a base response.
 */
package com.ellerix.park.service.report.p2r;

import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;

public interface IRobotEventService {

    P2rBaseResponse executeEvent(P2rBaseRequest p2rBaseRequest, String cmdName,TokenDeviceVo tokenDeviceVo);

}
