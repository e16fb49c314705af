/*
 * Replaces the entry step of CarEnterServiceImpl for ChaoLian-linked parks. The entry data is
 * handed to ChaoLianService on a thread pool, and the caller gets a response straight away.
 */
package com.ellerix.park.service.report.p2c.impl.third;

import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.park.service.report.p2c.impl.CarEnterServiceImpl;
import com.ellerix.partner.api.ChaoLianService;

import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("third.ChaoLian.CarEnterServiceImpl")
public class ChaoLianEnterService extends CarEnterServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(ChaoLianEnterService.class);


    @Autowired
    private ChaoLianService chaoLianService;

    @Autowired
    private ThreadPoolExecutor asyncMethodExecutor;

    @Override
    protected CarEnexResponse handleEnter(TokenDeviceVo deviceToken, P2cBaseRequest<CarEnterRequest> baseRequest) {

        // Only the bizContent is forwarded, together with the device token. The Future from submit
        // is dropped, so an exception in enterRequest is never seen by this caller.
        asyncMethodExecutor.submit(ThreadUtils.wrapTrace(() -> chaoLianService.enterRequest(deviceToken, baseRequest.getBizContent())));

        CarEnexResponse enexResponse = new CarEnexResponse();
        // The open flag is fixed at 0 before the asynchronous call has run, so the ChaoLian result
        // cannot change it.
        enexResponse.setOpenFlag(0);
        return enexResponse;
    }
}
