package com.ellerix.common.utils;

/**
 * Stand-in for the platform's shared boxed number parsing; null, blank or unparsable values give zero.
 */
public final class ToolsUtil {

    private ToolsUtil() {
    }

    public static Float parseFloat(Object value) {
        return NumberUtils.parseFloat(value);
    }

    public static Integer parseInt(Object value) {
        return NumberUtils.toInt(value);
    }
}
