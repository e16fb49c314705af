/*
 * Carries one device control request as a bean that Jackson and fastjson map to snake_case keys:
 * target device identifiers, channel, people involved, source, mode, command and reference
 * numbers. Fields are set and read only through accessors, and equals, hashCode and toString all
 * cover the ten fields. Nothing here checks or interprets the values.
 */
package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 设备控制
 */
public class DeviceCmdVO {
    /**
     * 设备id
     */
    @JsonProperty("device_id")
    @JSONField(name = "device_id")
    private Integer deviceId;
    /**
     * 设备唯一编码
     */
    @JsonProperty("dev_id")
    @JSONField(name = "dev_id")
    private String devId;

    /**
     * 设备通道号
     */
    @JsonProperty("channel_no")
    @JSONField(name = "channel_no")
    private String channelNo;

    /**
     * 管理人员编号
     */
    @JsonProperty("person_no")
    @JSONField(name = "person_no")
    private String personNo;

    /**
     * 操作人员编号
     */
    @JsonProperty("operator_no")
    @JSONField(name = "operator_no")
    private String operatorNo;

    /**
     * 操作来源
     */
    @JsonProperty("from")
    @JSONField(name = "from")
    private Integer from;

    /**
     * 开闸模式
     */
    @JsonProperty("operate_mode")
    @JSONField(name = "operate_mode")
    private Integer operateMode;

    /**
     * 命令
     */
    @JsonProperty("command")
    @JSONField(name = "command")
    private String command;

    /**
     * 记录着该操作的交易流水号
     */
    @JsonProperty("transaction_id")
    @JSONField(name = "transaction_id")
    private String transactionId;

    /**
     * 授权证书号
     */
    @JsonProperty("credential_no")
    @JSONField(name = "credential_no")
    private String credentialNo;

    /**
     * deviceId (Integer, key device_id) and devId (String, key dev_id) are separate fields with
     * near-identical keys. Each is read, compared and hashed on its own, so one can be set without
     * the other.
     */
    public Integer getDeviceId() {
        return deviceId;
    }

