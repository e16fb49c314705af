/*
 * Binds properties under the mqtt prefix, with Lombok generating the accessors. Every value,
 * including qos, cleanSession and threadNums, is held as a string, so users must parse numbers and
 * flags.
 */
package com.ellerix.park.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * mqtt配置
 */
@Data
@ConfigurationProperties(prefix = "mqtt")
@Component
public class MqttConfig {
    private String brokerUrl;
    private String pubTopic;
    private String subTopic;
    private String accessKey;
    private String secretKey;
    private String qos;
    private String cleanSession;


    private String threadNums;
    private String groupId;

    private String producerId;
    private String consumerId;
    private String instanceId;


}
