package com.ellerix.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the platform's shared Base64 helpers.
 */
public final class Base64Tools {

    private Base64Tools() {
    }

    public static String decodeBase64String(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
