/*
 * Maps ice_firmware rows that tie a version string to a product model id and an uploaded file id.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 设备固件版本
 */
@Data
@TableName("ice_firmware")
public class Firmware implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer productModelId;

    private String firmwareVersion;

    /**
     * Has the same Integer type as the File entity's generated key.
     */
    private Integer fileId;

    private String operAccount;
}
