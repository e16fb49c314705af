package com.ellerix.common.thread;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's shared thread pool that services inject as asyncExecutor.
 */
@Configuration
public class AsyncExecutorConfig {

    @Bean(destroyMethod = "shutdown")
    public ThreadPoolExecutor asyncExecutor() {
        AtomicInteger count = new AtomicInteger();
        int cores = Runtime.getRuntime().availableProcessors();
        return new ThreadPoolExecutor(cores, cores * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(1000),
                task -> new Thread(task, "async-" + count.incrementAndGet()), new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
