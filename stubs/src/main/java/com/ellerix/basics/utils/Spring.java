package com.ellerix.basics.utils;

/**
 * Stand-in for the platform's shared static lookup of Spring beans by name, in the context that
 * com.ellerix.common.utils.SpringUtils holds.
 */
public final class Spring {

    private Spring() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        return (T) com.ellerix.common.utils.SpringUtils.getContext().getBean(name);
    }
}
