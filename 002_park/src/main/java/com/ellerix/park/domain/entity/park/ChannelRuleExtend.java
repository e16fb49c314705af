/*
 * Holds one row of the ice_channel_rule_extend table as a MyBatis-Plus entity: a park and channel
 * pair, a date range and daily time window, repeat and frequency settings, a set of Integer
 * permission flags, a status and audit columns. Callers fill it through the setters, and
 * MyBatis-Plus reads and writes the fields when mapping rows. Nothing here validates or links the
 * values, so ranges, codes and nulls are whatever callers or the database supply. equals, hashCode
 * and toString all cover the same 31 fields, so two instances are equal only when every column
 * matches, id and audit columns included.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalTime;
import java.util.Date;

/**
 * Binds the class to the ice_channel_rule_extend table, so MyBatis-Plus mapper calls for this type
 * read and write that table; renaming the table means changing this annotation.
 */
@TableName("ice_channel_rule_extend")
public class ChannelRuleExtend implements Serializable {

    /**
     * Fixed at 1 so serialized instances keep deserializing after fields are added; Java
     * serialization gives absent fields their defaults (null for all fields here) instead of
     * failing on a class change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so the id stays null on a new
     * object until an insert assigns it; updates by id need it set.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /**
     * Every numeric column uses a boxed Integer, so null ("no value in the row") stays distinct
     * from 0, and unboxing one of these getters into an int throws NullPointerException on a null
     * column.
     */
    private Integer parkId;
    private Integer channelId;
    /**
     * Stored as an Integer code; the class gives it no range, and the setter accepts any value.
     */
    private Integer workDay;
    /**
     * startDate and endDate are java.util.Date values holding a full timestamp, while startTime
     * and endTime hold only a time of day; nothing here compares them or requires start before
     * end.
     */
    private Date startDate;
    /**
     * endDateType sits beside endDate with no link enforced in this class, so either can be set or
     * null independently of the other.
     */
    private Integer endDateType;
    private Date endDate;
    /**
     * outsideRule, repeatType and frequencyType are stored Integer codes; their meanings and
     * allowed values are not defined in this class.
     */
    private Integer outsideRule;
    private Integer repeatType;
    private Integer frequencyType;
    /**
     * Free-form text kept next to frequencyType; it takes part in equals and hashCode like every
     * other field.
     */
    private String frequencyDesc;
    /**
     * LocalTime carries no date or zone, so a window such as 22:00 to 06:00 is stored as given,
     * with endTime earlier than startTime; nothing here rejects that.
     */
    private LocalTime startTime;
    private LocalTime endTime;
    /**
     * Flags from here on are Integers rather than booleans, so a row can hold null, 0 or any other
     * number; equals compares them with Integer.equals, so 1 and null differ.
     */
    private Integer isAllowTempcarrun;
    private Integer isAllowNocardrun;
    private Integer isAllowYellowcarrun;
    private Integer isOpenQrcodetype;
    private Integer isAllowNewenergycarrun;
    private Integer isAllowVisitCar;
    private Integer isAllowMonthCar;
    private Integer isAllowBackCar;
    private Integer isAllowVipCar;
    /**
     * Unlike the other identifiers this is a String, so its format is up to whoever fills it;
     * equals compares it character by character.
     */
    private String vipCarTypeId;
    private Integer isAllowAbcar;
    private Integer isAllowBluerun;
    private Integer isAllowStoredCar;
    /**
     * A plain Integer with no default; a new entity has a null status until a setter or a mapped
     * row supplies one.
     */
    private Integer status;
    /**
     * Marked for MyBatis-Plus automatic fill on insert only, so update statements do not refill it
     * and it keeps whatever value the entity holds.
     */
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;
    /**
     * adder and updateUser are plain strings with no fill annotation, so callers must set them for
     * them to be written.
     */
    private String adder;
    /**
     * Marked for automatic fill on update only, so a freshly inserted row gets no fill for this
     * column from the annotation.
     */
    @TableField(fill = FieldFill.UPDATE)
    private Date updateTime;
    private String updateUser;

    /**
     * Getters read the field directly with no defaulting, so a column that was null in the row
     * comes back null.
     */
    public Integer getId() {
        return id;
    }

