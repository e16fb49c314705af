/*
 * Holds one vehicle's plate and body attributes, each paired with a trust score, as a plain bean
 * that Jackson and fastjson read and write under snake_case keys such as plate_no. Fields are
 * reached only through their getters and setters. equals, hashCode and toString also read every
 * field through the getters, so the three stay in step only if a new field is added to all of
 * them. Equality is value-based over all sixteen fields, and canEqual keeps it symmetric when
 * subclasses are involved.
 */
package com.ellerix.park.domain.vo.full.js;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 车辆信息实体 (车辆车牌的一些属性)
 */
public class ComVehicleInfoVO {

    /**
     * 车牌号
     */
    @JsonProperty("plate_no")
    @JSONField(name = "plate_no")
    private String plateNo;
    /**
     * 车牌颜色
     */
    @JsonProperty("plate_color")
    @JSONField(name = "plate_color")
    private String plateColor;
    /**
     * 车牌底色
     */
    @JsonProperty("plate_back_color")
    @JSONField(name = "plate_back_color")
    private Integer plateBackColor;
    /**
     * 车牌字体颜色
     */
    @JsonProperty("plate_word_color")
    @JSONField(name = "plate_word_color")
    private Integer plateWordColor;
    /**
     * 车牌种类
     */
    @JsonProperty("plate_type")
    @JSONField(name = "plate_type")
    private Integer plateType;
    /**
     * 车身颜色
     */
    @JsonProperty("vehicle_color")
    @JSONField(name = "vehicle_color")
    private String vehicleColor;
    /**
     * 车辆厂牌
     */
    @JsonProperty("vehicle_logo")
    @JSONField(name = "vehicle_logo")
    private String vehicleLogo;
    /**
     * 车辆型号
     */
    @JsonProperty("vehicle_model")
    @JSONField(name = "vehicle_model")
    private String vehicleModel;
    /**
     * 车辆大类型
     */
    @JsonProperty("main_model")
    @JSONField(name = "main_model")
    private Integer mainModel;
    /**
     * 车身小类型
     */
    @JsonProperty("sub_model")
    @JSONField(name = "sub_model")
    private Integer subModel;
    /**
     * 车辆型号信任值
     */
    @JsonProperty("vehicle_model_trust")
    @JSONField(name = "vehicle_model_trust")
    private Integer vehicleModelTrust;
    /**
     * 车辆大类型信任值
     */
    @JsonProperty("main_model_trust")
    @JSONField(name = "main_model_trust")
    private Integer mainModelTrust;
    /**
     * 车辆小类型信任值
     */
    @JsonProperty("sub_model_trust")
    @JSONField(name = "sub_model_trust")
    private Integer subModelTrust;
    /**
     * 车牌号信任值
     */
    @JsonProperty("plate_no_trust")
    @JSONField(name = "plate_no_trust")
    private Integer plateNoTrust;
    /**
     * 车辆厂牌信任值
     */
    @JsonProperty("vehicle_logo_trust")
    @JSONField(name = "vehicle_logo_trust")
    private Integer vehicleLogoTrust;
    /**
     * 车辆颜色信任值
     */
    @JsonProperty("vehicle_color_trust")
    @JSONField(name = "vehicle_color_trust")
    private Integer vehicleColorTrust;

    public String getPlateNo() {
        return plateNo;
    }

    /**
     * Kept as text, unlike the Integer back and word colour codes that follow. Changing its type
     * changes which JSON values a reader will accept for plate_color.
     */
    public String getPlateColor() {
        return plateColor;
    }

    /**
     * Boxed Integer rather than int, so a missing key leaves null instead of 0. equals and
     * hashCode treat null as its own value, distinct from any number.
     */
    public Integer getPlateBackColor() {
        return plateBackColor;
    }

    public Integer getPlateWordColor() {
        return plateWordColor;
    }

