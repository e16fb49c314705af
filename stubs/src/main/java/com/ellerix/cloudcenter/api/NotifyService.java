package com.ellerix.cloudcenter.api;

import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

/**
 * Stand-in for the cloud centre's callback interface that a down-command bean implements to handle the device's reply.
 */
public interface NotifyService<T> {
    default void notify(String messageId, ObjectResponse<String> response, SendInfoRecord<T> sendInfoRecord) {
    }
}
