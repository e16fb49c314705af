/*
 * Publishes a text message over MQTT to a per-park topic built from the configured publish topic,
 * using a client obtained from the factory, and reports the outcome as a boolean. Any failure
 * while getting the client or publishing is logged and returned as false rather than thrown.
 */
package com.ellerix.park.mqtt;

import com.ellerix.park.config.MqttConfig;
import com.ellerix.park.service.factory.MqttClientFactory;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MqttSendServer {
    private static final Logger log = LoggerFactory.getLogger(MqttSendServer.class);

    @Autowired
    private MqttClientFactory mqttClientFactory;

    @Autowired
    private MqttConfig mqttConfig;

    public boolean sendMessage(String parkCode , String msgBody){
        try {
            MqttClient mqttClient = mqttClientFactory.getInstance();
            return this.send(mqttClient,parkCode,msgBody);
        } catch (Exception e) {
            log.warn(String.valueOf(e.getMessage()), e);
            return false;
        }
    }

    private boolean send(MqttClient mqttClient,String parkCode , String msgBody){
        String topic = mqttConfig.getPubTopic();
        try {
            // For a publish topic "park/pub" and park code "P01", the topic becomes
            // "park/pub/P01/", trailing slash included.
            String mqttSendTopic = topic + "/" + parkCode + "/";
            MqttMessage message = new MqttMessage(msgBody.getBytes("utf-8"));
            // The QoS is held in config as a string and parsed on every send, so a non-numeric
            // value throws here and the send returns false.
            message.setQos(Integer.parseInt(mqttConfig.getQos()));
            mqttClient.publish(mqttSendTopic, message);
            // Messages containing parkStatusMqtt are still published but left out of the log.
            if(!msgBody.contains("parkStatusMqtt")){
                log.info("[MQTT发送消息]topic[{}],消息内容[{}]",mqttSendTopic,msgBody);
            }
            return true;
        } catch (Exception e) {
            log.warn(String.valueOf(e.getMessage()), e);
            return false;
        }

    }
}
