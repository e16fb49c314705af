package com.ellerix.common.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the platform's shared message to a camera broadcast on the Redis socket channel.
 */
@Data
public class P2cBaseMsg<T> implements Serializable {
    private String sn;
    private String module;
    private String cmd;
    private T data;
}
