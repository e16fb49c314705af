package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's LCD screen text of one display type.
 */
@Data
public class LcdDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer displayType;
    private String content;
    private String ledColor;
}
