package com.ellerix.common.constants;

/**
 * Stand-in for the platform's shared pay channel codes.
 */
public final class PayChannelConstants {

    public static final int TALKBACK = 11;

    private PayChannelConstants() {
    }
}
