package com.ellerix.open.domain.request.iot.camera;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the open service's IoT prepay sync down message; payTime in milliseconds. */
@Data
public class IotPrepaySyncRequest implements Serializable {
    private String messageId;
    private String orderNum;
    private String plateNum;
    private String paidPrice;
    private String payTime;
}
