/*
 * Turns on Spring Data MongoDB repository scanning under com.ellerix.park and its subpackages.
 */
package com.ellerix.park.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration
@EnableMongoRepositories(basePackages = "com.ellerix.park")
public class MongoConfig {
}
