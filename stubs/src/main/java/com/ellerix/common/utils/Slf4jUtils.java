package com.ellerix.common.utils;

import org.slf4j.MDC;

/**
 * Stand-in for the platform's shared access to the log trace id kept in the slf4j MDC.
 */
public final class Slf4jUtils {

    public static final String TRACE_ID = "traceId";

    private Slf4jUtils() {
    }

    public static String getTraceId() {
        String traceId = MDC.get(TRACE_ID);
        return traceId != null ? traceId : UUIDTools.getUuid();
    }
}