    public String getDevId() {
        return devId;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getPersonNo() {
        return personNo;
    }

    public String getOperatorNo() {
        return operatorNo;
    }

    /**
     * Reads the property under the JSON key "from". It is boxed, so an absent key yields null
     * rather than 0.
     */
    public Integer getFrom() {
        return from;
    }

    public Integer getOperateMode() {
        return operateMode;
    }

    public String getCommand() {
        return command;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getCredentialNo() {
        return credentialNo;
    }

    @JsonProperty("device_id")
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @JsonProperty("dev_id")
    public void setDevId(String devId) {
        this.devId = devId;
    }

    @JsonProperty("channel_no")
    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    @JsonProperty("person_no")
    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    @JsonProperty("operator_no")
    public void setOperatorNo(String operatorNo) {
        this.operatorNo = operatorNo;
    }

    @JsonProperty("from")
    public void setFrom(Integer from) {
        this.from = from;
    }

    @JsonProperty("operate_mode")
    public void setOperateMode(Integer operateMode) {
        this.operateMode = operateMode;
    }

    /**
     * Stores the command text exactly as given. This class never checks it against any set of
     * known commands.
     */
    @JsonProperty("command")
    public void setCommand(String command) {
        this.command = command;
    }

    @JsonProperty("transaction_id")
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @JsonProperty("credential_no")
    public void setCredentialNo(String credentialNo) {
        this.credentialNo = credentialNo;
    }

    /**
     * Returns early on identity, then rejects other types. It compares the three Integer fields
     * first, then the seven String fields, and returns false at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DeviceCmdVO)) return false;
        final DeviceCmdVO other = (DeviceCmdVO) o;
        // Lets the other object veto the comparison, so a subclass that narrows canEqual keeps
        // equality symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$deviceId = this.getDeviceId();
        final Object other$deviceId = other.getDeviceId();
        // Null-safe: two nulls match, and null against a value does not. Boxed Integers compare by
        // value through equals, never by reference.
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) return false;
        final Object this$from = this.getFrom();
        final Object other$from = other.getFrom();
        if (this$from == null ? other$from != null : !this$from.equals(other$from)) return false;
        final Object this$operateMode = this.getOperateMode();
        final Object other$operateMode = other.getOperateMode();
        if (this$operateMode == null ? other$operateMode != null : !this$operateMode.equals(other$operateMode))
            return false;
        // String comparison is exact and case-sensitive, so identifiers that differ only in letter
        // case make the requests unequal.
        final Object this$devId = this.getDevId();
        final Object other$devId = other.getDevId();
        if (this$devId == null ? other$devId != null : !this$devId.equals(other$devId)) return false;
        final Object this$channelNo = this.getChannelNo();
        final Object other$channelNo = other.getChannelNo();
        if (this$channelNo == null ? other$channelNo != null : !this$channelNo.equals(other$channelNo)) return false;
        final Object this$personNo = this.getPersonNo();
        final Object other$personNo = other.getPersonNo();
        if (this$personNo == null ? other$personNo != null : !this$personNo.equals(other$personNo)) return false;
        final Object this$operatorNo = this.getOperatorNo();
        final Object other$operatorNo = other.getOperatorNo();
        if (this$operatorNo == null ? other$operatorNo != null : !this$operatorNo.equals(other$operatorNo))
            return false;
        final Object this$command = this.getCommand();
        final Object other$command = other.getCommand();
        if (this$command == null ? other$command != null : !this$command.equals(other$command)) return false;
        final Object this$transactionId = this.getTransactionId();
        final Object other$transactionId = other.getTransactionId();
        if (this$transactionId == null ? other$transactionId != null : !this$transactionId.equals(other$transactionId))
            return false;
        final Object this$credentialNo = this.getCredentialNo();
        final Object other$credentialNo = other.getCredentialNo();
        if (this$credentialNo == null ? other$credentialNo != null : !this$credentialNo.equals(other$credentialNo))
            return false;
        // Reaching this point means all ten fields matched.
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DeviceCmdVO;
    }

    /**
     * Combines the same ten fields as equals, in the same order, so equal requests hash alike.
     * Worked start: deviceId 5 gives 1*59+5 = 64, then a null from gives 64*59+43 = 3819.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceId = this.getDeviceId();
        result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
        final Object $from = this.getFrom();
        result = result * PRIME + ($from == null ? 43 : $from.hashCode());
        final Object $operateMode = this.getOperateMode();
        result = result * PRIME + ($operateMode == null ? 43 : $operateMode.hashCode());
        final Object $devId = this.getDevId();
        result = result * PRIME + ($devId == null ? 43 : $devId.hashCode());
        final Object $channelNo = this.getChannelNo();
        result = result * PRIME + ($channelNo == null ? 43 : $channelNo.hashCode());
        final Object $personNo = this.getPersonNo();
        result = result * PRIME + ($personNo == null ? 43 : $personNo.hashCode());
        final Object $operatorNo = this.getOperatorNo();
        result = result * PRIME + ($operatorNo == null ? 43 : $operatorNo.hashCode());
        final Object $command = this.getCommand();
        result = result * PRIME + ($command == null ? 43 : $command.hashCode());
        final Object $transactionId = this.getTransactionId();
        result = result * PRIME + ($transactionId == null ? 43 : $transactionId.hashCode());
        final Object $credentialNo = this.getCredentialNo();
        result = result * PRIME + ($credentialNo == null ? 43 : $credentialNo.hashCode());
        // int arithmetic wraps on overflow, so the final value can be negative.
        return result;
    }

    @Override
    public String toString() {
        // Prints all ten fields through their getters. Nulls show as null, and strings are
        // unquoted.
        return "DeviceCmdVO(deviceId=" + this.getDeviceId() + ", devId=" + this.getDevId() + ", channelNo=" + this.getChannelNo() + ", personNo=" + this.getPersonNo() + ", operatorNo=" + this.getOperatorNo() + ", from=" + this.getFrom() + ", operateMode=" + this.getOperateMode() + ", command=" + this.getCommand() + ", transactionId=" + this.getTransactionId() + ", credentialNo=" + this.getCredentialNo() + ")";
    }
}
