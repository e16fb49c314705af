package com.ellerix.park.service.down;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One down command for a device: the command type sent (reqServiceType), the business record it
 * belongs to (serviceType, serviceId, taskId, recordId) and its payload. A second part
 * (nextPayLoad) is sent after the device answers the first.
 */
@Data
@NoArgsConstructor
public class Message<T> implements Serializable {

    private Long parkId;
    private Long serviceId;
    private Integer serviceType;
    private Integer reqServiceType;
    private Long taskId;
    private Long recordId;
    private String messageId;
    private T payload;
    private Object nextPayLoad;

    public Message(Long parkId, Integer serviceType, T payload) {
        this.parkId = parkId;
        this.serviceType = serviceType;
        // reqServiceType starts as serviceType, so a message built this way is sent as the type of
        // its own record.
        this.reqServiceType = serviceType;
        this.payload = payload;
    }
}
