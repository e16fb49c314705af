package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * Stand-in for the cloud centre's exited car record.
 */
@Data
public class ExitCarDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String orderNo;
    private String plateNumber;
    private String parkName;
    private Integer type;
    private Integer carType;
    private Date enterTime;
    private Date exitTime;
    private Long parkTime;
    private String parkTimeStr;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private String operAccouont;
    private Integer hasSon;
    private Integer noneEnterFlag;
    private Integer oddStatus;
    private String enterImg;
    private String exitImg;
    private String enterName;
    private String exitName;
    private List<Integer> orderTag;
    private Integer enterWay;
    private Integer exitWay;
    private String enterOperAccount;
    private String exitOperAccount;
    private Integer enterTerminal;
    private Integer exitTerminal;
    private String enterRemark;
    private String exitRemark;
}
