package com.ellerix.common.domain.request;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the platform's envelope of a message between cloud and camera.
 */
@Data
public class P2cBaseRequest<T> implements Serializable {
    private String messageId;
    private String cmd;
    private String token;
    private T bizContent;
}
