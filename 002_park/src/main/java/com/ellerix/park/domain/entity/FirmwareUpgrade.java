/*
 * Maps ice_firmware_upgrade rows, each describing one device's move from sourceVer to targetVer
 * with a status, reason and timestamps. The nested StatusEnum gives the numbers 0 to 3 for the
 * status column.
 */
package com.ellerix.park.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备固件升级任务
 */
@Data
@TableName("ice_firmware_upgrade")
public class FirmwareUpgrade implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String taskId;

    private Long parkId;

    private String sn;

    private Integer deviceType;

    private String channelName;

    private String productModel;

    private String sourceVer;

    private String targetVer;

    private Integer fileId;

    private Integer upgradeChannel;

    /**
     * Boxed Integer, so a row read with a SQL NULL has no status rather than 0.
     */
    private Integer status;

    private String reason;

    private Date actionTime;

    private String operAccount;

    private Date updateTime;

    /**
     * Declared in numeric order, so ordinal() equals status for every constant (升级成功 has ordinal 3
     * and status 3). The value is exposed as a public final field, not through a getter.
     */
    public enum StatusEnum {
        待升级(0),
        升级中(1),
        升级失败(2),
        升级成功(3);

        public final Integer status;

        StatusEnum(Integer status) {
            this.status = status;
        }
    }
}
