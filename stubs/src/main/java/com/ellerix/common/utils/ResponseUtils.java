package com.ellerix.common.utils;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the platform's shared builder of JSON answers to device reports.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    public static String setResponse(String code, String msg) {
        return JsonUtils.toString(new ObjectResponse<>(code, msg));
    }
}
