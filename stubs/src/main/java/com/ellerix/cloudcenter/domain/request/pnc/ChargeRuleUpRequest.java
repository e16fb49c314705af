package com.ellerix.cloudcenter.domain.request.pnc;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the cloud centre's billing rule uploaded by a PNC park. */
@Data
public class ChargeRuleUpRequest implements Serializable {
    private Integer billtype;
    private String billtypecode;
    private String billtypename;
    private Integer isDefault;
    private JSONObject chargeRule;

    @Data
    public static class NaturalDayInfo implements Serializable {
        private Integer oneBillmethod;
        private JSONObject firstConfig;
        private Integer isspecialdaycharge;
        private Integer twoBillmethod;
        private JSONObject twoConfig;
        private Integer freetime;
        private Integer daynightmaxfeeusing;
        private Float daynightmaxfee;
        private BigDecimal daynightmaxfeeBig;
        private Integer isSmallbigcarSet;
        private Integer daynightmaxfeetype;
        private Integer daynightmaxfeecounttype;
        private Integer isFreetimeOnce;
    }

    @Data
    public static class DayNightInfo implements Serializable {
        private Integer dayBillmethod;
        private JSONObject dayConfig;
        private Integer nightBillmethod;
        private JSONObject nightConfig;
        private Integer freetime;
        private Integer daynightmaxfeeusing;
        private Float daynightmaxfee;
        private BigDecimal daynightmaxfeeBig;
        private String daybegin;
        private String nightbegin;
        private Integer daymaxfeeusing;
        private Float daymaxfee;
        private BigDecimal daymaxfeeBig;
        private Integer nightmaxfeeusing;
        private Float nightmaxfee;
        private BigDecimal nightmaxfeeBig;
        private Integer isSmallbigcarSet;
        private Integer daynightmaxfeetype;
        private Integer daynightmaxfeecounttype;
        private Integer isFreetimeOnce;
    }

    @Data
    public static class Hour24Info implements Serializable {
        private Integer freetime;
        private Integer daynightmaxfeeusing;
        private Float daynightmaxfee;
        private BigDecimal daynightmaxfeeBig;
        private Integer divisionTime;
        private Integer isOverTimeSet;
        private Integer feespantimestep;
        private Float feespanratestep;
        private BigDecimal feespanratestepBig;
        private Integer isSmallbigcarSet;
        private Integer daynightmaxfeetype;
        private Integer daynightmaxfeecounttype;
        private Integer isFreetimeOnce;
        private List<Hour24Detail> details;
    }

    @Data
    public static class Hour24Detail implements Serializable {
        private Integer feespantime;
        private Float feespanrate;
        private BigDecimal feespanrateBig;
    }

    @Data
    public static class OnceInfo implements Serializable {
        private Integer isopenoncecharge;
        private Float oncechargefee;
        private BigDecimal oncechargefeeBig;
        private Integer isopenother2;
        private String timeFrame;
        private Float timeFrameOncefee;
        private BigDecimal timeFrameOncefeeBig;
        private Float otherTimeframeOncefee;
        private BigDecimal otherTimeframeOncefeeBig;
        private Integer isattachoption;
        private Integer overTime;
        private Float addOvernightFee;
        private BigDecimal addOvernightFeeBig;
    }

    @Data
    public static class DurationInfo implements Serializable {
        private Integer feespantime;
        private Float feespanrate;
        private BigDecimal feespanrateBig;
        private Integer isOverTimeSet;
        private Integer overTime;
        private List<StepChargeDetail> stepChargeDetails;
    }

    @Data
    public static class StepChargeDetail implements Serializable {
        private Integer startTimeModule;
        private Integer endTimeModule;
        private Integer feespantime;
        private Float feespanrate;
        private BigDecimal feespanrateBig;
    }
}
