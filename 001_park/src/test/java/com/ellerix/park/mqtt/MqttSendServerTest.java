/*
 * Spring Boot test that sends a payload through MqttSendServer for park "P01". A separate Paho
 * client on the configured broker must receive the same text on the publish topic followed by
 * "/P01/".
 */
package com.ellerix.park.mqtt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.ellerix.park.config.MqttConfig;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class MqttSendServerTest {

    @Autowired
    private MqttSendServer mqttSendServer;

    @Autowired
    private MqttConfig mqttConfig;

    @Test
    void sendMessageReachesTheParkTopic() throws Exception {
        // A queue of capacity one holds the first payload that arrives, for the test thread to
        // wait on.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // The subscriber uses in-memory persistence and a fixed client id of its own.
        MqttClient subscriber = new MqttClient(mqttConfig.getBrokerUrl(), "park-test-subscriber", new MemoryPersistence());
        subscriber.connect();
        try {
            // The subscription is made before sending so the message cannot arrive unseen, and it
            // uses QoS 1.
            subscriber.subscribe(mqttConfig.getPubTopic() + "/P01/", 1,
                    (topic, message) -> received.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
            assertTrue(mqttSendServer.sendMessage("P01", "{\"cmd\":\"test\"}"));
            // poll waits up to 10 seconds and returns null on timeout, which then fails the
            // equality check.
            assertEquals("{\"cmd\":\"test\"}", received.poll(10, TimeUnit.SECONDS));
        } finally {
            // The subscriber disconnects in finally, even when an assertion fails.
            subscriber.disconnect();
        }
    }
}
