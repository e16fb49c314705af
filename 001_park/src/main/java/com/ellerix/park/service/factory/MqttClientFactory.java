/*
 * Keeps one MQTT client per producer ID in MqttClientMap and connects it before handing it out. On
 * first use, getInstance creates the client with in-memory persistence. Whenever the client is not
 * connected, it connects it with the clean-session setting, automatic reconnect and optional
 * credentials. The method is synchronized, so concurrent callers of it cannot create or connect
 * the same client twice.
 */
package com.ellerix.park.service.factory;

import com.ellerix.park.config.MqttConfig;
import com.ellerix.park.mqtt.MqttClientMap;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands out the MQTT client connected to mqtt.brokerUrl, one per producer id.
 */
@Component
public class MqttClientFactory {

    @Autowired
    private MqttConfig mqttConfig;

    public synchronized MqttClient getInstance() throws MqttException {
        String clientId = mqttConfig.getProducerId();
        MqttClient mqttClient = MqttClientMap.get(clientId);
        if (mqttClient == null) {
            mqttClient = new MqttClient(mqttConfig.getBrokerUrl(), clientId, new MemoryPersistence());
            MqttClientMap.put(clientId, mqttClient);
        }
        if (!mqttClient.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            // cleanSession comes from a string setting. Any value other than "true" (ignoring
            // case), including null, gives false.
            options.setCleanSession(Boolean.parseBoolean(mqttConfig.getCleanSession()));
            options.setAutomaticReconnect(true);
            // Credentials are set only when an access key is configured, and then the secret key
            // must be present too.
            if (StringUtils.isNotBlank(mqttConfig.getAccessKey())) {
                options.setUserName(mqttConfig.getAccessKey());
                options.setPassword(mqttConfig.getSecretKey().toCharArray());
            }
            mqttClient.connect(options);
        }
        return mqttClient;
    }
}
