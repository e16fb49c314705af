package com.ellerix.common.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in for the platform's shared asynchronous reply channel: a caller that got a message id
 * waits until the reply for it is announced (or the time runs out), then reads the reply that the
 * answering side stored under {@link #getMessageKey(String)}.
 */
public class AsyncNotifyInterface {
    public static final String topic = "notify.park";

    private static final String MESSAGE_KEY_PREFIX = "async:notify:message:";

    private static final Map<String, CountDownLatch> WAITING = new ConcurrentHashMap<>();

    public static String getTopic() {
        return topic;
    }

    public static String getMessageKey(String messageId) {
        return MESSAGE_KEY_PREFIX + messageId;
    }

    public static void notify(String messageId, String topicSource, Function<String, ?> sender) {
        sender.apply(topicSource);
        CountDownLatch latch = WAITING.get(messageId);
        if (latch != null) {
            latch.countDown();
        }
    }

    public static <T> T wait(String messageId, Long timeoutMillis, Supplier<T> reader) {
        CountDownLatch latch = WAITING.computeIfAbsent(messageId, id -> new CountDownLatch(1));
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            WAITING.remove(messageId);
        }
        return reader.get();
    }
}
