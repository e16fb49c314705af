/*
 * Holds one flat record that is read from or written to JSON. Each field is bound to its
 * snake_case key twice, through Jackson's @JsonProperty and fastjson's @JSONField, so both
 * libraries use the same key names. Lombok's @Data generates getters, setters, equals, hashCode
 * and toString, so the class has no hand-written logic and checks no field.
 */
package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class UpExitVO {

    /**
     * Every field is a wrapper or reference type, so a key missing from the JSON leaves the field
     * null rather than zero, and callers unboxing the numeric fields must check for null first.
     */
    @JsonProperty("record_id")
    @JSONField(name = "record_id")
    private String recordId;

    @JsonProperty("box_id")
    @JSONField(name = "box_id")
    private Integer boxId;

    @JsonProperty("credential_type")
    @JSONField(name = "credential_type")
    private String credentialType;

    @JsonProperty("credential_no")
    @JSONField(name = "credential_no")
    private String credentialNo;

    @JsonProperty("seal_id")
    @JSONField(name = "seal_id")
    private String sealId;

    @JsonProperty("seal_name")
    @JSONField(name = "seal_name")
    private String sealName;

    /**
     * This field has no name annotation, so both libraries use the Java property name "time" as
     * the JSON key; remark at the end of the class behaves the same way.
     */
    private Long time;

    @JsonProperty("operator_no")
    @JSONField(name = "operator_no")
    private String operatorNo;

    @JsonProperty("device_id")
    @JSONField(name = "device_id")
    private Integer deviceId;

    @JsonProperty("device_name")
    @JSONField(name = "device_name")
    private String deviceName;

    /**
     * This is read from a JSON array of strings, and a missing key leaves the list null, not
     * empty.
     */
    @JsonProperty("picture_file_path")
    @JSONField(name = "picture_file_path")
    private List<String> pictureFilePath;

    @JsonProperty("car_no")
    @JSONField(name = "car_no")
    private String carNo;

    @JsonProperty("event_type")
    @JSONField(name = "event_type")
    private String eventType;

    @JsonProperty("operate_time")
    @JSONField(name = "operate_time")
    private Long operateTime;

    @JsonProperty("io_type")
    @JSONField(name = "io_type")
    private Integer ioType;

    @JsonProperty("car_num_orig")
    @JSONField(name = "car_num_orig")
    private String carNumOrig;

    @JsonProperty("car_logo")
    @JSONField(name = "car_logo")
    private String carLogo;

    @JsonProperty("car_color")
    @JSONField(name = "car_color")
    private String carColor;

    @JsonProperty("car_num_color")
    @JSONField(name = "car_num_color")
    private String carNumColor;

    @JsonProperty("credible_degree")
    @JSONField(name = "credible_degree")
    private Integer credibleDegree;

    /**
     * Because the type is Object, each library keeps the JSON value in its own generic form, such
     * as a map, list or scalar, so callers must check the type and convert it before use.
     */
    @JsonProperty("vehicle_info")
    @JSONField(name = "vehicle_info")
    private Object vehicleInfo;

    @JsonProperty("share_order_no")
    @JSONField(name = "share_order_no")
    private String shareOrderNo;
    @JsonProperty("record_flags")
    @JSONField(name = "record_flags")
    private Integer recordFlags;
    @JsonProperty("in_record_id")
    @JSONField(name = "in_record_id")
    private String inRecordId;
    @JsonProperty("all_derate")
    @JSONField(name = "all_derate")
    private Integer allDerate;
    @JsonProperty("all_benefit")
    @JSONField(name = "all_benefit")
    private Integer allBenefit;
    @JsonProperty("account_receivable")
    @JSONField(name = "account_receivable")
    private Integer accountReceivable;
    @JsonProperty("all_charge")
    @JSONField(name = "all_charge")
    private Integer allCharge;
    @JsonProperty("charge_type")
    @JSONField(name = "charge_type")
    private String chargeType;
    @JsonProperty("with_hold_money")
    @JSONField(name = "with_hold_money")
    private Integer withHoldMoney;
    @JsonProperty("charge_id_list")
    @JSONField(name = "charge_id_list")
    private String chargeIdList;
    @JsonProperty("last_charge_time")
    @JSONField(name = "last_charge_time")
    private Long lastChargeTime;
    @JsonProperty("template_data")
    @JSONField(name = "template_data")
    private String templateData;
    private String remark;


}
