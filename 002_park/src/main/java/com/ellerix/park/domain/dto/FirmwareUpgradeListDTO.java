package com.ellerix.park.domain.dto;

import lombok.Data;

/**
 * 固件升级以及列表响应DTO
 */
@Data
public class FirmwareUpgradeListDTO {
    /**
     * 固件流水号
     */
    private String taskId;

    /**
     * 任务状态
     * 创建预备任务：0<br>
     * 正在执行任务：1<br>
     * 执行任务成功：2<br>
     * 执行任务失败：3<br>
     * 主动取消任务：4<br>
     */
    private Integer taskStatus;

    /**
     * 设备类型
     * 识别摄像机
     */
    private Integer deviceType;

    /**
     * IP地址
     */
    private String ip;

    /**
     * 停车场名称
     */
    private String parkName;

    /**
     * 通道名称
     */
    private String channelName;

    /**
     * 设备状态
     * 离线：0<br>
     * 在线：1<br>
     */
    private Integer deviceStatus;

    /**
     * 序列号
     */
    private String sn;

    /**
     * 厂家类型
     */
    private String productModel;

    /**
     * 源版本号
     */
    private String sourceVer;

    /**
     * 设备目标版本号
     */
    private String targetVer;

    /**
     * 执行时间
     */
    private String actionTime;

    /**
     * 结束时间
     */
    private String finishTime;

    /**
     * 操作账号
     */
    private String operAccount;
}
