package com.ellerix.park.service.down.iot;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Sends a camera command that P2cDownHandle has no IoT call of its own for; the bean is
 * "iot<Cmd>ServiceImpl".
 */
public interface IotDownService<T> {

    /**
     * messageId comes from the caller rather than being made here.
     */
    ObjectResponse<?> send(T payload, String deviceNo, String messageId);
}
