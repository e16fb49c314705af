package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's in-park car record.
 */
@Data
public class EnterCarDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long regionId;
    private String orderNum;
    private String plateNumber;
    private String parkName;
    private Integer type;
    private Integer carType;
    private Date enterTime;
    private Long parkTime;
    private String parkTimeStr;
    private String enterName;
    private String imgUrl;
    private Integer noneEnterFlag;
    private Integer reliability;
    private Integer hasSon;
    private List<Integer> orderTag;
    private String remark;
    private Integer enterWay;
    private String enterOperAccount;
    private Integer enterTerminal;
}