    public Integer getParkId() {
        return parkId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public Integer getWorkDay() {
        return workDay;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that mutates it changes this
     * entity, including its hashCode; getEndDate, getCreateTime and getUpdateTime behave the same
     * way.
     */
    public Date getStartDate() {
        return startDate;
    }

    public Integer getEndDateType() {
        return endDateType;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getOutsideRule() {
        return outsideRule;
    }

    public Integer getRepeatType() {
        return repeatType;
    }

    public Integer getFrequencyType() {
        return frequencyType;
    }

    public String getFrequencyDesc() {
        return frequencyDesc;
    }

    /**
     * LocalTime is immutable, so sharing the returned value cannot change the entity, unlike the
     * Date getters.
     */
    public LocalTime getStartTime() {
        return startTime;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public Integer getIsAllowTempcarrun() {
        return isAllowTempcarrun;
    }

    public Integer getIsAllowNocardrun() {
        return isAllowNocardrun;
    }

    public Integer getIsAllowYellowcarrun() {
        return isAllowYellowcarrun;
    }

    public Integer getIsOpenQrcodetype() {
        return isOpenQrcodetype;
    }

    public Integer getIsAllowNewenergycarrun() {
        return isAllowNewenergycarrun;
    }

    public Integer getIsAllowVisitCar() {
        return isAllowVisitCar;
    }

    public Integer getIsAllowMonthCar() {
        return isAllowMonthCar;
    }

    public Integer getIsAllowBackCar() {
        return isAllowBackCar;
    }

    public Integer getIsAllowVipCar() {
        return isAllowVipCar;
    }

    public String getVipCarTypeId() {
        return vipCarTypeId;
    }

    public Integer getIsAllowAbcar() {
        return isAllowAbcar;
    }

    public Integer getIsAllowBluerun() {
        return isAllowBluerun;
    }

    public Integer getIsAllowStoredCar() {
        return isAllowStoredCar;
    }

    public Integer getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getAdder() {
        return adder;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    /**
     * Changing the id after the object is placed in a hash-based collection changes hashCode, so
     * the collection can no longer find it; the same holds for every setter here.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setParkId(Integer parkId) {
        this.parkId = parkId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public void setWorkDay(Integer workDay) {
        this.workDay = workDay;
    }

    /**
     * Keeps the caller's Date reference as is, so later changes to that object by the caller show
     * up in this entity.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDateType(Integer endDateType) {
        this.endDateType = endDateType;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Accepts any Integer, including null; no code in this class checks codes against a set of
     * allowed values.
     */
    public void setOutsideRule(Integer outsideRule) {
        this.outsideRule = outsideRule;
    }

    public void setRepeatType(Integer repeatType) {
        this.repeatType = repeatType;
    }

    public void setFrequencyType(Integer frequencyType) {
        this.frequencyType = frequencyType;
    }

    public void setFrequencyDesc(String frequencyDesc) {
        this.frequencyDesc = frequencyDesc;
    }

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    public void setIsAllowTempcarrun(Integer isAllowTempcarrun) {
        this.isAllowTempcarrun = isAllowTempcarrun;
    }

    public void setIsAllowNocardrun(Integer isAllowNocardrun) {
        this.isAllowNocardrun = isAllowNocardrun;
    }

    public void setIsAllowYellowcarrun(Integer isAllowYellowcarrun) {
        this.isAllowYellowcarrun = isAllowYellowcarrun;
    }

    public void setIsOpenQrcodetype(Integer isOpenQrcodetype) {
        this.isOpenQrcodetype = isOpenQrcodetype;
    }

    public void setIsAllowNewenergycarrun(Integer isAllowNewenergycarrun) {
        this.isAllowNewenergycarrun = isAllowNewenergycarrun;
    }

    public void setIsAllowVisitCar(Integer isAllowVisitCar) {
        this.isAllowVisitCar = isAllowVisitCar;
    }

    public void setIsAllowMonthCar(Integer isAllowMonthCar) {
        this.isAllowMonthCar = isAllowMonthCar;
    }

    public void setIsAllowBackCar(Integer isAllowBackCar) {
        this.isAllowBackCar = isAllowBackCar;
    }

    public void setIsAllowVipCar(Integer isAllowVipCar) {
        this.isAllowVipCar = isAllowVipCar;
    }

    /**
     * Stores the string unchanged; an empty string and null are different values for equals and
     * hashCode.
     */
    public void setVipCarTypeId(String vipCarTypeId) {
        this.vipCarTypeId = vipCarTypeId;
    }

    public void setIsAllowAbcar(Integer isAllowAbcar) {
        this.isAllowAbcar = isAllowAbcar;
    }

    public void setIsAllowBluerun(Integer isAllowBluerun) {
        this.isAllowBluerun = isAllowBluerun;
    }

    public void setIsAllowStoredCar(Integer isAllowStoredCar) {
        this.isAllowStoredCar = isAllowStoredCar;
    }

    /**
     * No check on the value; setting null here writes null on insert, subject to how the mapper
     * treats null fields.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Setting createTime by hand gives the value that is written unless the insert fill replaces
     * it.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setAdder(String adder) {
        this.adder = adder;
    }

    /**
     * Like createTime, an explicit value here is what the entity carries into the mapper, subject
     * to the update fill.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * Builds one line with every field through its getter in declaration order; null fields print
     * as "null" and Date fields use Date.toString, which shows the default time zone.
     */
    @Override
    public String toString() {
        return "ChannelRuleExtend(id=" + this.getId() + ", parkId=" + this.getParkId() + ", channelId=" + this.getChannelId() + ", workDay=" + this.getWorkDay() + ", startDate=" + this.getStartDate() + ", endDateType=" + this.getEndDateType() + ", endDate=" + this.getEndDate() + ", outsideRule=" + this.getOutsideRule() + ", repeatType=" + this.getRepeatType() + ", frequencyType=" + this.getFrequencyType() + ", frequencyDesc=" + this.getFrequencyDesc() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", isAllowTempcarrun=" + this.getIsAllowTempcarrun() + ", isAllowNocardrun=" + this.getIsAllowNocardrun() + ", isAllowYellowcarrun=" + this.getIsAllowYellowcarrun() + ", isOpenQrcodetype=" + this.getIsOpenQrcodetype() + ", isAllowNewenergycarrun=" + this.getIsAllowNewenergycarrun() + ", isAllowVisitCar=" + this.getIsAllowVisitCar() + ", isAllowMonthCar=" + this.getIsAllowMonthCar() + ", isAllowBackCar=" + this.getIsAllowBackCar() + ", isAllowVipCar=" + this.getIsAllowVipCar() + ", vipCarTypeId=" + this.getVipCarTypeId() + ", isAllowAbcar=" + this.getIsAllowAbcar() + ", isAllowBluerun=" + this.getIsAllowBluerun() + ", isAllowStoredCar=" + this.getIsAllowStoredCar() + ", status=" + this.getStatus() + ", createTime=" + this.getCreateTime() + ", adder=" + this.getAdder() + ", updateTime=" + this.getUpdateTime() + ", updateUser=" + this.getUpdateUser() + ")";
    }

    /**
     * Equality needs the same runtime-compatible type and all 31 field values equal. So a new
     * entity with a null id never equals the same rule after insert, and two copies that differ
     * only in updateTime are unequal.
     */
    public boolean equals(final Object o) {
        // Identity short-circuit: an object is equal to itself without comparing the fields.
        if (o == this) return true;
        // Rejects null and unrelated types before the cast, since instanceof is false for null.
        if (!(o instanceof ChannelRuleExtend)) return false;
        final ChannelRuleExtend other = (ChannelRuleExtend) o;
        // Asking the other object's canEqual keeps the relation symmetric when a subclass
        // overrides canEqual to refuse plain ChannelRuleExtend instances.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe comparison used for every field: two nulls match, one null against a value
        // fails, otherwise the value's own equals decides; for example id 5 against id 5 passes, 5
        // against null returns false.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$parkId = this.getParkId();
        final Object other$parkId = other.getParkId();
        if (this$parkId == null ? other$parkId != null : !this$parkId.equals(other$parkId)) return false;
        final Object this$channelId = this.getChannelId();
        final Object other$channelId = other.getChannelId();
        if (this$channelId == null ? other$channelId != null : !this$channelId.equals(other$channelId)) return false;
        final Object this$workDay = this.getWorkDay();
        final Object other$workDay = other.getWorkDay();
        if (this$workDay == null ? other$workDay != null : !this$workDay.equals(other$workDay)) return false;
        final Object this$endDateType = this.getEndDateType();
        final Object other$endDateType = other.getEndDateType();
        if (this$endDateType == null ? other$endDateType != null : !this$endDateType.equals(other$endDateType))
            return false;
        final Object this$outsideRule = this.getOutsideRule();
        final Object other$outsideRule = other.getOutsideRule();
        if (this$outsideRule == null ? other$outsideRule != null : !this$outsideRule.equals(other$outsideRule))
            return false;
        final Object this$repeatType = this.getRepeatType();
        final Object other$repeatType = other.getRepeatType();
        if (this$repeatType == null ? other$repeatType != null : !this$repeatType.equals(other$repeatType))
            return false;
        final Object this$frequencyType = this.getFrequencyType();
        final Object other$frequencyType = other.getFrequencyType();
        if (this$frequencyType == null ? other$frequencyType != null : !this$frequencyType.equals(other$frequencyType))
            return false;
        // The permission flags are compared one by one like the other Integers; a single differing
        // flag, such as 0 against 1 for isAllowMonthCar, makes the whole result false.
        final Object this$isAllowTempcarrun = this.getIsAllowTempcarrun();
        final Object other$isAllowTempcarrun = other.getIsAllowTempcarrun();
        if (this$isAllowTempcarrun == null ? other$isAllowTempcarrun != null : !this$isAllowTempcarrun.equals(other$isAllowTempcarrun))
            return false;
        final Object this$isAllowNocardrun = this.getIsAllowNocardrun();
        final Object other$isAllowNocardrun = other.getIsAllowNocardrun();
        if (this$isAllowNocardrun == null ? other$isAllowNocardrun != null : !this$isAllowNocardrun.equals(other$isAllowNocardrun))
            return false;
        final Object this$isAllowYellowcarrun = this.getIsAllowYellowcarrun();
        final Object other$isAllowYellowcarrun = other.getIsAllowYellowcarrun();
        if (this$isAllowYellowcarrun == null ? other$isAllowYellowcarrun != null : !this$isAllowYellowcarrun.equals(other$isAllowYellowcarrun))
            return false;
        final Object this$isOpenQrcodetype = this.getIsOpenQrcodetype();
        final Object other$isOpenQrcodetype = other.getIsOpenQrcodetype();
        if (this$isOpenQrcodetype == null ? other$isOpenQrcodetype != null : !this$isOpenQrcodetype.equals(other$isOpenQrcodetype))
            return false;
        final Object this$isAllowNewenergycarrun = this.getIsAllowNewenergycarrun();
        final Object other$isAllowNewenergycarrun = other.getIsAllowNewenergycarrun();
        if (this$isAllowNewenergycarrun == null ? other$isAllowNewenergycarrun != null : !this$isAllowNewenergycarrun.equals(other$isAllowNewenergycarrun))
            return false;
        final Object this$isAllowVisitCar = this.getIsAllowVisitCar();
        final Object other$isAllowVisitCar = other.getIsAllowVisitCar();
        if (this$isAllowVisitCar == null ? other$isAllowVisitCar != null : !this$isAllowVisitCar.equals(other$isAllowVisitCar))
            return false;
        final Object this$isAllowMonthCar = this.getIsAllowMonthCar();
        final Object other$isAllowMonthCar = other.getIsAllowMonthCar();
        if (this$isAllowMonthCar == null ? other$isAllowMonthCar != null : !this$isAllowMonthCar.equals(other$isAllowMonthCar))
            return false;
        final Object this$isAllowBackCar = this.getIsAllowBackCar();
        final Object other$isAllowBackCar = other.getIsAllowBackCar();
        if (this$isAllowBackCar == null ? other$isAllowBackCar != null : !this$isAllowBackCar.equals(other$isAllowBackCar))
            return false;
        final Object this$isAllowVipCar = this.getIsAllowVipCar();
        final Object other$isAllowVipCar = other.getIsAllowVipCar();
        if (this$isAllowVipCar == null ? other$isAllowVipCar != null : !this$isAllowVipCar.equals(other$isAllowVipCar))
            return false;
        final Object this$isAllowAbcar = this.getIsAllowAbcar();
        final Object other$isAllowAbcar = other.getIsAllowAbcar();
        if (this$isAllowAbcar == null ? other$isAllowAbcar != null : !this$isAllowAbcar.equals(other$isAllowAbcar))
            return false;
        final Object this$isAllowBluerun = this.getIsAllowBluerun();
        final Object other$isAllowBluerun = other.getIsAllowBluerun();
        if (this$isAllowBluerun == null ? other$isAllowBluerun != null : !this$isAllowBluerun.equals(other$isAllowBluerun))
            return false;
        final Object this$isAllowStoredCar = this.getIsAllowStoredCar();
        final Object other$isAllowStoredCar = other.getIsAllowStoredCar();
        if (this$isAllowStoredCar == null ? other$isAllowStoredCar != null : !this$isAllowStoredCar.equals(other$isAllowStoredCar))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        // The non-Integer fields are compared after all the Integer ones; this order only changes
        // which mismatch stops the check first, not the final answer.
        final Object this$startDate = this.getStartDate();
        final Object other$startDate = other.getStartDate();
        // Date.equals compares the millisecond instant, so two Dates for the same second but
        // different milliseconds are unequal.
        if (this$startDate == null ? other$startDate != null : !this$startDate.equals(other$startDate)) return false;
        final Object this$endDate = this.getEndDate();
        final Object other$endDate = other.getEndDate();
        if (this$endDate == null ? other$endDate != null : !this$endDate.equals(other$endDate)) return false;
        final Object this$frequencyDesc = this.getFrequencyDesc();
        final Object other$frequencyDesc = other.getFrequencyDesc();
        if (this$frequencyDesc == null ? other$frequencyDesc != null : !this$frequencyDesc.equals(other$frequencyDesc))
            return false;
        final Object this$startTime = this.getStartTime();
        final Object other$startTime = other.getStartTime();
        if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime)) return false;
        final Object this$endTime = this.getEndTime();
        final Object other$endTime = other.getEndTime();
        if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime)) return false;
        final Object this$vipCarTypeId = this.getVipCarTypeId();
        final Object other$vipCarTypeId = other.getVipCarTypeId();
        if (this$vipCarTypeId == null ? other$vipCarTypeId != null : !this$vipCarTypeId.equals(other$vipCarTypeId))
            return false;
        // The audit fields take part too, so an entity loaded before and after an update of the
        // same row usually compares unequal once updateTime changes.
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        final Object this$adder = this.getAdder();
        final Object other$adder = other.getAdder();
        if (this$adder == null ? other$adder != null : !this$adder.equals(other$adder)) return false;
        final Object this$updateTime = this.getUpdateTime();
        final Object other$updateTime = other.getUpdateTime();
        if (this$updateTime == null ? other$updateTime != null : !this$updateTime.equals(other$updateTime))
            return false;
        final Object this$updateUser = this.getUpdateUser();
        final Object other$updateUser = other.getUpdateUser();
        if (this$updateUser == null ? other$updateUser != null : !this$updateUser.equals(other$updateUser))
            return false;
        // Reached only when all 31 comparisons pass, and each field is checked exactly once.
        return true;
    }

    /**
     * Returns true for any ChannelRuleExtend, subclasses included; a subclass that adds state
     * would override this so base instances cannot equal it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ChannelRuleExtend;
    }

    /**
     * Mixes the same 31 fields that equals compares, so equal objects always get the same hash;
     * any field added to one method must be added to the other.
     */
    public int hashCode() {
        // Each step multiplies the running value by 59 and adds the field's hash, with 43 standing
        // in for a null field.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // Worked start: with id 7, result becomes 1*59+7 = 66; if parkId is then null, it becomes
        // 66*59+43 = 3937, and so on for each field.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $parkId = this.getParkId();
        result = result * PRIME + ($parkId == null ? 43 : $parkId.hashCode());
        final Object $channelId = this.getChannelId();
        // Integer.hashCode is the int value itself, so numeric columns add their own values
        // directly.
        result = result * PRIME + ($channelId == null ? 43 : $channelId.hashCode());
        final Object $workDay = this.getWorkDay();
        result = result * PRIME + ($workDay == null ? 43 : $workDay.hashCode());
        final Object $endDateType = this.getEndDateType();
        result = result * PRIME + ($endDateType == null ? 43 : $endDateType.hashCode());
        final Object $outsideRule = this.getOutsideRule();
        result = result * PRIME + ($outsideRule == null ? 43 : $outsideRule.hashCode());
        final Object $repeatType = this.getRepeatType();
        result = result * PRIME + ($repeatType == null ? 43 : $repeatType.hashCode());
        final Object $frequencyType = this.getFrequencyType();
        result = result * PRIME + ($frequencyType == null ? 43 : $frequencyType.hashCode());
        final Object $isAllowTempcarrun = this.getIsAllowTempcarrun();
        result = result * PRIME + ($isAllowTempcarrun == null ? 43 : $isAllowTempcarrun.hashCode());
        final Object $isAllowNocardrun = this.getIsAllowNocardrun();
        result = result * PRIME + ($isAllowNocardrun == null ? 43 : $isAllowNocardrun.hashCode());
        final Object $isAllowYellowcarrun = this.getIsAllowYellowcarrun();
        result = result * PRIME + ($isAllowYellowcarrun == null ? 43 : $isAllowYellowcarrun.hashCode());
        final Object $isOpenQrcodetype = this.getIsOpenQrcodetype();
        result = result * PRIME + ($isOpenQrcodetype == null ? 43 : $isOpenQrcodetype.hashCode());
        final Object $isAllowNewenergycarrun = this.getIsAllowNewenergycarrun();
        result = result * PRIME + ($isAllowNewenergycarrun == null ? 43 : $isAllowNewenergycarrun.hashCode());
        final Object $isAllowVisitCar = this.getIsAllowVisitCar();
        result = result * PRIME + ($isAllowVisitCar == null ? 43 : $isAllowVisitCar.hashCode());
        final Object $isAllowMonthCar = this.getIsAllowMonthCar();
        result = result * PRIME + ($isAllowMonthCar == null ? 43 : $isAllowMonthCar.hashCode());
        final Object $isAllowBackCar = this.getIsAllowBackCar();
        result = result * PRIME + ($isAllowBackCar == null ? 43 : $isAllowBackCar.hashCode());
        final Object $isAllowVipCar = this.getIsAllowVipCar();
        result = result * PRIME + ($isAllowVipCar == null ? 43 : $isAllowVipCar.hashCode());
        final Object $isAllowAbcar = this.getIsAllowAbcar();
        result = result * PRIME + ($isAllowAbcar == null ? 43 : $isAllowAbcar.hashCode());
        final Object $isAllowBluerun = this.getIsAllowBluerun();
        result = result * PRIME + ($isAllowBluerun == null ? 43 : $isAllowBluerun.hashCode());
        final Object $isAllowStoredCar = this.getIsAllowStoredCar();
        result = result * PRIME + ($isAllowStoredCar == null ? 43 : $isAllowStoredCar.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $startDate = this.getStartDate();
        // Date.hashCode is built from the millisecond value, matching the millisecond comparison
        // in equals.
        result = result * PRIME + ($startDate == null ? 43 : $startDate.hashCode());
        final Object $endDate = this.getEndDate();
        result = result * PRIME + ($endDate == null ? 43 : $endDate.hashCode());
        final Object $frequencyDesc = this.getFrequencyDesc();
        result = result * PRIME + ($frequencyDesc == null ? 43 : $frequencyDesc.hashCode());
        final Object $startTime = this.getStartTime();
        // LocalTime hashes from its time fields, so equal times of day give equal contributions
        // whatever date they came from.
        result = result * PRIME + ($startTime == null ? 43 : $startTime.hashCode());
        final Object $endTime = this.getEndTime();
        result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
        final Object $vipCarTypeId = this.getVipCarTypeId();
        result = result * PRIME + ($vipCarTypeId == null ? 43 : $vipCarTypeId.hashCode());
        final Object $createTime = this.getCreateTime();
        // Audit fields are hashed as well, so setting createTime or updateTime after storing the
        // entity in a HashSet or as a HashMap key makes it unreachable there.
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $adder = this.getAdder();
        result = result * PRIME + ($adder == null ? 43 : $adder.hashCode());
        final Object $updateTime = this.getUpdateTime();
        result = result * PRIME + ($updateTime == null ? 43 : $updateTime.hashCode());
        final Object $updateUser = this.getUpdateUser();
        result = result * PRIME + ($updateUser == null ? 43 : $updateUser.hashCode());
        // Repeated multiplication overflows int after a few fields and wraps silently; the hash
        // can be negative, which hash tables handle without error.
        return result;
    }
}
