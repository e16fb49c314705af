package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson2.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

/**
 * 设备事件 VO
 */
@Data
public class DeviceEventVO {

    /**
     * 事件 ID
     */
    @JsonProperty("event_id")
    @JSONField(name = "event_id")
    private String eventId;

    /**
     * 设备编号
     */
    @JsonProperty("device_id")
    @JSONField(name = "device_id")
    private Integer deviceId;

    /**
     * 设备序列号
     */
    @JsonProperty("dev_id")
    @JSONField(name = "dev_id")
    private String devId;

    /**
     * 通道号
     */
    @JsonProperty("channel_no")
    @JSONField(name = "channel_no")
    private String channelNo;

    /**
     * 设备名称
     */
    @JsonProperty("device_name")
    @JSONField(name = "device_name")
    private String deviceName;

    /**
     * 设备类型
     */
    @JsonProperty("device_type")
    @JSONField(name = "device_type")
    private String deviceType;

    /**
     * 事件类型
     */
    @JsonProperty("event_type")
    @JSONField(name = "event_type")
    private String eventType;

    /**
     * 事件时间
     */
    @JsonProperty("event_time")
    @JSONField(name = "event_time")
    private Long eventTime;

    /**
     * 事件等级
     */
    @JsonProperty("event_level")
    @JSONField(name = "event_level")
    private String eventLevel;

    /**
     * 事件内容
     */
    @JsonProperty("event_content")
    @JSONField(name = "event_content")
    private String eventContent;

    /**
     * 源设备编号
     */
    @JsonProperty("source_device_id")
    @JSONField(name = "source_device_id")
    private Integer sourceDeviceId;

    /**
     * 源设备序列号
     */
    @JsonProperty("source_dev_id")
    @JSONField(name = "source_dev_id")
    private String sourceDevId;

    /**
     * 事件子类型描述
     */
    @JsonProperty("sub_event_des")
    @JSONField(name = "sub_event_des")
    private String subEventDes;

    /**
     * 凭证类型
     */
    @JsonProperty("credential_type")
    @JSONField(name = "credential_type")
    private String credentialType;

    /**
     * 凭证编号
     */
    @JsonProperty("credential_no")
    @JSONField(name = "credential_no")
    private String credentialNo;

    /**
     * 操作人员编号
     */
    @JsonProperty("operator_no")
    @JSONField(name = "operator_no")
    private String operatorNo;

    /**
     * 操作人员
     */
    @JsonProperty("operator_name")
    @JSONField(name = "operator_name")
    private String operatorName;

    /**
     * 图片文件地址列表
     */
    @JsonProperty("pic_file_path")
    @JSONField(name = "pic_file_path")
    private List<String> picFilePath;

    /**
     * 录像文件地址列表
     */
    @JsonProperty("video_file_path")
    @JSONField(name = "video_file_path")
    private List<String> videoFilePath;

    /**
     * 流水号
     */
    @JsonProperty("seq_id")
    @JSONField(name = "seq_id")
    private String seqId;

    /**
     * 车牌号
     */
    @JsonProperty("plate_no")
    @JSONField(name = "plate_no")
    private String plateNo;

    /**
     * seal ID
     */
    @JsonProperty("seal_id")
    @JSONField(name = "seal_id")
    private Integer sealId;

    /**
     * 车辆信息
     */
    @JsonProperty("vehicle_info")
    @JSONField(name = "vehicle_info")
    private Object vehicleInfo;

    /**
     * 备注
     */
    private String remark;
}
