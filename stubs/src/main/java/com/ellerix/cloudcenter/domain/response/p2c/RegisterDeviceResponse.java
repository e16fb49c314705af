package com.ellerix.cloudcenter.domain.response.p2c;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's register reply to a camera.
 */
@Data
public class RegisterDeviceResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    private Long cloudTime;
    private String parkCode;
    private Integer enexType;
}
