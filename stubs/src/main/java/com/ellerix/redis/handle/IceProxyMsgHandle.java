package com.ellerix.redis.handle;

import com.alibaba.fastjson.JSON;
import com.ellerix.common.constants.RedisKeyConstants;
import com.ellerix.common.domain.WebSocketMessage;
import com.ellerix.common.domain.response.ObjectResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's websocket-proxy channel: publishes the message on the Redis socket topic and answers whether a proxy received it.
 */
@Component
public class IceProxyMsgHandle {

    private static final Logger log = LoggerFactory.getLogger(IceProxyMsgHandle.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public ObjectResponse<Boolean> sendSocketMsg(WebSocketMessage message) {
        String payload = JSON.toJSONString(message);
        RedisSerializer<String> serializer = stringRedisTemplate.getStringSerializer();
        byte[] channel = serializer.serialize(RedisKeyConstants.SOCKET_MSG_TOPIC);
        byte[] body = serializer.serialize(payload);
        Long receivers = stringRedisTemplate.execute((RedisCallback<Long>) connection -> connection.publish(channel, body));
        boolean delivered = receivers != null && receivers > 0;
        log.info("[websocket代理消息] clientName[{}], type[{}], trace[{}], 接收代理数[{}]",
                message.getClientName(), message.getType(), message.getTrace(), receivers);
        return ObjectResponse.success(delivered);
    }
}
