package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's remote-control setting sent to a camera: its lane and the park's gate switch type. */
@Data
public class KeyValueRequest implements Serializable {
    private String inandoutCode;
    private Integer inandoutType;
    private Integer switchType;
}
