package com.ellerix.cloudcenter.domain.request.pnc;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the cloud centre's lane and device list returned to a PNC park. */
@Data
public class ChannelInfoRequest implements Serializable {
    private Integer channelNum;
    private List<ChannelData> channelData;

    @Data
    public static class ChannelData implements Serializable {
        private String channelCode;
        private String channelName;
        private Integer gateType;
        private Integer noCardRun;
        private Integer qrcodeType;
        private Integer tempCarRun;
        private Integer vagueType;
        private Integer yellowCarRun;
        private Integer deviceNum;
        private List<DeviceData> deviceData;
    }

    @Data
    public static class DeviceData implements Serializable {
        private String deviceCode;
        private Integer deviceType;
        private String serialNumber;
        private Integer callMethods;
        private Integer dualCamera;
        private String ip;
        private Integer port;
        private Integer masterCamera;
        private String videoUrl;
    }
}
