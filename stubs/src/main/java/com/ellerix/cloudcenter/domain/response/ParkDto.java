package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's park of a user.
 */
@Data
public class ParkDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String parkCode;
    private String parkName;
}
