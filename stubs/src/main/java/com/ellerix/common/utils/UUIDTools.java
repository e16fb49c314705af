package com.ellerix.common.utils;

import java.util.UUID;

/**
 * Stand-in for the platform's shared id helpers.
 */
public final class UUIDTools {

    private static final char[] ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private UUIDTools() {
    }

    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Eight characters: each 16 bits of a random UUID picks one of 62 letters and digits.
     */
    public static String generateShortUuid() {
        String hex = getUuid();
        StringBuilder builder = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            int chunk = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
            builder.append(ALPHABET[chunk % ALPHABET.length]);
        }
        return builder.toString();
    }
}
