package com.ellerix.cloudcenter.domain.response;

import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/**
 * Stand-in for the cloud centre's channel alarm with its park, channel and device.
 */
@Data
public class ChannelAlarmDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long parkId;
    private String parkCode;
    private String parkName;
    private String aisleCode;
    private String aisleName;
    private Integer aisleType;
    private String image;
    private String remark;
    private Date createTime;
    private Integer trusteeshipStatus;
    private Date trusteeshipEndTime;
    private String serialNumber;
    private String voiceDeviceId;
    private String yuneasyNumber;
    private String videoUrl;
    private String iceMorSn;
    private String iceMorVideoUrl;
    private String ip;
    private Integer port;
}
