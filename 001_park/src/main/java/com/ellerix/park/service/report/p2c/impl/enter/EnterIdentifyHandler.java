/*
 * Sets an optional pay URL on an entry recognition result and pushes the result to the message
 * queue. The URL is added only when the result's reason type matches the code of
 * FlowCondition.ResultCode.无牌车允许进出.
 */
package com.ellerix.park.service.report.p2c.impl.enter;

import com.ellerix.park.domain.entity.park.EnterIdentify;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * 处理器主要是发送MQ消息
 * <p>
 * 无牌车判断
 */
@Component
@RefreshScope
public class EnterIdentifyHandler {
    private static final Logger log = LoggerFactory.getLogger(EnterIdentifyHandler.class);

    @Autowired
    private MqPushService mqPushService;

    /**
     * Template in which every literal $1 becomes the park code and every $2 the channel code.
     */
    @Value("${datacenter.enterPayUrl}")
    private String enterPayUrl;

    /**
     * 车牌识别结果推送
     */
    public void enterIdentify(EnterIdentify enterIdentify) {
        if (FlowCondition.ResultCode.无牌车允许进出.getCode().equals(enterIdentify.getReasonType())) {
            // For example, the template ".../pay?p=$1&c=$2" with park P01 and channel C02 gives
            // ".../pay?p=P01&c=C02".
            String url = enterPayUrl.replace("$1", enterIdentify.getParkCode()).replace("$2", enterIdentify.getChannelCode());
            enterIdentify.setEnterUrl(url);
        }
        // Logged before the push, so the log shows the enterUrl whenever it was set.
        log.info("[端云]入场识别发送的请求参数[{}]", JsonUtils.toJson(enterIdentify));
        mqPushService.pushEnterIdentify(enterIdentify);
    }

}
