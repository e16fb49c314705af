package com.ellerix.db.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the platform's MongoDB server: an in-memory server on this machine, started when
 * mongo.embedded.enabled is true.
 */
@Configuration
@ConditionalOnProperty(name = "mongo.embedded.enabled", havingValue = "true")
public class EmbeddedMongoServer {

    @Bean(destroyMethod = "shutdown")
    public MongoServer mongoServer(@Value("${spring.data.mongodb.host}") String host,
                                   @Value("${spring.data.mongodb.port}") int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind(host, port);
        return server;
    }
}
