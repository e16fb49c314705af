package com.ellerix.basics.utils;

/**
 * Stand-in for the platform's shared static lookup of Spring beans by type, in the context that
 * com.ellerix.common.utils.SpringUtils holds.
 */
public final class SpringUtils {

    private SpringUtils() {
    }

    public static <T> T getBean(Class<T> type) {
        return com.ellerix.common.utils.SpringUtils.getContext().getBean(type);
    }
}
