/*
 * Carries a firmware upgrade to save: park, task id, device serial, new version, file path and
 * size, and channel; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.ellerix.park.domain.dto;

import lombok.Data;

/**
 * @Description 固件升级保存DTO
 */
@Data
public class FirmwareUpgradeDTO {
    /**
     * 停车场ID
     */
    private Long parkId;

    private String taskId;

    /**
     * 设备序列号
     */
    private String sn;

    /**
     * 升级版本
     */
    private String newFirmwareVer;

    /**
     * 升级文件路径
     */
    private String firmwarePath;

    /**
     * 升级文件大小
     */
    private Long firmwareSize;

    /**
     * 升级通道编号
     */
    private Integer upgradeChannel;

}
