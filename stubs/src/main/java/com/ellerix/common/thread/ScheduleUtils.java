package com.ellerix.common.thread;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the platform's shared scheduling helpers.
 */
public final class ScheduleUtils {

    private static final Logger log = LoggerFactory.getLogger(ScheduleUtils.class);

    private ScheduleUtils() {
    }

    /**
     * Runs the task up to {@code times} times, the first after {@code initialDelayMillis} and each
     * next one {@code delayMillis} after the previous ended. The task gets the attempt number from 1
     * and answers true or false to stop, or null to go on; an exception counts as null.
     */
    public static void scheduleFixTimesWithFixDelay(ScheduledExecutorService scheduler, Function<Integer, Boolean> task,
                                                    int times, long initialDelayMillis, long delayMillis) {
        if (times <= 0) {
            return;
        }
        schedule(scheduler, task, 1, times, initialDelayMillis, delayMillis);
    }

    private static void schedule(ScheduledExecutorService scheduler, Function<Integer, Boolean> task,
                                 int index, int times, long delayMillis, long nextDelayMillis) {
        scheduler.schedule(() -> {
            Boolean result = null;
            try {
                result = task.apply(index);
            } catch (RuntimeException e) {
                log.error("第{}次定时任务执行异常", index, e);
            }
            if (result == null && index < times) {
                schedule(scheduler, task, index + 1, times, nextDelayMillis, nextDelayMillis);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
