/*
 * Keeps a process-wide static registry of MQTT clients by string key; put replaces any client
 * already stored under that key, and get returns null for unknown keys.
 */
package com.ellerix.park.mqtt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;

public class MqttClientMap {
    private static final Map<String,MqttClient> MQTTCLIENT_MAP = new HashMap<>();

    public static void put(String key, MqttClient mqttClient) {
        MQTTCLIENT_MAP.put(key, mqttClient);
    }

    public static MqttClient get(String key) {
        return MQTTCLIENT_MAP.get(key);
    }

    public static MqttClient remove(String key) {
        return MQTTCLIENT_MAP.remove(key);
    }
}
