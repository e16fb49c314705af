package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class UpEnterVO {
    /**
     * 	是 	string 	记录编号，UUID 生成规则
     */
    @JsonProperty("record_id")
    @JSONField(name = "record_id")
    private String recordId;
    /**
     * 	是 	int 	券箱编号
     */
    @JsonProperty("box_id")
    @JSONField(name = "box_id")
    private Integer boxId;

    /**
     * 	是 	string 	取票卡 ID
     */
    @JsonProperty("credential_type")
    @JSONField(name = "credential_type")
    private String credentialType;
    /**
     * 	是 	string 	取票卡编号
     */
    @JsonProperty("credential_no")
    @JSONField(name = "credential_no")
    private String credentialNo;
    /**
     * 	是 	int 	徽章 ID
     */
    @JsonProperty("seal_id")
    @JSONField(name = "seal_id")
    private Integer sealId;
    /**
     * 	是 	string 	徽章名称（模板属性 “{sealName}”）可为空字符串
     */
    @JsonProperty("seal_name")
    @JSONField(name = "seal_name")
    private String sealName;
    /**
     * 	否 	int 	入场时间（模板属性 “{time}”）
     */
    private Long time;
    /**
     * 	是 	string 	操作员编号
     */
    @JsonProperty("operator_no")
    @JSONField(name = "operator_no")
    private String operatorNo;
    /**
     * 	否 	int 	入场设备 ID
     */
    @JsonProperty("device_id")
    @JSONField(name = "device_id")
    private Integer deviceId;
    /**
     * 	是 	string 	入场设备编号
     */
    @JsonProperty("dev_id")
    @JSONField(name = "dev_id")
    private String devId;
    /**
     * 	否 	string 	入场设备通道编号
     */
    @JsonProperty("channel_no")
    @JSONField(name = "channel_no")
    private String channelNo;
    /**
     * 	否 	string 	入场设备名称
     */
    @JsonProperty("device_name")
    @JSONField(name = "device_name")
    private String deviceName;
    /**
     * 	否 	int 	出场设备 ID
     */
    @JsonProperty("source_device_id")
    @JSONField(name = "source_device_id")
    private Integer sourceDeviceId;
    /**
     * 	否 	string 	出场设备编号
     */
    @JsonProperty("source_dev_id")
    @JSONField(name = "source_dev_id")
    private String sourceDevId;
    /**
     * 	否 	string 	出场设备通道编号
     */
    @JsonProperty("source_channel_no")
    @JSONField(name = "source_channel_no")
    private String sourceChannelNo;
    /**
     * 	否 	list 	进场图片资源路径
     */
    @JsonProperty("picture_file_path")
    @JSONField(name = "picture_file_path")
    private List<String> pictureFilePath;
    /**
     * 	否 	string 	车辆号牌 【对应打印模板 {car_no}】
     */
    @JsonProperty("car_no")
    @JSONField(name = "car_no")
    private String carNo;
    /**
     * 	否 	string 	事件类型
     */
    @JsonProperty("event_type")
    @JSONField(name = "event_type")
    private String eventType;
    /**
     * 	否 	long 	操作时间，时间戳（毫秒）
     */
    @JsonProperty("operate_time")
    @JSONField(name = "operate_time")
    private Long operateTime;
    /**
     * 	否 	int 	出入标志：1 进场，2 出场
     */
    @JsonProperty("io_type")
    @JSONField(name = "io_type")
    private Integer ioType;
    /**
     * 	否 	string 	原始车牌（模板属性 “{carNumOriginal}”）
     */
    @JsonProperty("car_num_orig")
    @JSONField(name = "car_num_orig")
    private String carNumOrig;
    /**
     * 	否 	string 	车辆ICooN（模板属性 “{carIcoon}”）
     */
    @JsonProperty("car_logo")
    @JSONField(name = "car_logo")
    private String carLogo;
    /**
     * 	否 	string 	车身颜色（模板属性 “{carColor}”）
     */
    @JsonProperty("car_color")
    @JSONField(name = "car_color")
    private String carColor;
    /**
     * 	否 	string 	车牌颜色（模板属性 “{numColor}”）
     */
    @JsonProperty("car_num_color")
    @JSONField(name = "car_num_color")
    private String carNumColor;
    /**
     * 	否 	int 	车牌可信度（模板属性 “{credible}”）
     */
    @JsonProperty("credible_degree")
    @JSONField(name = "credible_degree")
    private Integer credibleDegree;
    /**
     * 	否 	object 	车辆识别信息（模板属性 “{car}”）
     */
    @JsonProperty("vehicle_info")
    @JSONField(name = "vehicle_info")
    private Object vehicleInfo;
    /**
     * 	否 	string 	共享订单编号，发生过智能分流进场的订单返回（模板属性 “{intelligentFlow.ticketNumber}”）
     */
    @JsonProperty("share_order_no")
    @JSONField(name = "share_order_no")
    private String shareOrderNo;
    /**
     * 	否 	int 	记录属性，二进制位，如果 bit[4]=1 表示记录来自于离线记录
     */
    @JsonProperty("record_flags")
    @JSONField(name = "record_flags")
    private Integer recordFlags;
    /**
     * 	否 	string 	指定分段模板数据，用于补打挽救产杆丢票 【仅支持无闸一体机发送】
     */
    @JsonProperty("template_data")
    @JSONField(name = "template_data")
    private String templateData;
    /**
     * 车辆进场扩展信息
     */
    private String remark;
}
