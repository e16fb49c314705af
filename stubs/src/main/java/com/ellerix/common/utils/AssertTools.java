package com.ellerix.common.utils;

import com.ellerix.common.exception.ResponseBodyException;

/**
 * Stand-in for the platform's shared assertions that fail with a result code.
 */
public final class AssertTools {

    private AssertTools() {
    }

    public static void notNull(Object value, String code, String msg) {
        if (value == null) {
            throw new ResponseBodyException(code, msg);
        }
    }
}
