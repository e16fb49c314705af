package com.ellerix.redis.handle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ellerix.third.utils.RedisUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's read-through Redis cache: a miss runs the loader and keeps its non-empty result for the given milliseconds.
 */
@Component
public class RedisHandle {

    private static final Logger log = LoggerFactory.getLogger(RedisHandle.class);

    @Autowired
    private RedisUtils redisUtils;

    public <T> T cacheObject(String key, Class<T> clazz, Supplier<T> loader, long timeoutMillis) {
        T cached = redisUtils.get(key, clazz);
        if (cached != null) {
            return cached;
        }
        T loaded = loader.get();
        if (loaded != null) {
            redisUtils.set(key, loaded, timeoutMillis, TimeUnit.MILLISECONDS);
        }
        return loaded;
    }

    public <T> T cacheObject(String key, TypeReference<T> type, Supplier<T> loader, long timeoutMillis) {
        T cached = redisUtils.get(key, type);
        if (cached != null) {
            return cached;
        }
        T loaded = loader.get();
        if (loaded != null) {
            redisUtils.set(key, loaded, timeoutMillis, TimeUnit.MILLISECONDS);
        }
        return loaded;
    }

    public <T> List<T> cacheList(String key, Class<T> clazz, Supplier<List<T>> loader, long timeoutMillis) {
        String cached = redisUtils.get(key, String.class);
        if (cached != null && !cached.isEmpty()) {
            return JSON.parseArray(cached, clazz);
        }
        List<T> loaded = loader.get();
        if (loaded != null && !loaded.isEmpty()) {
            redisUtils.set(key, loaded, timeoutMillis, TimeUnit.MILLISECONDS);
        }
        return loaded;
    }

    public <T> Map<String, List<T>> cacheListMap(String key, Class<T> clazz, Supplier<Map<String, List<T>>> loader,
                                                 long timeoutMillis) {
        Map<String, String> cached = redisUtils.hGetAll(key, String.class);
        if (!cached.isEmpty()) {
            Map<String, List<T>> result = new LinkedHashMap<>(cached.size());
            cached.forEach((field, text) -> result.put(field, parseList(text, clazz)));
            return result;
        }
        Map<String, List<T>> loaded = loader.get();
        if (loaded == null || loaded.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Map<String, List<T>> result = new LinkedHashMap<>(loaded.size());
        loaded.forEach((field, list) -> result.put(field, list == null ? new ArrayList<>() : list));
        storeHash(key, result, timeoutMillis);
        return result;
    }

    public <T> List<T> getListFromMap(String key, String field, Class<T> clazz,
                                      Supplier<Map<String, List<T>>> loader, long timeoutMillis) {
        if (redisUtils.exists(key)) {
            return parseList(redisUtils.hGet(key, field, String.class), clazz);
        }
        List<T> list = cacheListMap(key, clazz, loader, timeoutMillis).get(field);
        return list == null ? new ArrayList<>() : list;
    }

    public <T> Map<String, T> cacheObjectMap(String key, Class<T> clazz, Supplier<Map<String, T>> loader,
                                             long timeoutMillis) {
        Map<String, T> cached = redisUtils.hGetAll(key, clazz);
        if (!cached.isEmpty()) {
            return cached;
        }
        Map<String, T> loaded = loader.get();
        if (loaded == null || loaded.isEmpty()) {
            return new LinkedHashMap<>();
        }
        Map<String, T> result = new LinkedHashMap<>(loaded.size());
        loaded.forEach((field, value) -> {
            if (value != null) {
                result.put(field, value);
            }
        });
        storeHash(key, result, timeoutMillis);
        return result;
    }

    public <T> T getObjectFromMap(String key, String field, Class<T> clazz, Supplier<Map<String, T>> loader,
                                  long timeoutMillis) {
        if (redisUtils.exists(key)) {
            return redisUtils.hGet(key, field, clazz);
        }
        return cacheObjectMap(key, clazz, loader, timeoutMillis).get(field);
    }

    public void delete(String key) {
        redisUtils.remove(key);
        log.debug("[缓存删除] key[{}]", key);
    }

    private void storeHash(String key, Map<String, ?> values, long timeoutMillis) {
        if (values.isEmpty()) {
            return;
        }
        redisUtils.hPutAll(key, values);
        redisUtils.getStringRedisTemplate().expire(key, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static <T> List<T> parseList(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = JSON.parseArray(text, clazz);
        return list == null ? new ArrayList<>() : list;
    }
}
