package com.ellerix.basics.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/** Stand-in for the platform's gray release settings. */
@Data
@Component
@ConfigurationProperties(prefix = "gray")
public class GrayProperties {

    private boolean cacheEnable;
}
