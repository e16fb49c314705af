package com.ellerix.common.utils;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the platform's shared fastjson helpers.
 */
public final class JsonUtils {

    private static final String HIDDEN = "***";

    private JsonUtils() {
    }

    public static String toString(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        return JSON.toJSONString(value);
    }

    public static String toJsonString(Object value) {
        return toString(value);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    public static Map<String, Object> parseMap(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JSONObject();
        }
        return JSON.parseObject(json);
    }

    public static <T> T convert2bean(Object source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        if (clazz.isInstance(source)) {
            return clazz.cast(source);
        }
        if (source instanceof String) {
            return parseObject((String) source, clazz);
        }
        if (source instanceof JSONObject) {
            return ((JSONObject) source).toJavaObject(clazz);
        }
        return JSON.parseObject(JSON.toJSONString(source), clazz);
    }

    /**
     * Masks the value of every field with the given name, at any depth, so that large or secret
     * content stays out of logs. Text that is not JSON is returned unchanged.
     */
    public static String replaceJsonContent(String json, String fieldName) {
        if (json == null || fieldName == null) {
            return json;
        }
        Object parsed;
        try {
            parsed = JSON.parse(json);
        } catch (RuntimeException e) {
            return json;
        }
        if (!(parsed instanceof JSONObject) && !(parsed instanceof JSONArray)) {
            return json;
        }
        mask(parsed, fieldName);
        return JSON.toJSONString(parsed);
    }

    private static void mask(Object node, String fieldName) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                if (fieldName.equals(entry.getKey())) {
                    if (entry.getValue() != null) {
                        entry.setValue(HIDDEN);
                    }
                } else {
                    mask(entry.getValue(), fieldName);
                }
            }
        } else if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                mask(item, fieldName);
            }
        }
    }
}
