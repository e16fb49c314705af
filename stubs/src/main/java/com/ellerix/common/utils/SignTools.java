package com.ellerix.common.utils;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stand-in for the platform's shared MD5 signing of requests.
 */
public final class SignTools {

    private static final String SIGN_FIELD = "sign";

    private SignTools() {
    }

    /**
     * The sign is the upper-case hex MD5 of every non-empty field but "sign" as key=value in
     * ascending key order joined by "&amp;", followed by "&amp;key=" and the secret; object values are
     * written as JSON with sorted keys.
     */
    public static boolean verifyMD5Sign(Object request, String secretKey) {
        if (request == null || secretKey == null) {
            return false;
        }
        JSONObject fields = (JSONObject) JSON.toJSON(request);
        String sign = fields.getString(SIGN_FIELD);
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        return sign.equalsIgnoreCase(md5Sign(fields, secretKey));
    }

    public static String getMD5Sign(Object request, String secretKey) {
        return md5Sign((JSONObject) JSON.toJSON(request), secretKey);
    }

    private static String md5Sign(Map<String, Object> fields, String secretKey) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (SIGN_FIELD.equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            String value = entry.getValue() instanceof String
                    ? (String) entry.getValue()
                    : JSON.toJSONString(entry.getValue(), SerializerFeature.MapSortField, SerializerFeature.SortField);
            if (!value.isEmpty()) {
                sorted.put(entry.getKey(), value);
            }
        }
        String text = sorted.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining("&"));
        return DigestUtils.md5Hex(text + "&key=" + secretKey).toUpperCase();
    }
}
