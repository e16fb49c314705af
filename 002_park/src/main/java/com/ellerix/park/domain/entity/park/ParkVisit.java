/*
 * Holds one parking visit reservation as a MyBatis-Plus row of the ice_park_visit table: who
 * booked, whom they visit, which plates and park, the booked window, approval and progress codes,
 * and the entry, exit and overage figures recorded later. Every field has a plain getter and
 * setter with no checks, so callers own validity and the meaning of each code, and toString prints
 * all fields.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * Binds the class to the ice_park_visit table; fields without a TableField annotation map to
 * columns by the mapper's naming rule, so renaming a field also changes the column it reads and
 * writes.
 */
@TableName("ice_park_visit")
public class ParkVisit implements Serializable {
    /**
     * 主键
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 预约单号
     */
    private String visitNum;

    /**
     * 车场Id
     */
    private Integer parkId;

    /**
     * 预约车牌
     */
    private String plateNums;

    /**
     * 预约人手机号
     */
    private String visitPhone;

    /**
     * 预约人名称
     */
    private String visitName;

    /**
     * 被预约人名称
     */
    private String masterName;

    /**
     * 被预约人手机号
     */
    private String masterPhone;

    /**
     * 预约原因
     */
    private String reason;

    /**
     * 被预约人编号
     */
    private String masterNum;

    /**
     * 预约开始时间
     */
    private Date startTime;

    /**
     * 预约结束时间
     */
    private Date endTime;

    /**
     * 关注id
     */
    private Integer mpUserId;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 自动预约标识 1自动 0非自动
     */
    private Integer isAuto;

    /**
     * 审批状态 1通过 0未通过
     */
    private Integer checkStatus;

    /**
     * 预约渠道 0app 1wx
     */
    @TableField("`from`")
    private Integer from;

    /**
     * 预约状态 0初始 1停车 2完成
     */
    private Integer visitStatus;

    /**
     * 进场时间
     */
    private Integer enterTime;

    /**
     * 离场时间
     */
    private Integer exitTime;

    /**
     * 超出时间 单位秒
     */
    private Integer inoutMore;

    /**
     * 超出金额
     */
    private Integer inoutNum;

    /**
     * 预约人 为空是预约人不是车主 非空是车主则为车主渠道预约
     */
    private String adder;

    /**
     * 订单号（预约停车时同进场流水）
     */
    private String orderNum;

    /**
     * 处理人员
     */
    private String editer;

    /**
     * 审批理由
     */
    @TableField("`checkreason`")
    private String checkReason;

    /**
     * Carries no annotation or field comment; as a Boolean it can be null, and callers that unbox
     * it into a boolean must handle that case.
     */
    private Boolean deleteFlag;

    /**
     * The id is normally left null before insert: with IdType.AUTO the database generates the key,
     * and MyBatis-Plus writes it back into this field after the insert.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setVisitNum(String visitNum) {
        this.visitNum = visitNum;
    }

    public void setParkId(Integer parkId) {
        this.parkId = parkId;
    }

    /**
     * Stores the plate string unchanged; this class does not split, trim or normalise plates.
     */
    public void setPlateNums(String plateNums) {
        this.plateNums = plateNums;
    }

    public void setVisitPhone(String visitPhone) {
        this.visitPhone = visitPhone;
    }

