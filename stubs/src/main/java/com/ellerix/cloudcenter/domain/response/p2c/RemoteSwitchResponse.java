package com.ellerix.cloudcenter.domain.response.p2c;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the cloud centre's camera answer to a remote barrier open or close.
 */
@Data
public class RemoteSwitchResponse implements Serializable {
    private Integer result;
    private Long executeTime;
    private String image;
}
