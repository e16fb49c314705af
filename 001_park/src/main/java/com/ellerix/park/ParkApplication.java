/*
 * Starts the Spring Boot service, scanning components under every com.ellerix package, MyBatis
 * mappers in any dao package beneath it, and enabling @Async methods.
 */
package com.ellerix.park;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@SpringBootApplication(scanBasePackages = "com.ellerix")
@MapperScan("com.ellerix.**.dao")
public class ParkApplication {

    public static void main(String[] args) {
        SpringApplication.run(ParkApplication.class, args);
    }
}
