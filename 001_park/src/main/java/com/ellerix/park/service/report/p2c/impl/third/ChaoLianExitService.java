/*
 * Replaces the exit step of CarExitServiceImpl for ChaoLian-linked parks. The exit data is handed
 * to ChaoLianService on a thread pool, and the caller gets a success response straight away.
 */
package com.ellerix.park.service.report.p2c.impl.third;

import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.park.service.report.p2c.impl.CarExitServiceImpl;
import com.ellerix.partner.api.ChaoLianService;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("third.ChaoLian.CarExitServiceImpl")
public class ChaoLianExitService extends CarExitServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ChaoLianExitService.class);


    @Autowired
    private ChaoLianService chaoLianService;

    @Autowired
    private ThreadPoolExecutor asyncMethodExecutor;

    @Override
    protected P2cBaseResponse<CarEnexResponse> handleExit(TokenDeviceVo deviceToken, P2cBaseRequest<CarExitRequest> baseRequest, String lockKey) {

        // The Future from submit is dropped, so an exception in exitRequest never reaches the
        // caller or changes the reply.
        asyncMethodExecutor.submit(ThreadUtils.wrapTrace(() -> chaoLianService.exitRequest(deviceToken, baseRequest.getBizContent())));

        CarEnexResponse enexResponse = new CarEnexResponse();
        // The open flag is fixed at 0 before exitRequest has run.
        enexResponse.setOpenFlag(0);
        // Unlike the entry variant, the reply is wrapped by P2cBaseResponse.success, which is
        // built from the incoming request.
        return P2cBaseResponse.success(baseRequest, enexResponse);
    }
}
