package com.ellerix.cloudcenter.domain.request;

import java.io.Serializable;
import java.util.List;

import com.ellerix.park.domain.dto.TagsDto;

import com.ellerix.common.annotation.NotNull;

import lombok.Data;

/**
 * Stand-in for the cloud centre's car-enter request DTO.
 */
@Data
public class CarEnterRequest implements Serializable {
    private Long parkId;
    private String parkCode;
    private String inandoutCode;
    private String inandoutName;
    private String orderNum;
    @NotNull
    private String plateNum;
    private String plateColor;
    private String carColor;
    private Integer type;
    private Integer carType;
    private String carDesc;
    @NotNull
    private Long enterTime;
    private Long firstRecTime;
    private Long reportTime;
    private Integer enterWay;
    private Integer enterTerminal;
    @NotNull
    private Integer openFlag;
    @NotNull
    private Integer property;
    @NotNull
    private Integer triggerType;
    private String triggerNo;
    private Integer reliability;
    private Integer shamFlag;
    private String maxImage;
    private String smallImage;
    private String operaUser;
    private String remark;
    private String visitorPhone;
    private String visitorVisitNum;
    private boolean visitorQrRegistration;
    private List<TagsDto> tags;
    private Boolean noneEnterFlag = false;
    private boolean addedOrder;
    private boolean replenishOrder;
    private boolean fullNoPass;
    private boolean debug;
}
