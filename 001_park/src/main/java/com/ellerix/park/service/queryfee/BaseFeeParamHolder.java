/*
 * Holds the working state for one parking fee query: the request and response, the order, the
 * park, its config and charge rule, the computed fee, and flags that later processing steps read
 * and set, such as isBreak. It also turns the park config and a charge rule into the JSON strings
 * and DTOs that the charge service needs. For natural-day, day/night and 24-hour rule types it
 * fetches the rule's detail record from chargeService, so chargeService must be set before any
 * rule is built or looked up by id. The config JSON, one rule JSON and the rule entities fetched
 * by id are cached on the holder. Extra time segments, each able to carry its own rule id, are
 * gathered in extraComputeFeeParaList.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.basics.domain.entity.VipType;
import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeDayNightDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeNaturalDayDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeTypeDetail;
import com.ellerix.cloudcenter.domain.charge.dto.ChargeConfigCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.ChargeRuleCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.DayNightChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.DyrationChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.NaturalChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.OnceChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.charge.dto.S24HoursChargeCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.S24HoursRateCfgDTO;
import com.ellerix.cloudcenter.domain.charge.dto.StepChargeCfgDTO;
import com.ellerix.cloudcenter.domain.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderSonInfo;
import com.ellerix.park.domain.entity.park.Park;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 查询计费参数holder
 */

@Getter
@Setter
@ToString
public class BaseFeeParamHolder {

    /** 处理过程是否需要跳出本处理器 */
    protected boolean isBreak;

    /** 查询费用请求 */
    protected QueryOrderFeeRequest queryOrderFeeRequest;

    /** 查询费用响应 */
    protected QueryOrderFeeResponse queryOrderFeeResponse;

    /** 订单记录 */
    protected OrderInfo orderInfo;

    /** 计费配置 */
    protected ParkConfig parkConfig;

    /** 计费规则 */
    protected ParkChargeconfig parkChargeconfig;

    /** 停车场信息 */
    protected Park park;

    /** 计费服务 */
    protected ChargeService chargeService;

    /** 用户类型 */
    protected VipType vipType;

    /** 底层计费,订单费用 */
    protected OrderSumFeeDto orderSumFeeDto;

    /** 停车配置参数 */
    protected String sChargeConfigCfg;

    /** 收费规则 */
    protected String sChargeRule;

    /** 计费开始时间 */
    protected Long startTime;

    /** 计费结束时间 */
    protected Long endTime;

    /** 查询费用时间 */
    protected Long queryTime;

    /** 传入停车时长 */
    protected Long parkTime;

    /** 剩余待收费用 */
    protected BigDecimal surplusfee;

    /** 多车位切换相关参数 */
    protected boolean isCsMonthCarFee;
    protected int csFeeType;

    protected String csStartTime;
    protected String csEndTime;
    protected Long csSwitchTime;

    /** 本次产生费用 */
    protected float thisFee;

    /** 是否已使用免费时间 */
    protected boolean isUseFreetime;

    /** 计费扩展参数 */
    protected List<ExtraComputeFeePara> extraComputeFeeParaList;

    /** 是否按月卡计费 */
    protected boolean isMonthCarFee;

    /** 月卡计费规则id, null 表示临时车计费规则 */
    protected Set<Integer> billIdList;

    /** 场中场内场子订单 */
    protected OrderSonInfo innerOrderSonInfo;

    /** 已查询的计费规则, 按规则id */
    protected Map<Integer, ParkChargeconfig> parkChargeConfigMap = new HashMap<>();

    /**
     * The list is created here so that addExtraFeePara and addAllExtraFeePara can append at once;
     * the Lombok setter can still replace it, including with null, which would make those methods
     * throw.
     */
    public BaseFeeParamHolder() {
        this.extraComputeFeeParaList = new ArrayList<>();
    }

