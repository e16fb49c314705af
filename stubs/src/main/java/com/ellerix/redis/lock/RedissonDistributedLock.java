package com.ellerix.redis.lock;

import java.util.concurrent.Callable;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's distributed lock: Redisson locks by key.
 */
@Component
public class RedissonDistributedLock {

    private static final Logger log = LoggerFactory.getLogger(RedissonDistributedLock.class);

    @Autowired
    private RedissonClient redissonClient;

    public RLock getLock(String key) {
        return redissonClient.getLock(key);
    }

    public <T> T locked(Callable<T> action, String key) throws Exception {
        RLock lock = redissonClient.getLock(key);
        lock.lock();
        log.debug("[分布式锁] 加锁 key[{}]", key);
        try {
            return action.call();
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }
}
