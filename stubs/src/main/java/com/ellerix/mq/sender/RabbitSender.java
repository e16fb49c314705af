package com.ellerix.mq.sender;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageDeliveryMode;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's RabbitMQ sender: JSON messages to an exchange, delayed through the x-delay header, or straight to named queues.
 */
@Component
public class RabbitSender {

    private static final Logger log = LoggerFactory.getLogger(RabbitSender.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    public void sendMessage(String exchange, String routingKey, Object message) {
        sendMessage(exchange, routingKey, message, 0L, Collections.emptyList());
    }

    public void sendMessage(String exchange, String routingKey, Object message, long delayMillis) {
        sendMessage(exchange, routingKey, message, delayMillis, Collections.emptyList());
    }

    public void sendMessage(String exchange, String routingKey, Object message, long delayMillis, List<String> queues) {
        Message amqpMessage = buildMessage(exchange, routingKey, message, delayMillis);
        if (queues == null || queues.isEmpty()) {
            rabbitTemplate.send(exchange, routingKey, amqpMessage);
            log.info("[MQ发送] exchange[{}], routingKey[{}], delay[{}], messageId[{}]", exchange, routingKey,
                    delayMillis, amqpMessage.getMessageProperties().getMessageId());
            return;
        }
        for (String queue : queues) {
            rabbitTemplate.send("", queue, amqpMessage);
            log.info("[MQ发送] queue[{}], exchange[{}], routingKey[{}], messageId[{}]", queue, exchange, routingKey,
                    amqpMessage.getMessageProperties().getMessageId());
        }
    }

    private Message buildMessage(String exchange, String routingKey, Object message, long delayMillis) {
        String body = message instanceof CharSequence ? message.toString() : JSON.toJSONString(message);
        MessageProperties properties = new MessageProperties();
        properties.setContentType(message instanceof CharSequence
                ? MessageProperties.CONTENT_TYPE_TEXT_PLAIN : MessageProperties.CONTENT_TYPE_JSON);
        properties.setContentEncoding(StandardCharsets.UTF_8.name());
        properties.setDeliveryMode(MessageDeliveryMode.PERSISTENT);
        properties.setMessageId(UUID.randomUUID().toString());
        properties.setHeader("exchange", exchange);
        properties.setHeader("routingKey", routingKey);
        if (delayMillis > 0) {
            properties.setHeader(MessageProperties.X_DELAY, delayMillis);
        }
        return new Message(body.getBytes(StandardCharsets.UTF_8), properties);
    }
}