    /**
     * 获取停车配置参数JSON，首次调用时生成并缓存
     */
    public String getSChargeConfigCfg(ParkConfig parkConfig) {
        // The cache is keyed on nothing, so once the JSON is built any later parkConfig argument
        // is ignored and the first result comes back; setting the field to null through the setter
        // forces a rebuild.
        if (null == this.sChargeConfigCfg) {
            ChargeConfigCfgDTO chargeConfigCfgDTO = ChargeConfigCfgDTO.builder()
                    .sBill_precision(NumberUtils.toPrimitive(parkConfig.getBillPrecision()))
                    .sFreetime_status(NumberUtils.toPrimitive(parkConfig.getFreetimeStatus(), 2))
                    .sIs_filltime(NumberUtils.toPrimitive(parkConfig.getIsFilltime(), 1))
                    .sOvertime_bill_type(NumberUtils.toPrimitive(parkConfig.getOvertimeBillType(), 1))
                    .sIsallowfreetmonce(NumberUtils.toPrimitive(parkConfig.getIsallowfreetmonce(), 1))
                    .sIsnotgetsmallchange(NumberUtils.toPrimitive(parkConfig.getIsnotgetsmallchange(), 1))
                    .sSwitch_type(NumberUtils.toPrimitive(parkConfig.getSwitchType(), 1))
                    .sChargeVersionNum(NumberUtils.toPrimitive(parkConfig.getChargeVersionNum()))
                    .build();
            // The serialized DTO is stored so that repeated fee calculations for the same query do
            // not rebuild it.
            this.sChargeConfigCfg = JsonUtils.toString(chargeConfigCfgDTO);
        }
        return this.sChargeConfigCfg;
    }

    /**
     * 计费规则的JSON, 每次按传入的规则生成
     */
    public String getSChargeRule(ParkChargeconfig parkChargeconfig) {
        // Unlike the two-argument overload, this builds the rule JSON again on every call, so each
        // call repeats the chargeService detail lookup for rule types that have one.
        return JsonUtils.toString(this.getSChargeRuleObj(parkChargeconfig));
    }

    /**
     * Written out by hand because the name is overloaded by the id-based lookup below; it returns
     * whatever rule was set on the holder and makes no service call.
     */
    public ParkChargeconfig getParkChargeConfig() {
        return this.parkChargeconfig;
    }

    /**
     * 按规则id取计费规则, 未取过的经计费服务查询
     */
    public ParkChargeconfig getParkChargeConfig(Integer billId) {
        // Each id goes to chargeService only on its first request and is reused after that.
        // HashMap.computeIfAbsent stores nothing when the function returns null, so an id the
        // service cannot resolve is queried again on every call. chargeService must be non-null
        // whenever the id is not yet cached.
        return this.parkChargeConfigMap.computeIfAbsent(billId, id -> this.chargeService.getParkChargeConfigById(id));
    }

    /**
     * Seeding the map here lets getParkChargeConfig(billId) return this rule without a service
     * call, and it overwrites any rule already cached for that id.
     */
    public void putParkChargeConfig(Integer billId, ParkChargeconfig parkChargeconfig) {
        this.parkChargeConfigMap.put(billId, parkChargeconfig);
    }

    /**
     * Uses the rule held on the holder, which must be set, since the overload reads it without a
     * null check.
     */
    public ChargeRuleCfgDTO getSChargeRuleObj() {
        return this.getSChargeRuleObj(this.parkChargeconfig);
    }

