package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's month card order detail.
 */
@Data
public class MonthOrderDto implements Serializable {

    private static final long serialVersionUID = 1L;


}
