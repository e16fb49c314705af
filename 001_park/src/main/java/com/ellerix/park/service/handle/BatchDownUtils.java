package com.ellerix.park.service.handle;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Fail reasons of a batch-down sub task: each distinct reason once, joined by ";".
 */
public class BatchDownUtils {

    private static final String SEPARATOR = ";";

    private BatchDownUtils() {
    }

    /**
     * The reason shown for a device's failure message; a device that gave none failed for an
     * unknown cause.
     */
    public static String convertMsg(String msg) {
        return StringUtils.isBlank(msg) ? "未知错误" : msg;
    }

    /**
     * The sub task's earlier reasons with this one added, unless it is already among them.
     */
    public static String convertMsgAndGetNewMsg(String reason, String msg) {
        String newMsg = convertMsg(msg);
        if (StringUtils.isBlank(reason)) {
            return newMsg;
        }
        // Exact match against each ";" part. E.g. "超时" added to "离线;超时" returns it unchanged;
        // added to "离线" it gives "离线;超时". A blank msg is stored as 未知错误 once.
        if (Arrays.asList(reason.split(SEPARATOR)).contains(newMsg)) {
            return reason;
        }
        return reason + SEPARATOR + newMsg;
    }
}
