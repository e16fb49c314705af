package com.ellerix.cloudcenter.domain.constants;

/**
 * Stand-in for the cloud centre's month card statuses (3 is a refunded card, set directly by its
 * callers).
 */
public final class CardStatusConstants {

    public static final Integer 生效中 = 1;

    public static final Integer 待生效 = 2;

    public static final Integer 已过期 = 4;

    private CardStatusConstants() {
    }
}
