package com.ellerix.basics.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's shared fuzzy plate matching.
 */
public final class FuzzyPlateTools {

    private static final char WILDCARD = '_';

    private FuzzyPlateTools() {
    }

    /**
     * SQL LIKE patterns of the plate with {@code count} of its characters replaced by the
     * single-character wildcard "_", one for every choice of positions; a count of 0 gives the plate itself.
     */
    public static List<String> fuzzyCharacter(String plateNum, int count) {
        List<String> patterns = new ArrayList<>();
        if (plateNum == null || plateNum.isEmpty() || count < 0 || count > plateNum.length()) {
            return patterns;
        }
        collect(plateNum.toCharArray(), 0, count, patterns);
        return patterns;
    }

    private static void collect(char[] chars, int from, int remaining, List<String> patterns) {
        if (remaining == 0) {
            patterns.add(new String(chars));
            return;
        }
        for (int i = from; i <= chars.length - remaining; i++) {
            char original = chars[i];
            chars[i] = WILDCARD;
            collect(chars, i + 1, remaining - 1, patterns);
            chars[i] = original;
        }
    }
}
