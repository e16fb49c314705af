package com.ellerix.basics.utils;

/**
 * Stand-in for the platform's shared regular expressions.
 */
public final class RegStr {

    public static final String MOBILE = "^1[3-9]\\d{9}$";

    private RegStr() {
    }
}
