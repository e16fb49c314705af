package com.ellerix.basics.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's park configuration entity. */
@Data
@TableName("park_config")
public class ParkConfig implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    /** 数据采集方式: 1 端云 2 端网云 3 纯云 */
    private Integer dataCollection;
    private Integer displayTerminal;
    private Integer switchType;
    private Integer chargeVersionNum;
    private Integer billPrecision;
    private Integer freetimeStatus;
    private Integer isFilltime;
    private Integer overtimeBillType;
    private Integer isallowfreetmonce;
    private Integer isnotgetsmallchange;
    private Integer isreleaseFreetm;
    private Integer isfreeAfterpay;
    private Integer isfreeSpecialcar;
    private Integer freeOfficialCars;
    private Integer isNewenergyCharge;
    private Integer newEnergyDiscountMinutes;
    private Integer visitIscharge;
    private Boolean enableNaturalDayCumulativeFree;
    private Integer cumulativeFreeDuration;
    private Integer noenterHandleType;
    private Integer isfixedfees;
    private Integer fixedfeevalue;
    private Integer fixedFeeValueBig;
    private Integer entryPayFlag;
    private Integer isCardcount;
    private Integer calcSpaceMethod;
    private Integer delOrderCalcSpaceFlag;
    private Integer inparkRenewType;
    private Integer timeoutRenewType;
    private Integer isExpireMc;
    private Integer expireMcDays;
    private Integer enableReenterBlack;
    private Integer reenterBlackTime;
    private Integer carenexTimelong;
    private Integer retentionAlarmMethod;
    private Integer retentionIntervalTime;
    private Integer enableShamPlate;
    private Integer shamPlateMethod;
    private Integer dualcameraTime;
    private Integer dualcameraEnextime;
    private Integer switchTm;
    private Integer isInvoice;
    private Integer parkingInvoiceDays;
    private Integer enterpayType;
    private Integer exitpayType;
    private Integer useThirdCouponHours;
    /** 车场所属集团的支付通道，如 ICE、GP */
    private String groupPayType;

    public Integer getIsfreeAfterpay(int defaultValue) {
        return isfreeAfterpay == null ? defaultValue : isfreeAfterpay;
    }

    public Integer getCalcSpaceMethod(int defaultValue) {
        return calcSpaceMethod == null ? defaultValue : calcSpaceMethod;
    }

    public Integer getDelOrderCalcSpaceFlag(int defaultValue) {
        return delOrderCalcSpaceFlag == null ? defaultValue : delOrderCalcSpaceFlag;
    }
}