    public void setVisitName(String visitName) {
        this.visitName = visitName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public void setMasterPhone(String masterPhone) {
        this.masterPhone = masterPhone;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setMasterNum(String masterNum) {
        this.masterNum = masterNum;
    }

    /**
     * No check ties the start to the end time, so a window whose end precedes its start is
     * accepted here.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setMpUserId(Integer mpUserId) {
        this.mpUserId = mpUserId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsAuto(Integer isAuto) {
        this.isAuto = isAuto;
    }

    /**
     * Any Integer is accepted; nothing here restricts the value to the documented 1 and 0 codes or
     * records why, which goes through setCheckReason.
     */
    public void setCheckStatus(Integer checkStatus) {
        this.checkStatus = checkStatus;
    }

    /**
     * The field maps to the backtick-quoted column from, because from is an SQL keyword and would
     * break the generated statements if left unquoted.
     */
    public void setFrom(Integer from) {
        this.from = from;
    }

    /**
     * Sets the progress code directly; the 0, 1, 2 order is not enforced here, so a record can
     * jump ahead or move backwards.
     */
    public void setVisitStatus(Integer visitStatus) {
        this.visitStatus = visitStatus;
    }

    /**
     * Entry and exit are Integer values, unlike the Date booking window, so they cannot be
     * compared with startTime or endTime without conversion.
     */
    public void setEnterTime(Integer enterTime) {
        this.enterTime = enterTime;
    }

    public void setExitTime(Integer exitTime) {
        this.exitTime = exitTime;
    }

    /**
     * Stores the overage in seconds as given; nothing here derives it from the entry and exit
     * values.
     */
    public void setInoutMore(Integer inoutMore) {
        this.inoutMore = inoutMore;
    }

    public void setInoutNum(Integer inoutNum) {
        this.inoutNum = inoutNum;
    }

    public void setAdder(String adder) {
        this.adder = adder;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setEditer(String editer) {
        this.editer = editer;
    }

    /**
     * The column is named explicitly as checkreason, without an underscore, so this field does not
     * follow the default mapping the other fields rely on.
     */
    public void setCheckReason(String checkReason) {
        this.checkReason = checkReason;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Long getId() {
        return this.id;
    }

    public String getVisitNum() {
        return this.visitNum;
    }

    public Integer getParkId() {
        return this.parkId;
    }

    public String getPlateNums() {
        return this.plateNums;
    }

    public String getVisitPhone() {
        return this.visitPhone;
    }

    public String getVisitName() {
        return this.visitName;
    }

    public String getMasterName() {
        return this.masterName;
    }

    public String getMasterPhone() {
        return this.masterPhone;
    }

    public String getReason() {
        return this.reason;
    }

    public String getMasterNum() {
        return this.masterNum;
    }

    public Date getStartTime() {
        return this.startTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public Integer getMpUserId() {
        return this.mpUserId;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Returns the wrapper, which may be null; compare with equals or a null-safe check rather than
     * unboxing it.
     */
    public Integer getIsAuto() {
        return this.isAuto;
    }

    public Integer getCheckStatus() {
        return this.checkStatus;
    }

    public Integer getFrom() {
        return this.from;
    }

    public Integer getVisitStatus() {
        return this.visitStatus;
    }

    public Integer getEnterTime() {
        return this.enterTime;
    }

    public Integer getExitTime() {
        return this.exitTime;
    }

    public Integer getInoutMore() {
        return this.inoutMore;
    }

    public Integer getInoutNum() {
        return this.inoutNum;
    }

    public String getAdder() {
        return this.adder;
    }

    public String getOrderNum() {
        return this.orderNum;
    }

    public String getEditer() {
        return this.editer;
    }

    public String getCheckReason() {
        return this.checkReason;
    }

    public Boolean getDeleteFlag() {
        return this.deleteFlag;
    }

    @Override
    public String toString() {
        // Joins all 28 fields through their getters in declaration order; null fields print as
        // null and dates use Date.toString, so adding a field means extending this string by hand.
        return "ParkVisit(id=" + this.getId() + ", visitNum=" + this.getVisitNum() + ", parkId=" + this.getParkId() + ", plateNums=" + this.getPlateNums() + ", visitPhone=" + this.getVisitPhone() + ", visitName=" + this.getVisitName() + ", masterName=" + this.getMasterName() + ", masterPhone=" + this.getMasterPhone() + ", reason=" + this.getReason() + ", masterNum=" + this.getMasterNum() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", mpUserId=" + this.getMpUserId() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", isAuto=" + this.getIsAuto() + ", checkStatus=" + this.getCheckStatus() + ", from=" + this.getFrom() + ", visitStatus=" + this.getVisitStatus() + ", enterTime=" + this.getEnterTime() + ", exitTime=" + this.getExitTime() + ", inoutMore=" + this.getInoutMore() + ", inoutNum=" + this.getInoutNum() + ", adder=" + this.getAdder() + ", orderNum=" + this.getOrderNum() + ", editer=" + this.getEditer() + ", checkReason=" + this.getCheckReason() + ", deleteFlag=" + this.getDeleteFlag() + ")";
    }
}
