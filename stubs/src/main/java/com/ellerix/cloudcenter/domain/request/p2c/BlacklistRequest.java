package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's black list entry sent to a camera. */
@Data
public class BlacklistRequest implements Serializable {
    private Integer id;
    private String plate;
    private Integer carType;
    private Integer type;
    private Integer status;
    private Integer operateType;
}
