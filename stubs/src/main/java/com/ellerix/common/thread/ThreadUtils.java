package com.ellerix.common.thread;

import java.util.Map;

import org.slf4j.MDC;

/**
 * Stand-in for the platform's shared thread helpers that carry the caller's log context (trace id) into pooled tasks.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static Runnable wrapTrace(Runnable task) {
        Map<String, String> callerContext = MDC.getCopyOfContextMap();
        return () -> {
            Map<String, String> previous = MDC.getCopyOfContextMap();
            if (callerContext == null) {
                MDC.clear();
            } else {
                MDC.setContextMap(callerContext);
            }
            try {
                task.run();
            } finally {
                if (previous == null) {
                    MDC.clear();
                } else {
                    MDC.setContextMap(previous);
                }
            }
        };
    }
}
