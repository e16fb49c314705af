package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's current car at an exit channel with its matched entry.
 */
@Data
public class ExitCarInfoResponse extends EnexCarInfoBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String exitNum;
    private String enterNum;
    private String orderNum;
    private String localOrderNum;
    private Integer type;
    private Integer carType;
    private Date enterTime;
    private Date exitTime;
    private Integer noneEnterFlag;
    private String imgUrl;
    private String imgPath;
}
