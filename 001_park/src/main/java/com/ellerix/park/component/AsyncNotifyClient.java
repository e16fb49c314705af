/*
 * Publishes asynchronous notifications to RabbitMQ. The payload is first cached in Redis under the
 * message's key. AsyncNotifyInterface.notify then calls back once for each routing key it
 * resolves. Messages for the current environment go to notify.exchange as usual; other
 * environments also get their named queue, built from the env.
 */
package com.ellerix.park.component;

import com.google.common.collect.Lists;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.AsyncNotifyMsg;
import com.ellerix.common.utils.SpringUtils;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.third.utils.RedisUtils;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AsyncNotifyClient {

    private static final Logger log = LoggerFactory.getLogger(AsyncNotifyClient.class);

    @Resource
    private RabbitSender rabbitSender;

    @Resource
    private RedisUtils redisUtils;

    private static final String MQ_NAME_PREFIX = "icecloud-";

    public void callBack(String messageId, String topicSource, String env, Object object) {
        if (topicSource == null) {
            log.warn("topic为空, 直接返回[{}]", messageId);
            return;
        }
        // For example, env "test" gives "icecloud-test"; a null env falls back to the active
        // Spring profile.
        String mqName = MQ_NAME_PREFIX + (env == null ? SpringUtils.getActiveProfile() : env);
        // setIfAbsent keeps the first payload cached if the same messageId is sent again.
        redisUtils.setIfAbsent(AsyncNotifyInterface.getMessageKey(messageId), object, 10L);
        AsyncNotifyInterface.notify(messageId, topicSource, routingKey -> {
            AsyncNotifyMsg<Object> content = AsyncNotifyMsg.builder()
                    .topic(routingKey)
                    .messageId(messageId)
                    .message(object).build();
            // A null env counts as the current environment, just like one equal to the active
            // profile.
            if (env == null || env.equals(SpringUtils.getActiveProfile())) {
                log.debug("[异步通知到当前环境] mqName[{}], routingKey[{}], messageId[{}]", mqName, routingKey, messageId);
                rabbitSender.sendMessage("notify.exchange", routingKey, content);
            } else {
                // 其他环境的消息投递到对应环境的队列
                rabbitSender.sendMessage("notify.exchange", routingKey, content, 0L, Lists.newArrayList(mqName));
            }
            log.info("[发送异步通知消息] mqName[{}], routingKey[{}], messageId[{}]", mqName, routingKey, messageId);
            return null;
        });
    }

}
