package com.ellerix.base.api;

import com.ellerix.base.request.PushMessageRequest;
import com.ellerix.common.domain.response.ObjectResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the base service's app push server: the message is logged, not sent.
 */
@Service
public class IcePushApiImpl implements IcePushApi {

    private static final Logger log = LoggerFactory.getLogger(IcePushApiImpl.class);

    @Override
    public ObjectResponse<Void> pushMessage(PushMessageRequest request) {
        log.info("[app推送] template[{}], receivers{}, params{}, target[{}]", request.getTemplateCode(),
                request.getReceiveAccounts(), request.getPushParamMap(), request.getSkipTarget());
        // Always reports success, though nothing is sent.
        return ObjectResponse.success();
    }
}
