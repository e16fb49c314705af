/*
 * Serializable row for a firmware list view, holding id, device type, model, version, package
 * name, creation time and operator account. Fields are set and read through plain accessors with
 * no checks, and toString reads every value through the getters. The device type name starts as
 * 识别摄像机 unless a caller overwrites it.
 */
package com.ellerix.park.domain.dto;

import java.io.Serializable;

/**
 * @Description 固件列表dto
 */
public class FirmwareListDTO implements Serializable {
    /**
     * 固件id
     */
    private Integer firmwareId;

    /**
     * 设备类型
     */
    private String deviceTypeName = "识别摄像机";

    /**
     * 型号
     */
    private String productModel;

    /**
     * 固件版本
     */
    private String firmwareVersion;

    /**
     * 固件包名称
     */
    private String firmwareName;

    /**
     * 创建时间
     */
    private String addTime;

    /**
     * 操作账号
     */
    private String operAccount;

    /**
     * Built from getters rather than fields, so a null field prints as the text null; a fresh
     * instance shows firmwareId=null but deviceTypeName=识别摄像机.
     */
    @Override
    public String toString() {
        return "FirmwareListDTO(firmwareId=" + this.getFirmwareId() + ", deviceTypeName=" + this.getDeviceTypeName() + ", productModel=" + this.getProductModel() + ", firmwareVersion=" + this.getFirmwareVersion() + ", firmwareName=" + this.getFirmwareName() + ", addTime=" + this.getAddTime() + ", operAccount=" + this.getOperAccount() + ")";
    }

    public void setFirmwareId(Integer firmwareId) {
        this.firmwareId = firmwareId;
    }

    /**
     * Replaces the preset device type name; passing null clears it, and toString then prints null.
     */
    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    /**
     * Stores the creation time as already-formatted text; no parsing or format check happens here.
     */
    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setOperAccount(String operAccount) {
        this.operAccount = operAccount;
    }

    public Integer getFirmwareId() {
        return firmwareId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getOperAccount() {
        return operAccount;
    }
}
