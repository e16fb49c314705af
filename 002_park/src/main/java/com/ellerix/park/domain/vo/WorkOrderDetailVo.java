/*
 * Carries one work order for display: the inherited WorkOrder fields plus its park code and name,
 * channel name, image string, cancel reason, resolution text and picture, and the handling staff
 * user. Equality also compares the inherited fields.
 */
package com.ellerix.park.domain.vo;

import com.ellerix.park.domain.entity.WorkOrder;
import com.ellerix.user.domain.vo.SaasCsUserVo;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * 停车场工单列表
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class WorkOrderDetailVo extends WorkOrder implements Serializable {

    /**
     * 停车场编号
     */
    private String parkCode;

    /**
     * 停车场名称
     */
    private String parkName;

    /**
     * 当前设备的通道名称
     */
    private String channelName;

    /**
     * 工单图片信息集合
     */
    private String imageUrlStr;

    /**
     * 取消原因
     */
    private String cancelReason;

    /**
     * 故障解决方案
     */
    private String textDesc;

    /**
     * 故障解决方案图片
     */
    private String pictureDesc;
    
    /**
	 * 工单处理人员信息
	 */
	private SaasCsUserVo saasCsUserVo;

@Override
    public String toString() {
        return "WorkOrderDetailVo(parkCode=" + getParkCode() + ", parkName=" + getParkName() + ", channelName=" + getChannelName() + ", imageUrlStr=" + getImageUrlStr() + ", cancelReason=" + getCancelReason() + ", textDesc=" + getTextDesc() + ", pictureDesc=" + getPictureDesc() + ", saasCsUserVo=" + getSaasCsUserVo() + ")";
    }
}