    public Integer getPlateType() {
        return plateType;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleLogo() {
        return vehicleLogo;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public Integer getMainModel() {
        return mainModel;
    }

    public Integer getSubModel() {
        return subModel;
    }

    /**
     * The trust getters return whatever score was stored. This class never links a score to its
     * attribute and never checks a range, so any integer or null comes back as given.
     */
    public Integer getVehicleModelTrust() {
        return vehicleModelTrust;
    }

    public Integer getMainModelTrust() {
        return mainModelTrust;
    }

    public Integer getSubModelTrust() {
        return subModelTrust;
    }

    public Integer getPlateNoTrust() {
        return plateNoTrust;
    }

    public Integer getVehicleLogoTrust() {
        return vehicleLogoTrust;
    }

    public Integer getVehicleColorTrust() {
        return vehicleColorTrust;
    }


    @JsonProperty("plate_no")
    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    @JsonProperty("plate_color")
    public void setPlateColor(String plateColor) {
        this.plateColor = plateColor;
    }

    @JsonProperty("plate_back_color")
    public void setPlateBackColor(Integer plateBackColor) {
        this.plateBackColor = plateBackColor;
    }

    @JsonProperty("plate_word_color")
    public void setPlateWordColor(Integer plateWordColor) {
        this.plateWordColor = plateWordColor;
    }

    @JsonProperty("plate_type")
    public void setPlateType(Integer plateType) {
        this.plateType = plateType;
    }

    @JsonProperty("vehicle_color")
    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    @JsonProperty("vehicle_logo")
    public void setVehicleLogo(String vehicleLogo) {
        this.vehicleLogo = vehicleLogo;
    }

    @JsonProperty("vehicle_model")
    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    @JsonProperty("main_model")
    public void setMainModel(Integer mainModel) {
        this.mainModel = mainModel;
    }

    @JsonProperty("sub_model")
    public void setSubModel(Integer subModel) {
        this.subModel = subModel;
    }

    /**
     * Stores the score unchecked. Negative or out-of-range values pass straight through to equals,
     * hashCode and serialisation.
     */
    @JsonProperty("vehicle_model_trust")
    public void setVehicleModelTrust(Integer vehicleModelTrust) {
        this.vehicleModelTrust = vehicleModelTrust;
    }

    @JsonProperty("main_model_trust")
    public void setMainModelTrust(Integer mainModelTrust) {
        this.mainModelTrust = mainModelTrust;
    }

    @JsonProperty("sub_model_trust")
    public void setSubModelTrust(Integer subModelTrust) {
        this.subModelTrust = subModelTrust;
    }

    @JsonProperty("plate_no_trust")
    public void setPlateNoTrust(Integer plateNoTrust) {
        this.plateNoTrust = plateNoTrust;
    }

    @JsonProperty("vehicle_logo_trust")
    public void setVehicleLogoTrust(Integer vehicleLogoTrust) {
        this.vehicleLogoTrust = vehicleLogoTrust;
    }

    @JsonProperty("vehicle_color_trust")
    public void setVehicleColorTrust(Integer vehicleColorTrust) {
        this.vehicleColorTrust = vehicleColorTrust;
    }

    /**
     * Returns early on identity, then rejects anything that is not a ComVehicleInfoVO. It then
     * compares the eleven Integer fields first and the five String fields after, and stops with
     * false at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ComVehicleInfoVO)) return false;
        final ComVehicleInfoVO other = (ComVehicleInfoVO) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // refuse plain ComVehicleInfoVO instances therefore makes a.equals(b) and b.equals(a) both
        // false, instead of only one of them.
        if (!other.canEqual((Object) this)) return false;
        final Object this$plateBackColor = this.getPlateBackColor();
        final Object other$plateBackColor = other.getPlateBackColor();
        // Null-safe comparison: two nulls match, and null against a value does not. Otherwise
        // Integer.equals compares numeric value, so two separately boxed 200s are equal even
        // though == on them could be false.
        if (this$plateBackColor == null ? other$plateBackColor != null : !this$plateBackColor.equals(other$plateBackColor))
            return false;
        final Object this$plateWordColor = this.getPlateWordColor();
        final Object other$plateWordColor = other.getPlateWordColor();
        if (this$plateWordColor == null ? other$plateWordColor != null : !this$plateWordColor.equals(other$plateWordColor))
            return false;
        final Object this$plateType = this.getPlateType();
        final Object other$plateType = other.getPlateType();
        if (this$plateType == null ? other$plateType != null : !this$plateType.equals(other$plateType)) return false;
        final Object this$mainModel = this.getMainModel();
        final Object other$mainModel = other.getMainModel();
        if (this$mainModel == null ? other$mainModel != null : !this$mainModel.equals(other$mainModel)) return false;
        final Object this$subModel = this.getSubModel();
        final Object other$subModel = other.getSubModel();
        if (this$subModel == null ? other$subModel != null : !this$subModel.equals(other$subModel)) return false;
        final Object this$vehicleModelTrust = this.getVehicleModelTrust();
        final Object other$vehicleModelTrust = other.getVehicleModelTrust();
        if (this$vehicleModelTrust == null ? other$vehicleModelTrust != null : !this$vehicleModelTrust.equals(other$vehicleModelTrust))
            return false;
        final Object this$mainModelTrust = this.getMainModelTrust();
        final Object other$mainModelTrust = other.getMainModelTrust();
        if (this$mainModelTrust == null ? other$mainModelTrust != null : !this$mainModelTrust.equals(other$mainModelTrust))
            return false;
        final Object this$subModelTrust = this.getSubModelTrust();
        final Object other$subModelTrust = other.getSubModelTrust();
        if (this$subModelTrust == null ? other$subModelTrust != null : !this$subModelTrust.equals(other$subModelTrust))
            return false;
        final Object this$plateNoTrust = this.getPlateNoTrust();
        final Object other$plateNoTrust = other.getPlateNoTrust();
        if (this$plateNoTrust == null ? other$plateNoTrust != null : !this$plateNoTrust.equals(other$plateNoTrust))
            return false;
        final Object this$vehicleLogoTrust = this.getVehicleLogoTrust();
        final Object other$vehicleLogoTrust = other.getVehicleLogoTrust();
        if (this$vehicleLogoTrust == null ? other$vehicleLogoTrust != null : !this$vehicleLogoTrust.equals(other$vehicleLogoTrust))
            return false;
        final Object this$vehicleColorTrust = this.getVehicleColorTrust();
        final Object other$vehicleColorTrust = other.getVehicleColorTrust();
        if (this$vehicleColorTrust == null ? other$vehicleColorTrust != null : !this$vehicleColorTrust.equals(other$vehicleColorTrust))
            return false;
        // String fields use String.equals, which is exact and case-sensitive, so plate values
        // "ab12" and "AB12" make the objects unequal.
        final Object this$plateNo = this.getPlateNo();
        final Object other$plateNo = other.getPlateNo();
        if (this$plateNo == null ? other$plateNo != null : !this$plateNo.equals(other$plateNo)) return false;
        final Object this$plateColor = this.getPlateColor();
        final Object other$plateColor = other.getPlateColor();
        if (this$plateColor == null ? other$plateColor != null : !this$plateColor.equals(other$plateColor))
            return false;
        final Object this$vehicleColor = this.getVehicleColor();
        final Object other$vehicleColor = other.getVehicleColor();
        if (this$vehicleColor == null ? other$vehicleColor != null : !this$vehicleColor.equals(other$vehicleColor))
            return false;
        final Object this$vehicleLogo = this.getVehicleLogo();
        final Object other$vehicleLogo = other.getVehicleLogo();
        if (this$vehicleLogo == null ? other$vehicleLogo != null : !this$vehicleLogo.equals(other$vehicleLogo))
            return false;
        final Object this$vehicleModel = this.getVehicleModel();
        final Object other$vehicleModel = other.getVehicleModel();
        if (this$vehicleModel == null ? other$vehicleModel != null : !this$vehicleModel.equals(other$vehicleModel))
            return false;
        // Reaching this point means all sixteen fields matched.
        return true;
    }

    /**
     * canEqual is protected so subclasses can narrow equality, and equals calls it on the other
     * side to keep the relation symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ComVehicleInfoVO;
    }

    /**
     * Folds the same sixteen fields that equals compares, in the same order, so equal objects
     * always get equal hashes. A null field contributes 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $plateBackColor = this.getPlateBackColor();
        // Worked start: with plateBackColor 2, result becomes 1*59+2 = 61. If plateWordColor is
        // null, the next step gives 61*59+43 = 3642.
        result = result * PRIME + ($plateBackColor == null ? 43 : $plateBackColor.hashCode());
        final Object $plateWordColor = this.getPlateWordColor();
        result = result * PRIME + ($plateWordColor == null ? 43 : $plateWordColor.hashCode());
        final Object $plateType = this.getPlateType();
        result = result * PRIME + ($plateType == null ? 43 : $plateType.hashCode());
        final Object $mainModel = this.getMainModel();
        result = result * PRIME + ($mainModel == null ? 43 : $mainModel.hashCode());
        final Object $subModel = this.getSubModel();
        result = result * PRIME + ($subModel == null ? 43 : $subModel.hashCode());
        final Object $vehicleModelTrust = this.getVehicleModelTrust();
        result = result * PRIME + ($vehicleModelTrust == null ? 43 : $vehicleModelTrust.hashCode());
        final Object $mainModelTrust = this.getMainModelTrust();
        result = result * PRIME + ($mainModelTrust == null ? 43 : $mainModelTrust.hashCode());
        final Object $subModelTrust = this.getSubModelTrust();
        result = result * PRIME + ($subModelTrust == null ? 43 : $subModelTrust.hashCode());
        final Object $plateNoTrust = this.getPlateNoTrust();
        result = result * PRIME + ($plateNoTrust == null ? 43 : $plateNoTrust.hashCode());
        final Object $vehicleLogoTrust = this.getVehicleLogoTrust();
        result = result * PRIME + ($vehicleLogoTrust == null ? 43 : $vehicleLogoTrust.hashCode());
        final Object $vehicleColorTrust = this.getVehicleColorTrust();
        result = result * PRIME + ($vehicleColorTrust == null ? 43 : $vehicleColorTrust.hashCode());
        final Object $plateNo = this.getPlateNo();
        result = result * PRIME + ($plateNo == null ? 43 : $plateNo.hashCode());
        final Object $plateColor = this.getPlateColor();
        result = result * PRIME + ($plateColor == null ? 43 : $plateColor.hashCode());
        final Object $vehicleColor = this.getVehicleColor();
        result = result * PRIME + ($vehicleColor == null ? 43 : $vehicleColor.hashCode());
        final Object $vehicleLogo = this.getVehicleLogo();
        result = result * PRIME + ($vehicleLogo == null ? 43 : $vehicleLogo.hashCode());
        final Object $vehicleModel = this.getVehicleModel();
        result = result * PRIME + ($vehicleModel == null ? 43 : $vehicleModel.hashCode());
        // int multiplication wraps on overflow, so after sixteen rounds of *59 the result often
        // wraps and can be negative.
        return result;
    }

    @Override
    public String toString() {
        // Prints every field through its getter. Nulls appear as null, and strings are unquoted,
        // so an empty value shows nothing after the equals sign.
        return "ComVehicleInfoVO(plateNo=" + this.getPlateNo() + ", plateColor=" + this.getPlateColor() + ", plateBackColor=" + this.getPlateBackColor() + ", plateWordColor=" + this.getPlateWordColor() + ", plateType=" + this.getPlateType() + ", vehicleColor=" + this.getVehicleColor() + ", vehicleLogo=" + this.getVehicleLogo() + ", vehicleModel=" + this.getVehicleModel() + ", mainModel=" + this.getMainModel() + ", subModel=" + this.getSubModel() + ", vehicleModelTrust=" + this.getVehicleModelTrust() + ", mainModelTrust=" + this.getMainModelTrust() + ", subModelTrust=" + this.getSubModelTrust() + ", plateNoTrust=" + this.getPlateNoTrust() + ", vehicleLogoTrust=" + this.getVehicleLogoTrust() + ", vehicleColorTrust=" + this.getVehicleColorTrust() + ")";
    }
}
