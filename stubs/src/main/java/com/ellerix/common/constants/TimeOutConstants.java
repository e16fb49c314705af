package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared timeouts, in seconds.
 */
public final class TimeOutConstants {

    public static final Integer REDIS_TIMEOUT = 60;

    private TimeOutConstants() {
    }
}
