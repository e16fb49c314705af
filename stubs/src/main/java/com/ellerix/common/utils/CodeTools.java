package com.ellerix.common.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the platform's shared generator of order and trade numbers: a timestamp, a rolling sequence and random digits.
 */
public final class CodeTools {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private CodeTools() {
    }

    public static String GenerateOrderNum() {
        return generate();
    }

    public static String GenerateTradeNo() {
        return generate();
    }

    private static String generate() {
        int sequence = Math.floorMod(SEQUENCE.getAndIncrement(), 1000);
        int random = ThreadLocalRandom.current().nextInt(1000);
        return LocalDateTime.now().format(STAMP) + String.format("%03d%03d", sequence, random);
    }
}
