/*
 * Logs each exit-recognition event as JSON and forwards it to MqPushService.pushExitIdentify for
 * delivery over the message queue. It keeps no state and makes no checks of its own.
 */
package com.ellerix.park.service.report.p2c.impl.exit;

import com.ellerix.park.domain.entity.park.ExitIdentify;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExitIdentifyHandler {

    private static final Logger log = LoggerFactory.getLogger(ExitIdentifyHandler.class);

    @Autowired
    private MqPushService mqPushService;

    public void exitIdentify(ExitIdentify exitIdentify) {

        log.info("离场识别发送的请求参数[{}]", JsonUtils.toJson(exitIdentify));

        // 离场识别MQ
        mqPushService.pushExitIdentify(exitIdentify);
    }

}
