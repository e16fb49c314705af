package com.ellerix.basics.sentinel;

import com.ellerix.common.domain.response.ObjectResponse;

/** Stand-in for the platform's Sentinel fallback holder. */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static ObjectResponse defaultFallbackHandle(Throwable e) {
        return ObjectResponse.failed("500", "系统繁忙");
    }
}
