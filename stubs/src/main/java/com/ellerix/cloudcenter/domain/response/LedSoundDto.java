package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's voice text of one sound type.
 */
@Data
public class LedSoundDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer soundType;
    private String content;
}