    /**
     * Bill type code and bill type are always copied. The type-specific section is filled only for
     * the three bill types tested below and only when the service response succeeds. For any other
     * type, or a failed lookup, the caller gets a DTO with just those two fields and no error. Any
     * once-charge section that is required but missing throws from buildOnceChargeCfg and aborts
     * the whole build.
     */
    public ChargeRuleCfgDTO getSChargeRuleObj(ParkChargeconfig parkChargeconfig) {
        ChargeRuleCfgDTO chargeRuleCfg = new ChargeRuleCfgDTO();
        chargeRuleCfg.setSBilltypecode(parkChargeconfig.getBilltypecode());
        chargeRuleCfg.setSBilltype(parkChargeconfig.getBilltype());
        // Natural-day rules keep a workday section that is always filled and a holiday section
        // that is filled only when the rule enables special-day charging.
        if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.通用自然天.type) {
            ObjectResponse<ChargeNaturalDayDetail> naturaldayObjectResponse = this.chargeService
                .getNaturalday(parkChargeconfig.getBilltypecode());
            if (ObjectResponse.isSuccess(naturaldayObjectResponse)) {
                ChargeNaturalDayDetail naturalDayDetail = naturaldayObjectResponse.getData();
                NaturalChargeCfgDTO naturalChargeCfgDTO = NaturalChargeCfgDTO.builder()
                        .sFreetime(NumberUtils.toPrimitive(naturalDayDetail.getFreetime()))
                        .sDaynightmaxfeeusing(NumberUtils.toPrimitive(naturalDayDetail.getDaynightmaxfeeusing()))
                        .sDaynightmaxfee(naturalDayDetail.getDaynightmaxfee())
                        .sMaxfeetype(naturalDayDetail.getMaxFeeType())
                        .sDaynightmaxfee_big(naturalDayDetail.getDaynightmaxfeeBig())
                        .sBillmethod(NumberUtils.toPrimitive(naturalDayDetail.getBillmethod()))
                        .sNoworkBillmethod(NumberUtils.toPrimitive(naturalDayDetail.getNoworkBillmethod()))
                        .sIsspecialdaycharge(NumberUtils.toPrimitive(naturalDayDetail.getIsspecialdaycharge(), 2))
                        .build();
                // The workday detail is read without a null check, while the holiday detail is
                // used only inside the special-day branch below.
                ChargeTypeDetail workdayDetail = naturalDayDetail.getWorkdayDetail();
                ChargeTypeDetail holidayDetail = naturalDayDetail.getHolidayDetail();
                // Charge type 1 selects the per-visit (once) config and any other value selects
                // the duration config, so exactly one of the two workday setters is called.
                if (NumberUtils.toPrimitive(workdayDetail.getChargeType()) == 1) {
                    OnceChargeCfgDTO onceChargeCfgDTO = this.buildOnceChargeCfg(workdayDetail);
                    naturalChargeCfgDTO.setSWork_OnceCharge(onceChargeCfgDTO);
                } else {
                    DyrationChargeCfgDTO dyrationChargeCfgDTO = this.buildDyrationChargeCfg(workdayDetail);
                    naturalChargeCfgDTO.setSWork_DyrationCharge(dyrationChargeCfgDTO);
                }
                // Integer.valueOf(1).equals(...) makes a null flag count as off, so with a null or
                // non-1 flag no holiday section is set at all.
                if (Integer.valueOf(1).equals(naturalDayDetail.getIsspecialdaycharge())) {
                    if (NumberUtils.toPrimitive(holidayDetail.getChargeType()) == 1) {
                        OnceChargeCfgDTO onceChargeCfgDTO2 = this.buildOnceChargeCfg(holidayDetail);
                        naturalChargeCfgDTO.setSNoWork_OnceCharge(onceChargeCfgDTO2);
                    } else {
                        DyrationChargeCfgDTO dyrationChargeCfgDTO2 = this.buildDyrationChargeCfg(holidayDetail);
                        naturalChargeCfgDTO.setSNoWork_DyrationCharge(dyrationChargeCfgDTO2);
                    }
                }
                chargeRuleCfg.setSNaturalCharge(naturalChargeCfgDTO);
            }
        } else if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.白天夜间收费.type) {
            ObjectResponse<ChargeDayNightDetail> chargeDaynightObjectResponse = this.chargeService
                .getDaynight(parkChargeconfig.getBilltypecode());
            if (ObjectResponse.isSuccess(chargeDaynightObjectResponse)) {
                ChargeDayNightDetail dayNightDetail = chargeDaynightObjectResponse.getData();
                DayNightChargeCfgDTO dayNightChargeCfgDTO = DayNightChargeCfgDTO.builder()
                        .sBillmethodday(dayNightDetail.getBillmethodday())
                        .sBillmethodnight(NumberUtils.toPrimitive(dayNightDetail.getBillmethodnight()))
                        .sFreetime(NumberUtils.toPrimitive(dayNightDetail.getFreetime()))
                        .sDaynightmaxfeeusing(NumberUtils.toPrimitive(dayNightDetail.getDaynightmaxfeeusing()))
                        .sMaxfeetype(dayNightDetail.getMaxFeeType())
                        .sDaynightmaxfee(dayNightDetail.getDaynightmaxfee())
                        .sDaynightmaxfee_big(dayNightDetail.getDaynightmaxfeeBig())
                        .sDaybegin(dayNightDetail.getDaybegin())
                        .sNightbegin(dayNightDetail.getNightbegin())
                        .sDaymaxfeeusing(NumberUtils.toPrimitive(dayNightDetail.getDaymaxfeeusing(), 2))
                        .sDaymaxfee(dayNightDetail.getDaymaxfee())
                        .sDaymaxfee_big(dayNightDetail.getDaymaxfeeBig())
                        .sNightmaxfeeusing(NumberUtils.toPrimitive(dayNightDetail.getNightmaxfeeusing(), 2))
                        .sNightmaxfee(dayNightDetail.getNightmaxfee())
                        .sNightmaxfee_big(dayNightDetail.getNightmaxfeeBig())
                        .build();
                ChargeTypeDetail dayDetail = dayNightDetail.getDailyDetail();
                ChargeTypeDetail nightlyDetail = dayNightDetail.getNightlyDetail();
                if (NumberUtils.toPrimitive(dayDetail.getChargeType()) == 1) {
                    OnceChargeCfgDTO onceChargeCfgDTO = this.buildOnceChargeCfg(dayDetail);
                    dayNightChargeCfgDTO.setSDay_OnceCharge(onceChargeCfgDTO);
                } else {
                    DyrationChargeCfgDTO dyrationChargeCfgDTO = this.buildDyrationChargeCfg(dayDetail);
                    dayNightChargeCfgDTO.setSDay_DyrationCharge(dyrationChargeCfgDTO);
                }
                // The night section is chosen on its own, so a rule can charge per visit by day
                // and by duration at night, or the reverse.
                if (NumberUtils.toPrimitive(nightlyDetail.getChargeType()) == 1) {
                    OnceChargeCfgDTO onceChargeCfgDTO2 = this.buildOnceChargeCfg(nightlyDetail);
                    dayNightChargeCfgDTO.setSNight_OnceCharge(onceChargeCfgDTO2);
                } else {
                    DyrationChargeCfgDTO dyrationChargeCfgDTO2 = this.buildDyrationChargeCfg(nightlyDetail);
                    dayNightChargeCfgDTO.setSNight_DyrationCharge(dyrationChargeCfgDTO2);
                }
                chargeRuleCfg.setSDayNightCharge(dayNightChargeCfgDTO);
            }
        } else if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.二十四小时计费.type) {
            ObjectResponse<Charge24HourDetail> charge24chargeObjectResponse = this.chargeService
                .get24Hours(parkChargeconfig.getBilltypecode());
            if (ObjectResponse.isSuccess(charge24chargeObjectResponse)) {
                Charge24HourDetail hourDetail = charge24chargeObjectResponse.getData();
                S24HoursChargeCfgDTO s24HoursChargeCfgDTO = S24HoursChargeCfgDTO.builder()
                        .sFreetime(hourDetail.getFreetime())
                        .sDaynightmaxfeeusing(NumberUtils.toPrimitive(hourDetail.getDaynightmaxfeeusing()))
                        .sMaxfeetype(hourDetail.getMaxFeeType())
                        .sDaynightmaxfee(hourDetail.getDaynightmaxfee())
                        .sDaynightmaxfee_big(hourDetail.getDaynightmaxfeeBig())
                        .sDivisionTime(hourDetail.getDivisionTime())
                        .sIsOverTimeSet(NumberUtils.toPrimitive(hourDetail.getIsOverTimeSet(), 2))
                        .sFeeSpanTimeStep(hourDetail.getFeespantimestep())
                        .sFeeSpanRateStep(hourDetail.getFeespanratestep())
                        .sFeeSpanRateStep_big(hourDetail.getFeespanratestepBig())
                        .build();
                // When the detail list is null or empty, sRateCfg is left unset rather than set to
                // an empty list.
                List<Charge24chargeSet> chargeDetails = hourDetail.getChargeDetails();
                if (CollectionUtils.isNotEmpty(chargeDetails)) {
                    // Each entry's record status is 1 when its fee span time is an exact multiple
                    // of divisionTime, otherwise 0. For example, with divisionTime 30, a span of
                    // 60 gives 1 and a span of 45 gives 0.
                    List<S24HoursRateCfgDTO> charge24RuleDetails = chargeDetails.stream().map(charge24chargeSet -> {
                        return S24HoursRateCfgDTO.builder()
                                .sRecordStatus((charge24chargeSet.getFeespantime() % hourDetail.getDivisionTime()) == 0 ? 1 : 0)
                                .sFeeSpanTime(charge24chargeSet.getFeespantime())
                                .sFeeSpanRate(charge24chargeSet.getFeespanrate())
                                .sFeeSpanRate_big(charge24chargeSet.getFeespanrateBig())
                                .build();
                    }).collect(Collectors.toList());
                    s24HoursChargeCfgDTO.setSRateCfg(charge24RuleDetails);
                }
                chargeRuleCfg.setS24HoursCharge(s24HoursChargeCfgDTO);
            }
        }
        // The DTO is returned even when no branch matched or the lookup failed, carrying only the
        // code and type set at the top.
        return chargeRuleCfg;
    }

    /**
     * 获取收费规则JSON，首次调用时生成并缓存
     */
    public String getSChargeRule(ParkChargeconfig parkChargeconfig, int areaType) {
        // Only the first rule passed is ever serialized, and later calls return that JSON whatever
        // rule they pass. Callers that need a different rule per segment must use the
        // single-argument overload.
        if (null == this.sChargeRule) {
            this.sChargeRule = JsonUtils.toString(this.getSChargeRuleObj(parkChargeconfig));
        }
        return this.sChargeRule;
    }


    /**
     * Builds the duration section from the detail's duration and its optional period steps; the
     * parameter is used for day, night and holiday details too, not only workdays.
     */
    protected DyrationChargeCfgDTO buildDyrationChargeCfg(ChargeTypeDetail workdayDetail) {
        ChargeDuration duration = workdayDetail.getDuration();
        // A missing duration is replaced by an empty ChargeDuration, so the builder reads null
        // fields instead of failing, and a duration section is always produced.
        if (null == duration) {
            duration = new ChargeDuration();
        }
        DyrationChargeCfgDTO dyrationChargeCfgDTO = DyrationChargeCfgDTO.builder()
                .sIsOverTimeSet(NumberUtils.toPrimitive(duration.getIsOverTimeSet(), 2))
                .sOverTime(duration.getOverTime())
                .sFeeSpanTime(duration.getFeespantime())
                .sFeeSpanRate(duration.getFeespanrate())
                .sFeeSpanRate_big(duration.getFeespanrateBig())
                .build();
        List<ChargeDuration> periodDurations = workdayDetail.getPeriodDurations();
        // Period steps are added only when present, each with record status 1 and its own start
        // and end time module; when there are none, sStepChargeCfg stays unset.
        if (CollectionUtils.isNotEmpty(periodDurations)) {
            List<StepChargeCfgDTO> stepChargeDetailList = periodDurations.stream()
                    .map(dura -> StepChargeCfgDTO.builder()
                            .sRecordStatus(1)
                            .sStartTimeModule(dura.getStartTimeModule())
                            .sEndTimeModule(dura.getEndTimeModule())
                            .sFeeSpanTime(dura.getFeespantime())
                            .sFeeSpanRate(dura.getFeespanrate())
                            .sFeeSpanRate_big(dura.getFeespanrateBig())
                            .build())
                    .collect(Collectors.toList());
            dyrationChargeCfgDTO.setSStepChargeCfg(stepChargeDetailList);
        }
        return dyrationChargeCfgDTO;
    }

    /**
     * Builds the once-charge section from the detail's once config for any day part.
     */
    protected OnceChargeCfgDTO buildOnceChargeCfg(ChargeTypeDetail workdayDetail) {
        ChargeOnce once = workdayDetail.getOnce();
        // Unlike a missing duration, a missing once config cannot be filled with an empty object.
        // It throws ResponseBodyException with code 3001, so a rule whose charge type is 1 but
        // which lacks a once config fails the whole rule build.
        if (null == once) {
            throw new ResponseBodyException("3001", "按次计费规则不完整");
        }
        return OnceChargeCfgDTO.builder()
                .sIsopenoncecharge(NumberUtils.toPrimitive(once.getIsopenoncecharge(), 1))
                .sOncechargefee(once.getOncechargefee())
                .sOncechargefee_big(once.getOncechargefeeBig())
                .sIsopenother2(NumberUtils.toPrimitive(once.getIsopenother2(), 2))
                .sTimeFrame(once.getTimeFrame())
                .sTimeFrameOncefee(once.getTimeFrameOncefee())
                .sTimeFrameOncefee_big(once.getTimeFrameOncefeeBig())
                .sOtherTimeFrameOncefee(once.getOtherTimeframeOncefee())
                .sOtherTimeFrameOncefee_big(once.getOtherTimeframeOncefeeBig())
                .sIsattachoption(NumberUtils.toPrimitive(once.getIsattachoption(), 2))
                .sOverTime(once.getOverTime())
                .sAddOvernightFee(once.getAddOvernightFee())
                .sAddOvernightFee_big(once.getAddOvernightFeeBig())
                .build();
    }

    /**
     * Appends to the list created in the constructor; duplicates are kept and order is preserved.
     */
    public void addExtraFeePara(ExtraComputeFeePara extraComputeFeePara) {
        this.extraComputeFeeParaList.add(extraComputeFeePara);
    }

    /**
     * ArrayList.addAll throws NullPointerException on a null list, so callers must pass an empty
     * list when there is nothing to add.
     */
    public void addAllExtraFeePara(List<ExtraComputeFeePara> extraComputeFeeParas) {
        this.extraComputeFeeParaList.addAll(extraComputeFeeParas);
    }

    /**
     * One extra time segment to be charged on its own, bounded by startTime and endTime, with an
     * optional rule id and its own copy of the multi-space switch fields that also exist on the
     * holder. Lombok supplies a builder, both constructors and chained setters, so calls such as
     * new ExtraComputeFeePara().setStartTime(a).setEndTime(b) can be written on one line.
     */
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    @Accessors(chain = true)
    public static class ExtraComputeFeePara {
        protected Long startTime;
        protected Long endTime;

        /** 本段计费规则id, null 时用订单的计费规则 */
        protected Integer billId;

        // 多车位切换相关参数
        protected boolean isCsMonthCarFee;
        /**
         * Has the same name and type as the holder's field, so a segment can switch fee type
         * without changing the holder's own value.
         */
        protected int csFeeType;

        protected String csStartTime;
        protected String csEndTime;
        protected Long csSwitchTime;
    }

}
