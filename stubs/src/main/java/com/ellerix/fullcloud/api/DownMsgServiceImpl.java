package com.ellerix.fullcloud.api;

import com.alibaba.fastjson.JSON;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.dto.full.RequestDTO;
import com.ellerix.park.service.factory.MqttClientFactory;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the full-cloud MQTT gateway: publishes {id, type, body} as JSON on the local broker
 * to the topic named after the device's serial number, and answers the message id.
 */
@Service
public class DownMsgServiceImpl implements DownMsgService {

    private static final Logger log = LoggerFactory.getLogger(DownMsgServiceImpl.class);

    @Autowired
    private MqttClientFactory mqttClientFactory;

    @Override
    public ObjectResponse<String> sendDownMessage(RequestDTO requestDTO, String serialNumber) {
        return sendDownMessage(requestDTO, serialNumber, UUID.randomUUID().toString().replace("-", ""));
    }

    @Override
    public ObjectResponse<String> sendDownMessage(RequestDTO requestDTO, String serialNumber, String messageId) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("id", messageId);
        content.put("type", requestDTO.getType());
        content.put("body", requestDTO.getBody());
        String json = JSON.toJSONString(content);
        try {
            mqttClientFactory.getInstance().publish(serialNumber, new MqttMessage(json.getBytes(StandardCharsets.UTF_8)));
            log.info("[纯云MQTT网关] topic[{}] {}", serialNumber, json);
            return ObjectResponse.success(messageId);
        } catch (Exception e) {
            log.warn("[纯云MQTT网关] 发送失败 topic[{}] {}", serialNumber, json, e);
            return ObjectResponse.failed("500", e.getMessage());
        }
    }
}
