package com.ellerix.third.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's shared Redis helper: strings kept as they are, other values as fastjson text.
 */
@Component
public class RedisUtils {

    private static final Logger log = LoggerFactory.getLogger(RedisUtils.class);

    private static final long DISTRIBUTED_LOCK_MILLIS = 10000L;

    private static final String DISTRIBUTED_LOCK_PREFIX = "distributed:lock:";

    private static final RedisScript<Long> RELEASE_SCRIPT = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end",
            Long.class);

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    public StringRedisTemplate getStringRedisTemplate() {
        return stringRedisTemplate;
    }

    public boolean isValidity() {
        try {
            String pong = stringRedisTemplate.execute(RedisConnection::ping);
            return "PONG".equalsIgnoreCase(pong);
        } catch (Exception e) {
            log.warn("[redis] 连接不可用: {}", e.getMessage());
            return false;
        }
    }

    public boolean exists(String key) {
        return Boolean.TRUE.equals(stringRedisTemplate.hasKey(key));
    }

    public Boolean remove(String key) {
        return stringRedisTemplate.delete(key);
    }

    public Boolean expire(String key, long seconds) {
        return stringRedisTemplate.expire(key, seconds, TimeUnit.SECONDS);
    }

    public boolean set(String key, Object value) {
        stringRedisTemplate.opsForValue().set(key, toText(value));
        return true;
    }

    public boolean set(String key, Object value, long seconds) {
        return set(key, value, seconds, TimeUnit.SECONDS);
    }

    public boolean set(String key, Object value, long timeout, TimeUnit unit) {
        if (timeout <= 0) {
            stringRedisTemplate.delete(key);
            return true;
        }
        stringRedisTemplate.opsForValue().set(key, toText(value), timeout, unit);
        return true;
    }

    public boolean setExpireMilliSeconds(String key, Object value, long millis) {
        return set(key, value, millis, TimeUnit.MILLISECONDS);
    }

    public Boolean setIfAbsent(String key, Object value, long seconds) {
        return stringRedisTemplate.opsForValue().setIfAbsent(key, toText(value), seconds, TimeUnit.SECONDS);
    }

    public <T> T get(String key, Class<T> clazz) {
        return fromText(stringRedisTemplate.opsForValue().get(key), clazz);
    }

    public <T> T get(String key, TypeReference<T> type) {
        return fromText(stringRedisTemplate.opsForValue().get(key), type);
    }

    public boolean tryLock(String key, String value, long millis) {
        return Boolean.TRUE.equals(stringRedisTemplate.opsForValue()
                .setIfAbsent(key, value, millis, TimeUnit.MILLISECONDS));
    }

    public Boolean releaseLock(String key) {
        return stringRedisTemplate.delete(key);
    }

    public boolean tryGetDistributedLock(String key, String requestId) {
        return tryLock(DISTRIBUTED_LOCK_PREFIX + key, requestId, DISTRIBUTED_LOCK_MILLIS);
    }

    public boolean releaseDistributedLock(String key, String requestId) {
        Long deleted = stringRedisTemplate.execute(RELEASE_SCRIPT, Collections.singletonList(DISTRIBUTED_LOCK_PREFIX + key), requestId);
        return deleted != null && deleted > 0;
    }

    public void hPut(String key, String field, Object value) {
        hashOps().put(key, field, toText(value));
    }

    public void hPut(String key, String field, Object value, long seconds) {
        hPut(key, field, value);
        expire(key, seconds);
    }

    public void hPutAll(String key, Map<String, ?> map) {
        Map<String, String> texts = new LinkedHashMap<>(map.size());
        map.forEach((field, value) -> texts.put(field, toText(value)));
        hashOps().putAll(key, texts);
    }

    public <T> T hGet(String key, String field, Class<T> clazz) {
        return fromText(hashOps().get(key, field), clazz);
    }

    public <T> Map<String, T> hGetAll(String key, Class<T> clazz) {
        Map<String, String> entries = hashOps().entries(key);
        Map<String, T> result = new LinkedHashMap<>(entries.size());
        entries.forEach((field, text) -> result.put(field, fromText(text, clazz)));
        return result;
    }

    public Long hDelete(String key, String... fields) {
        if (fields == null || fields.length == 0) {
            return 0L;
        }
        return hashOps().delete(key, (Object[]) fields);
    }

    public Long lRightPush(String key, Object value) {
        return stringRedisTemplate.opsForList().rightPush(key, toText(value));
    }

    public Long lRightPushAll(String key, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return lLen(key);
        }
        List<String> texts = new ArrayList<>(values.size());
        values.forEach(value -> texts.add(toText(value)));
        return stringRedisTemplate.opsForList().rightPushAll(key, texts);
    }

    public <T> List<T> lRange(String key, long start, long end, Class<T> clazz) {
        List<String> texts = stringRedisTemplate.opsForList().range(key, start, end);
        List<T> result = new ArrayList<>(texts == null ? 0 : texts.size());
        if (texts != null) {
            texts.forEach(text -> result.add(fromText(text, clazz)));
        }
        return result;
    }

    public Long lLen(String key) {
        Long size = stringRedisTemplate.opsForList().size(key);
        return size == null ? 0L : size;
    }

    public Long lRemove(String key, long count, Object value) {
        return stringRedisTemplate.opsForList().remove(key, count, toText(value));
    }

    private HashOperations<String, String, String> hashOps() {
        return stringRedisTemplate.opsForHash();
    }

    private static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        return JSON.toJSONString(value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromText(String text, Class<T> clazz) {
        if (text == null) {
            return null;
        }
        if (clazz == String.class || clazz == CharSequence.class) {
            return (T) text;
        }
        if (text.isEmpty()) {
            return null;
        }
        if (clazz == Object.class) {
            try {
                return (T) JSON.parse(text);
            } catch (Exception e) {
                return (T) text;
            }
        }
        return JSON.parseObject(text, clazz);
    }

    @SuppressWarnings("unchecked")
    private static <T> T fromText(String text, TypeReference<T> type) {
        if (text == null) {
            return null;
        }
        if (type.getType() == String.class) {
            return (T) text;
        }
        if (text.isEmpty()) {
            return null;
        }
        return JSON.parseObject(text, type);
    }
}
