package com.ellerix.cloudcenter.domain.request.p2c;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the cloud centre's billing rule sent to a camera. */
@Data
public class ChargeRuleRequest implements Serializable {
    private Integer billtype;
    private String billtypecode;
    private String billtypename;
    private Integer isDefault;
    private Object chargeRule;

    @Data
    public static class NaturalDayRule implements Serializable {
        private Integer freetime;
        private Integer oneBillmethod;
        private Object firstConfig;
        private Integer twoBillmethod;
        private Object twoConfig;
    }

    @Data
    public static class DayNightRule implements Serializable {
        private Integer freetime;
        private Integer dayBillmethod;
        private Object dayConfig;
        private Integer nightBillmethod;
        private Object nightConfig;
    }

    @Data
    public static class Charge24Rule implements Serializable {
        private Integer freetime;
        private List<Charge24RuleDetail> details;
    }

    @Data
    public static class Charge24RuleDetail implements Serializable {
        private Integer feespantime;
        private Float feespanrate;
        private BigDecimal feespanrateBig;
        private Integer recordStatus;
    }

    @Data
    public static class ChargeOnce implements Serializable {
    }

    @Data
    public static class ChargeDyration implements Serializable {
        private List<StepChargeDetail> stepChargeDetails;
    }

    @Data
    public static class StepChargeDetail implements Serializable {
    }
}
