/*
 * Binds the jdbc.host, jdbc.username and jdbc.password settings into one Spring bean; Lombok
 * generates its accessors.
 */
package com.ellerix.park.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 计费库读取计费规则所用的数据库连接参数
 */
@Data
@Component
@ConfigurationProperties(prefix = "jdbc")
public class JdbcProperties {
    private String host;
    private String username;
    private String password;
}
