package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared Redis keys and channels.
 */
public final class RedisKeyConstants {

    public static final String SOCKET_MSG_TOPIC = "SOCKET_MSG_TOPIC";

    private RedisKeyConstants() {
    }
}
