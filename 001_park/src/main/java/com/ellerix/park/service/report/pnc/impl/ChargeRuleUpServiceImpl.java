/*
 * Replaces a park's charging rules with the set carried in a reported request. The payload is
 * parsed into rule requests. Each request becomes a ParkChargeconfig row plus rows for its rule
 * type: natural-day, day/night or 24-hour. Those type rows bring once-fee, step-duration or
 * 24-hour detail rows. Every new row is built in memory first. Then, in one transaction, the rows
 * stored under the park's existing bill type codes are deleted and the new rows are
 * batch-inserted. Setup guide step 6 is marked, a no-download send record is saved, and the Redis
 * keys of the old rules are removed.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.ellerix.basics.domain.entity.charge.Charge24charge;
import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import com.ellerix.basics.domain.entity.charge.ChargeDaynight;
import com.ellerix.basics.domain.entity.charge.ChargeDuration;
import com.ellerix.basics.domain.entity.charge.ChargeNaturalday;
import com.ellerix.basics.domain.entity.charge.ChargeOnce;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.service.charge.impl.Charge24chargeServiceImpl;
import com.ellerix.basics.service.charge.impl.Charge24chargeSetServiceImpl;
import com.ellerix.basics.service.charge.impl.ChargeDaynightServiceImpl;
import com.ellerix.basics.service.charge.impl.ChargeDurationServiceImpl;
import com.ellerix.basics.service.charge.impl.ChargeNaturaldayServiceImpl;
import com.ellerix.basics.service.charge.impl.ChargeOnceServiceImpl;
import com.ellerix.basics.service.charge.impl.ParkChargeConfigServiceImpl;
import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.cloudcenter.domain.request.pnc.ChargeRuleUpRequest;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.domain.entity.park.ParkGuide;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.charge.ChargeServiceImpl;
import com.ellerix.park.service.park.impl.ParkGuideServiceImpl;
import com.ellerix.park.service.report.pnc.ReportService;
import com.ellerix.third.domain.entity.third.SendInfo;
import com.ellerix.third.service.third.SendInfoServiceImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ChargeRuleUpServiceImpl extends AbstractService implements ReportService {

    private static final Logger log = LoggerFactory.getLogger(ChargeRuleUpServiceImpl.class);

    @Autowired
    private ChargeServiceImpl chargeService;
    @Autowired
    private ParkChargeConfigServiceImpl parkChargeConfigService;
    @Autowired
    private ChargeNaturaldayServiceImpl chargeNaturaldayService;
    @Autowired
    private ChargeDaynightServiceImpl chargeDaynightService;
    @Autowired
    private Charge24chargeServiceImpl charge24chargeService;
    @Autowired
    private Charge24chargeSetServiceImpl charge24chargeSetService;
    @Autowired
    private ChargeOnceServiceImpl chargeOnceService;
    @Autowired
    private ChargeDurationServiceImpl chargeDurationService;
    @Autowired
    private ParkGuideServiceImpl parkGuideService;
    @Autowired
    private SendInfoServiceImpl sendInfoService;
    /**
     * Used only to delete the cached rule keys once the new rows are saved.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * All requests are turned into entities before any delete runs. A rejected 24-hour rule
     * therefore aborts before the stored rules are touched. The deletes and inserts that follow
     * share this transaction.
     */
    @Transactional
    @Override
    public ObjectResponse report(DataCenterBaseRequest baseRequest, Long parkId) throws Exception {
        // A missing payload is rejected with a 400 before any parsing.
        if (baseRequest.getBizContent() == null) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400);
        }
        // Serialising bizContent and parsing it back converts whatever object the base request
        // holds into typed ChargeRuleUpRequest items.
        List<ChargeRuleUpRequest> requests = JSON.parseArray(JSON.toJSONString(baseRequest.getBizContent()), ChargeRuleUpRequest.class);
        // An empty rule list is rejected too, so an empty report can never wipe the park's
        // existing rules.
        if (CollectionUtils.isEmpty(requests)) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400);
        }
        // One accumulator per table. They are filled by the loop and written only after the old
        // rows are removed.
        List<ParkChargeconfig> parkChargeConfigs = new LinkedList<>();
        List<ChargeNaturalday> chargeNaturalDays = new LinkedList<>();
        List<ChargeDaynight> chargeDayNights = new LinkedList<>();
        List<ChargeOnce> chargeOnces = new LinkedList<>();
        List<ChargeDuration> chargeDurations = new LinkedList<>();
        List<Charge24charge> charge24Charges = new LinkedList<>();
        List<Charge24chargeSet> charge24ChargeSets = new LinkedList<>();
        for (ChargeRuleUpRequest request : requests) {
            // The config row is added for every request, including ones whose billtype matches no
            // branch below and is only logged.
            ParkChargeconfig config = buildParkChargeConfig(parkId, request);
            parkChargeConfigs.add(config);
            if (request.getBilltype() == ParkChargeconfig.BilltypeEnum.通用自然天.type) {
                // chargeRule is a raw JSON object whose shape depends on billtype, so it is
                // re-read as the matching Info class in each branch.
                ChargeRuleUpRequest.NaturalDayInfo info = request.getChargeRule().toJavaObject(ChargeRuleUpRequest.NaturalDayInfo.class);
                ChargeNaturalday charge = buildChargeNaturalDay(parkId, request, info);
                chargeNaturalDays.add(charge);
                // 工作日收费方式
                fillBillMethodList(request.getBilltypecode(), request.getBilltype(), 1,
                        info.getOneBillmethod(), info.getFirstConfig(), chargeOnces, chargeDurations);
                // 非工作日收费方式
                if (info.getIsspecialdaycharge() == 1) {
                    // Group 2 rows exist only when isspecialdaycharge is 1. Otherwise the rule
                    // gets group 1 once-fee or step rows alone.
                    fillBillMethodList(request.getBilltypecode(), request.getBilltype(), 2,
                            info.getTwoBillmethod(), info.getTwoConfig(), chargeOnces, chargeDurations);
                }
            } else if (request.getBilltype() == ParkChargeconfig.BilltypeEnum.白天夜间收费.type) {
                // A day/night rule always yields two groups of method rows: group 1 from the day
                // settings and group 2 from the night settings.
                ChargeRuleUpRequest.DayNightInfo info = request.getChargeRule().toJavaObject(ChargeRuleUpRequest.DayNightInfo.class);
                ChargeDaynight charge = buildChargeDayNight(parkId, request, info);
                chargeDayNights.add(charge);
                // 白天计费方式
                fillBillMethodList(request.getBilltypecode(), request.getBilltype(), 1,
                        info.getDayBillmethod(), info.getDayConfig(), chargeOnces, chargeDurations);
                // 夜间计费方式
                fillBillMethodList(request.getBilltypecode(), request.getBilltype(), 2,
                        info.getNightBillmethod(), info.getNightConfig(), chargeOnces, chargeDurations);
            } else if (request.getBilltype() == ParkChargeconfig.BilltypeEnum.二十四小时计费.type) {
                ChargeRuleUpRequest.Hour24Info info = request.getChargeRule().toJavaObject(ChargeRuleUpRequest.Hour24Info.class);
                Charge24charge charge = buildCharge24Charge(parkId, request, info);
                charge24Charges.add(charge);

                // The details list must hold exactly 48 entries, and each becomes one
                // Charge24chargeSet row. A null list or any other size (47 or 49, say) falls to
                // the exception below.
                if (info.getDetails() != null && info.getDetails().size() == 48) {
                    for (ChargeRuleUpRequest.Hour24Detail detail : info.getDetails()) {
                        Charge24chargeSet chargeSet = buildCharge24ChargeSet(parkId, request.getBilltypecode(), detail);
                        charge24ChargeSets.add(chargeSet);
                    }
                } else {
                    // Thrown while still building. No existing rule has been deleted yet, and the
                    // whole report fails with code 400.
                    throw new ResponseBodyException("400","24H计费规则[" + request.getBilltypecode() + "]详情不全");
                }
            } else {
                // Unknown types add no type-specific rows, but their config row from above is
                // still saved.
                log.warn("未知计费规则类型|{}|{}|{}", request.getBilltypecode(), request.getBilltypename(), request.getBilltype());
            }
        }
        // 清除所有历史计费规则
        List<ParkChargeconfig> existsConfigs = parkChargeConfigService.list(
                Wrappers.lambdaQuery(ParkChargeconfig.class).eq(ParkChargeconfig::getParkId, parkId));
        // Holds the park-level key plus three keys per existing bill type code, hence the initial
        // size of existing + 1. With no stored configs only the park key is deleted.
        Set<String> cacheKeys = new HashSet<>(existsConfigs.size() + 1);
        cacheKeys.add("charge:park:" + parkId);
        if (CollectionUtils.isNotEmpty(existsConfigs)) {
            // The map step does two jobs: it adds each code's natural, day/night and 24-hour cache
            // keys, and it collects the codes into a set. Repeated codes are kept only once.
            Set<String> existsTypeCodes = existsConfigs.stream()
                    .map(existsConfig -> {
                        cacheKeys.add("charge:natural:code:" + existsConfig.getBilltypecode());
                        cacheKeys.add("charge:day_night:code:" + existsConfig.getBilltypecode());
                        cacheKeys.add("charge:24hour:code:" + existsConfig.getBilltypecode());

                        return existsConfig.getBilltypecode();
                    })
                    .collect(Collectors.toSet());

            // Only codes already stored for this park are removed. A new code that was never
            // stored simply adds rows.
            parkChargeConfigService.remove(Wrappers.lambdaQuery(ParkChargeconfig.class)
                    .eq(ParkChargeconfig::getParkId, parkId)
                    .in(ParkChargeconfig::getBilltypecode, existsTypeCodes));

            chargeNaturaldayService.remove(Wrappers.lambdaQuery(ChargeNaturalday.class)
                    .eq(ChargeNaturalday::getParkId, parkId)
                    .in(ChargeNaturalday::getBilltypecode, existsTypeCodes));
            chargeDaynightService.remove(Wrappers.lambdaQuery(ChargeDaynight.class)
                    .eq(ChargeDaynight::getParkId, parkId)
                    .in(ChargeDaynight::getBilltypecode, existsTypeCodes));
            // Once-fee, duration and 24-hour detail rows are matched on billtypecode alone. Their
            // builders below set no park id, so the code is the only link to a rule.
            chargeOnceService.remove(Wrappers.lambdaQuery(ChargeOnce.class)
                    .in(ChargeOnce::getBilltypecode, existsTypeCodes));
            chargeDurationService.remove(Wrappers.lambdaQuery(ChargeDuration.class)
                    .in(ChargeDuration::getBilltypecode, existsTypeCodes));

            charge24chargeService.remove(Wrappers.lambdaQuery(Charge24charge.class)
                    .eq(Charge24charge::getParkId, parkId)
                    .in(Charge24charge::getBilltypecode, existsTypeCodes));
            charge24chargeSetService.remove(Wrappers.lambdaQuery(Charge24chargeSet.class)
                    .in(Charge24chargeSet::getBilltypecode, existsTypeCodes));
        }
        // 保存新的计费规则
        saveBatch(parkChargeConfigService, parkChargeConfigs);
        // saveBatch skips empty lists, so types absent from the report issue no insert.
        saveBatch(chargeNaturaldayService, chargeNaturalDays);
        saveBatch(chargeDaynightService, chargeDayNights);
        saveBatch(chargeOnceService, chargeOnces);
        saveBatch(chargeDurationService, chargeDurations);
        saveBatch(charge24chargeService, charge24Charges);
        saveBatch(charge24chargeSetService, charge24ChargeSets);
        // 更新进度
        ParkGuide guide = new ParkGuide();
        // Only parkId and step6 are set on this guide object, which marks step 6 of the park's
        // setup guide as done.
        guide.setParkId(parkId);
        guide.setStep6(1);
        parkGuideService.updateByParkId(guide);

        // 保存不需要下发的下发记录
        sendInfoService.save(SendInfo.buildUnneeded(parkId, parkId, DownServiceEnum.计费规则.getServiceType(), "本地上报"));
        // 主动清空计费规则
        stringRedisTemplate.delete(cacheKeys);

        return ObjectResponse.success();
    }

    /**
     * Returns true without touching the service when the collection is null or empty; otherwise it
     * delegates to the service's batch insert. The result is not checked by report.
     */
    private <T> boolean saveBatch(BaseServiceImpl<?, T> baseService, Collection<T> data) {
        if (CollectionUtils.isEmpty(data)) {
            return true;
        }

        return baseService.saveBatch(data);
    }

    /**
     * @param billMethod   计费方式
     * @param billConfig   计费配置
     */
    private void fillBillMethodList(String billTypeCode, int billType, int billGroup, int billMethod, JSONObject billConfig,
            List<ChargeOnce> chargeOnces, List<ChargeDuration> chargeDurations) {
        // Method 1 yields a single ChargeOnce row. Method 2 yields one base ChargeDuration row
        // plus one row per step detail. Any other value is logged and adds nothing for this group.
        if (billMethod == 1) { // 一次收费金额
            ChargeRuleUpRequest.OnceInfo onceInfo = billConfig.toJavaObject(ChargeRuleUpRequest.OnceInfo.class);
            ChargeOnce charge = buildChargeOnce(billTypeCode, billType, billGroup, onceInfo);
            chargeOnces.add(charge);
        } else if (billMethod == 2) { // 阶梯计费
            ChargeRuleUpRequest.DurationInfo durationInfo = billConfig.toJavaObject(ChargeRuleUpRequest.DurationInfo.class);
            ChargeDuration charge = buildChargeDuration(billTypeCode, billType, billGroup, durationInfo);
            chargeDurations.add(charge);
            // 补充时间范围
            for (ChargeRuleUpRequest.StepChargeDetail detail : durationInfo.getStepChargeDetails()) {
                charge = buildChargeDuration(billTypeCode, billType, billGroup, detail);
                chargeDurations.add(charge);
            }
        } else {
            log.warn("未知计费方式|{}|{}", billTypeCode, billMethod);
        }
    }

    /**
     * New configs always start with status 0. defaultCharge takes the request's isDefault flag.
     */
    private ParkChargeconfig buildParkChargeConfig(long parkId, ChargeRuleUpRequest request) {
        ParkChargeconfig config = new ParkChargeconfig();
        config.setParkId(parkId);
        config.setBilltypecode(request.getBilltypecode());
        config.setBilltype(request.getBilltype());
        config.setDefaultCharge(request.getIsDefault());
        config.setBilltypename(request.getBilltypename());
        config.setStatus(0);
        return config;
    }

    /**
     * Note the renamed fields. oneBillmethod maps to billmethod and twoBillmethod to
     * noworkBillmethod. The request's daynightmaxfeetype and daynightmaxfeecounttype map to
     * maxFeeType and countType.
     */
    private ChargeNaturalday buildChargeNaturalDay(long parkId, ChargeRuleUpRequest request,
            ChargeRuleUpRequest.NaturalDayInfo info) {
        ChargeNaturalday charge = new ChargeNaturalday();
        charge.setBilltypecode(request.getBilltypecode());
        charge.setBilltypename(request.getBilltypename());
        charge.setParkId(parkId);
        charge.setBillmethod(info.getOneBillmethod());
        charge.setNoworkBillmethod(info.getTwoBillmethod());
        charge.setIsspecialdaycharge(info.getIsspecialdaycharge());
        charge.setFreetime(info.getFreetime());

        charge.setDaynightmaxfeeusing(info.getDaynightmaxfeeusing());
        charge.setDaynightmaxfee(info.getDaynightmaxfee());
        charge.setStatus(0);
        // 大车字段
        charge.setDaynightmaxfeeBig(info.getDaynightmaxfeeBig());
        charge.setIsSmallbigcarSet(info.getIsSmallbigcarSet());
        // 按需补充 字段
        charge.setMaxFeeType(info.getDaynightmaxfeetype());
        charge.setCountType(info.getDaynightmaxfeecounttype());
        charge.setIsFreetimeOnce(info.getIsFreetimeOnce());
        return charge;
    }

    /**
     * Day and night billing methods, start times and cap flags are copied field by field. The
     * status is set to 0, as for the other rule headers.
     */
    private ChargeDaynight buildChargeDayNight(long parkId, ChargeRuleUpRequest request, ChargeRuleUpRequest.DayNightInfo info) {
        ChargeDaynight charge = new ChargeDaynight();
        charge.setBilltypecode(request.getBilltypecode());
        charge.setBilltypename(request.getBilltypename());
        charge.setParkId(parkId);
        charge.setBillmethodday(info.getDayBillmethod());
        charge.setBillmethodnight(info.getNightBillmethod());
        charge.setFreetime(info.getFreetime());

        charge.setDaynightmaxfeeusing(info.getDaynightmaxfeeusing());
        charge.setDaynightmaxfee(info.getDaynightmaxfee());
        charge.setDaybegin(info.getDaybegin());
        charge.setNightbegin(info.getNightbegin());
        charge.setDaymaxfeeusing(info.getDaymaxfeeusing());
        charge.setDaymaxfee(info.getDaymaxfee());
        charge.setNightmaxfeeusing(info.getNightmaxfeeusing());
        charge.setNightmaxfee(info.getNightmaxfee());
        charge.setStatus(0);
        // 大车字段
        charge.setDaynightmaxfeeBig(info.getDaynightmaxfeeBig());
        charge.setDaymaxfeeBig(info.getDaymaxfeeBig());
        charge.setNightmaxfeeBig(info.getNightmaxfeeBig());
        charge.setIsSmallbigcarSet(info.getIsSmallbigcarSet());
        // 按需补充 字段
        charge.setMaxFeeType(info.getDaynightmaxfeetype());
        charge.setCountType(info.getDaynightmaxfeecounttype());
        charge.setIsFreetimeOnce(info.getIsFreetimeOnce());
        return charge;
    }

    /**
     * isnaturaldayfee receives the rule's billtype value and dayornightfeemark the group number (1
     * or 2). These two fields, with the code, tell apart the once-fee rows of one rule.
     */
    private ChargeOnce buildChargeOnce(String billTypeCode, int billType, int billGroup, ChargeRuleUpRequest.OnceInfo info) {
        ChargeOnce charge = new ChargeOnce();
        charge.setBilltypecode(billTypeCode);
        charge.setIsnaturaldayfee(billType);
        charge.setDayornightfeemark(billGroup);
        charge.setIsopenoncecharge(info.getIsopenoncecharge());
        charge.setOncechargefee(info.getOncechargefee());
        charge.setIsopenother2(info.getIsopenother2());
        charge.setTimeFrame(info.getTimeFrame());
        charge.setTimeFrameOncefee(info.getTimeFrameOncefee());
        charge.setOtherTimeframeOncefee(info.getOtherTimeframeOncefee());
        charge.setIsattachoption(info.getIsattachoption());
        charge.setOverTime(info.getOverTime());
        charge.setAddOvernightFee(info.getAddOvernightFee());
        // 大车字段
        charge.setOncechargefeeBig(info.getOncechargefeeBig());
        charge.setTimeFrameOncefeeBig(info.getTimeFrameOncefeeBig());
        charge.setOtherTimeframeOncefeeBig(info.getOtherTimeframeOncefeeBig());
        charge.setAddOvernightFeeBig(info.getAddOvernightFeeBig());
        return charge;
    }

    /**
     * The base duration row of a step rule. Its time modules are fixed at 0, and it alone carries
     * the overtime settings from the config.
     */
    private ChargeDuration buildChargeDuration(String billTypeCode, int billType, int billGroup, ChargeRuleUpRequest.DurationInfo info) {
        ChargeDuration charge = new ChargeDuration();
        charge.setBilltypecode(billTypeCode);
        charge.setIsnaturaldayfee(billType);
        charge.setDayornightfeemark(billGroup);
        charge.setStartTimeModule(0);
        charge.setEndTimeModule(0);
        charge.setFeespantime(info.getFeespantime());
        charge.setFeespanrate(info.getFeespanrate());
        // 大车字段
        charge.setFeespanrateBig(info.getFeespanrateBig());

        charge.setIsOverTimeSet(info.getIsOverTimeSet());
        charge.setOverTime(info.getOverTime());
        return charge;
    }

    /**
     * A step row takes its time range and rates from the detail. Overtime is fixed to
     * isOverTimeSet 2 and overTime 0, so overtime comes only from the base row.
     */
    private ChargeDuration buildChargeDuration(String billTypeCode, int billType, int billGroup, ChargeRuleUpRequest.StepChargeDetail detail) {
        ChargeDuration charge = new ChargeDuration();
        charge.setBilltypecode(billTypeCode);
        charge.setIsnaturaldayfee(billType);
        charge.setDayornightfeemark(billGroup);
        charge.setStartTimeModule(detail.getStartTimeModule());
        charge.setEndTimeModule(detail.getEndTimeModule());
        charge.setFeespantime(detail.getFeespantime());
        charge.setFeespanrate(detail.getFeespanrate());
        // 大车字段
        charge.setFeespanrateBig(detail.getFeespanrateBig());

        charge.setIsOverTimeSet(2);
        charge.setOverTime(0);
        return charge;
    }

    /**
     * The header row of a 24-hour rule. Its 48 detail rows are built separately by
     * buildCharge24ChargeSet and are joined to it only through billtypecode.
     */
    private Charge24charge buildCharge24Charge(long parkId, ChargeRuleUpRequest request, ChargeRuleUpRequest.Hour24Info info) {
        Charge24charge charge = new Charge24charge();
        charge.setBilltypecode(request.getBilltypecode());
        charge.setBilltypename(request.getBilltypename());
        charge.setParkId(parkId);
        charge.setFreetime(info.getFreetime());
        charge.setDaynightmaxfeeusing(info.getDaynightmaxfeeusing());
        charge.setDaynightmaxfee(info.getDaynightmaxfee());
        charge.setDivisionTime(info.getDivisionTime());
        charge.setIsOverTimeSet(info.getIsOverTimeSet());
        charge.setFeespantimestep(info.getFeespantimestep());
        charge.setFeespanratestep(info.getFeespanratestep());
        charge.setStatus(0);
        // 大车字段
        charge.setDaynightmaxfeeBig(info.getDaynightmaxfeeBig());
        charge.setFeespanratestepBig(info.getFeespanratestepBig());
        charge.setIsSmallbigcarSet(info.getIsSmallbigcarSet());
        // 按需补充 字段
        charge.setMaxFeeType(info.getDaynightmaxfeetype());
        charge.setCountType(info.getDaynightmaxfeecounttype());
        charge.setIsFreetimeOnce(info.getIsFreetimeOnce());
        return charge;
    }

    /**
     * Only the code and the entry's span time and rates (small and large vehicle) are copied. Rows
     * of one rule keep the order of the request's detail list.
     */
    private Charge24chargeSet buildCharge24ChargeSet(long parkId, String billTypeCode, ChargeRuleUpRequest.Hour24Detail info) {
        Charge24chargeSet charge = new Charge24chargeSet();
        charge.setBilltypecode(billTypeCode);
        charge.setFeespantime(info.getFeespantime());
        charge.setFeespanrate(info.getFeespanrate());
        // 大车字段
        charge.setFeespanrateBig(info.getFeespanrateBig());
        return charge;
    }
}
