package com.ellerix.common.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the platform's shared asynchronous reply: the routing topic, the message id and the result.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AsyncNotifyMsg<T> implements Serializable {
    private String topic;
    private String messageId;
    private T message;
}
