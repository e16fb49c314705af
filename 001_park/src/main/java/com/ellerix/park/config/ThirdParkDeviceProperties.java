/*
 * Holds refreshable settings under the ice.p2c.third prefix, mapping a park code to the
 * third-party link name used to pick a device-status handler.
 */
package com.ellerix.park.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Component
@RefreshScope
@ConfigurationProperties("ice.p2c.third")
@Getter
@Setter
@ToString
public class ThirdParkDeviceProperties {

    /**
     * Keyed by park code; an absent or blank value means that park's device status is not
     * forwarded.
     */
    protected Map<String, String> parkLink = new HashMap<>();
}
