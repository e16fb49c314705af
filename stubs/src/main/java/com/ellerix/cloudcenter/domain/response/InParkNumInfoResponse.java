package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's park space and in-park car counts.
 */
@Data
public class InParkNumInfoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer parkSpaceNum;
    private Integer inParkNum;
    private Integer totalParkNum;
}
