package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;

/** Stand-in for the cloud centre's free space count sent to a camera. */
@Data
public class FreeSpaceRequest implements Serializable {
    private Integer freeSpace;
    private Integer realFreeSpace;
    private Integer showFreeSpace;
    private String showFreeSpaceName;
    private Integer totalSpace;
    private Long time;
}
