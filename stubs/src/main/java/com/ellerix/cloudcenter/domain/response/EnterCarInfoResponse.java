package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's entry trace of a channel's current car.
 */
@Data
public class EnterCarInfoResponse extends EnexCarInfoBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String enterNum;
    private String orderNum;
    private Integer type;
    private Integer carType;
    private Date enterTime;
    private String imgUrl;
    private String imgPath;
}
