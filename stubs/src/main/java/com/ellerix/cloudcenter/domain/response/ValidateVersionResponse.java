package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's check whether a firmware version exists.
 */
@Data
public class ValidateVersionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer isExist;
}
