package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import lombok.Data;

/**
 * Stand-in for the cloud centre's in-park car found by plate search.
 */
@Data
public class SearchCarResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderNum;
    private String plateNum;
    private Integer carType;
    private String enterTime;
    private String enterImage;
    private Integer payStatus;
}
