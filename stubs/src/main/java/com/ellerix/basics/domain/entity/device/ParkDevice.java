package com.ellerix.basics.domain.entity.device;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the basics service's park device entity. */
@Data
@TableName("park_device")
public class ParkDevice implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Integer channelId;
    private String deviceNo;
    private String serialNumber;
    private Integer type;
    private Integer status;
    private String ip;
    private Integer port;
    private String videoUrl;
    private Integer voicevendorType;
    private String productModel;
    private String firmwareVersion;
    private Integer protocolType;
    private String protocolVer;
    private String network;
    private Integer newBluetooth;
    private Integer wirelessCarrier;
    private Integer callMethods;
    private Integer isDualcamera;
    private Integer isMaster;
    private Integer oemType;
    private String yuneasyNumber;
    private Date createTime;
    private Date endUpdatetime;
    private Integer delFlag;
}
