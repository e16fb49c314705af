/*
 * Keeps a process-wide static registry of ONS message producers by string key; remove returns the
 * producer it took out, or null if none was stored.
 */
package com.ellerix.park.mqtt;

import com.aliyun.openservices.ons.api.Producer;

import java.util.HashMap;
import java.util.Map;

public class ProducerMap {
    private static final Map<String,Producer> PRODUCER_MAP = new HashMap<>();

    public static void put(String key, Producer producer) {
        PRODUCER_MAP.put(key, producer);
    }

    public static Producer get(String key) {
        return PRODUCER_MAP.get(key);
    }

    public static Producer remove(String key) {
        return PRODUCER_MAP.remove(key);
    }
}
