/*
 * Carries an action on a work order: its id, an event code, a cancel reason and text or picture
 * descriptions, none validated.
 */
package com.ellerix.park.domain.request;

import lombok.Data;

import java.io.Serializable;

/**
 * 功能描述：操作工单参数
 */
@Data
public class WorkOrderOperationParam implements Serializable{

    private Long workOrderId;

    private Integer orderEvent;

    private String cancelReason;
    /**
     * 内容
     */
    private String textDesc;

    private String pictureDesc;
}
