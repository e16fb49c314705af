/*
 * Turns a park's billing configurations into a list of ChargeRuleRequest payloads and sends them
 * to park devices under the 计费规则 command type. Every entry point calls buildRequest first: the
 * single-device send, the SendRequest send, batch send and batch repeat. buildRequest looks up
 * each ParkChargeconfig's detail by bill type, adjusts free time from the park's advanced config,
 * and converts per-period settings through onceDyrationDetail. The SendRequest path also queues an
 * asynchronous 车场权限下发 send through ChannelRulesServiceImpl. Device replies come back through
 * dealResponse, which hands them to both the batch handle and the single-send handle.
 */
package com.ellerix.park.service.down.p2c.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.ellerix.basics.domain.entity.charge.Charge24chargeSet;
import com.ellerix.basics.domain.entity.park.ParkChargeconfig;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.fee.ChargeService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourDetail;
import com.ellerix.cloudcenter.domain.charge.detail.Charge24HourtimeDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeDayNightDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeNaturalDayDetail;
import com.ellerix.cloudcenter.domain.charge.detail.ChargeTypeDetail;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.ChargeRuleRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.AbstractConfigDownService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.BatchDownConfigHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("p2cChargeRuleServiceImpl")
public class ChargeRuleServiceImpl extends AbstractConfigDownService implements ResponseService<String>, DownService<List<ChargeRuleRequest>, Void> {

    private static final Logger log = LoggerFactory.getLogger(ChargeRuleServiceImpl.class);

    /**
     * Sends single messages to one device, and later settles their replies by command type in
     * dealResponse.
     */
    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ChargeService chargeService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    /**
     * Handles batch downloads: batchDown starts one, repeatBatch resends one, and
     * dealBatchResponse consumes the replies.
     */
    @Autowired
    private BatchDownConfigHandle<List<ChargeRuleRequest>> batchDownConfigHandle;
    @Autowired
    private ChannelRulesServiceImpl channelRulesService;
    /**
     * Runs the channel-rule sync off the caller's thread, so the charge-rule send does not wait
     * for it.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    /**
     * Sends the current charge rules to one device of the park found by parkCode. It returns false
     * only when p2cDownHandle yields no message id. A ResponseBodyException thrown by
     * onceDyrationDetail propagates instead.
     */
    public boolean send(String parkCode, String deviceNo, String version) {
        //查询车场
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        // The park response is checked with notError before getData is read, since the park id
        // keys every later lookup.
        ObjectResponse.notError(byParkCode);
        Park data = byParkCode.getData();
        Long parkId = data.getId();
        List<ChargeRuleRequest> chargeRuleRequests = buildRequest(parkId);
        // The message carries the park id, the command type and the whole rule list, so the device
        // receives all of the park's rules in one message.
        Message<List<ChargeRuleRequest>> message = new Message<>(parkId, P2cDownCmdEnum.计费规则.getCmdType(), chargeRuleRequests);
        String messageId = p2cDownHandle.send(parkCode, deviceNo, message);

        // A null id means the message did not go out, and the payload is logged for diagnosis.
        if (messageId == null) {
            log.info("<端云-计费规则下发> 下发失败，参数:{}", chargeRuleRequests);
            return false;
        }
        return true;
    }

    /**
     * Rules are built before the channel sync is queued, so if buildRequest throws, no
     * channel-rule send is started for this call.
     */
    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        List<ChargeRuleRequest> chargeRuleRequests = buildRequest(sendRequest.getParkId());
        syncChannelRules(sendRequest.getParkId(), parkCode);
        // send2Park gives the result of this call; the queued channel sync runs separately and its
        // outcome does not affect it.
        return sendMsgService.send2Park(sendRequest, parkCode, chargeRuleRequests);
    }

    /**
     * Both handles receive the same reply: the batch handle gets it with the park id, and
     * p2cDownHandle gets it tagged with the 计费规则 command type.
     */
    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {

        batchDownConfigHandle.dealBatchResponse(p2cBaseResponse, parkId);

        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.计费规则.getCmdType());
    }

    /**
     * Rules are rebuilt from the stored configuration at call time. Success is returned as soon as
     * batchDown returns, not when devices confirm.
     */
    @Override
    public ObjectResponse<Void> batchSend(BatchSendVO vo) {
        Long parkId = vo.getParkId();
        List<ChargeRuleRequest> chargeRuleRequests = buildRequest(parkId);
        batchDownConfigHandle.batchDown(vo, chargeRuleRequests, P2cDownCmdEnum.计费规则.getCmdType());
        return ObjectResponse.success();
    }

    /**
     * A repeat also rebuilds the payload rather than resending an earlier one, so changes made
     * since the first batch are included.
     */
    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        Long parkId = vo.getParkId();
        List<ChargeRuleRequest> chargeRuleRequests = buildRequest(parkId);
        batchDownConfigHandle.repeatBatch(vo, chargeRuleRequests, P2cDownCmdEnum.计费规则.getCmdType());
        return ObjectResponse.success();
    }

    /**
     * Produces one request per ParkChargeconfig, in the order chargeService returns them. A config
     * whose detail lookup fails is skipped with a log line, as is a 二十四小时计费 config with no charge
     * details, so the list can be shorter than the config list. A config whose bill type matches
     * none of the four branches is still added, carrying only its bill type fields and no charge
     * rule. A missing once or step detail makes onceDyrationDetail throw, which aborts the whole
     * build.
     */
    private List<ChargeRuleRequest> buildRequest(Long parkId) {
        ObjectResponse<List<ParkChargeconfig>> objectResponse = chargeService.getConfigs(parkId);
        // 高级配置
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkId);

        // Both responses are fetched before either is checked; the park config supplies
        // getBillPrecision for every branch below.
        ObjectResponse.notError(objectResponse, "未找到计费规则");
        ObjectResponse.notError(parkConfigObjectResponse, "未找到高级配置");

        List<ParkChargeconfig> parkChargeconfigs = objectResponse.getData();
        List<ChargeRuleRequest> list = new ArrayList<>(parkChargeconfigs.size());
        for (ParkChargeconfig parkChargeconfig : parkChargeconfigs) {
            String billCode = parkChargeconfig.getBilltypecode();
            ChargeRuleRequest chargeRuleRequest = new ChargeRuleRequest();
            chargeRuleRequest.setBilltype(parkChargeconfig.getBilltype());
            chargeRuleRequest.setBilltypecode(parkChargeconfig.getBilltypecode());
            chargeRuleRequest.setBilltypename(parkChargeconfig.getBilltypename());
            chargeRuleRequest.setIsDefault(parkChargeconfig.getDefaultCharge());

            if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.通用自然天.type) {
                ObjectResponse<ChargeNaturalDayDetail> naturaldayObjectResponse = chargeService.getNaturalday(parkChargeconfig.getBilltypecode());
                if (!ObjectResponse.isSuccess(naturaldayObjectResponse)) {
                    log.info("<端云-计费规则下发> 数据不完整，通用自然天计费配置查询失败，billCode：{}", billCode);
                    continue;
                }
                ChargeNaturalDayDetail naturalDayDetail = naturaldayObjectResponse.getData();
                ChargeRuleRequest.NaturalDayRule naturalDayRule = new ChargeRuleRequest.NaturalDayRule();
                // Null source values are ignored, so fields the detail lacks keep the target's
                // defaults.
                BeanUtil.copyProperties(naturalDayDetail, naturalDayRule, CopyOptions.create().setIgnoreNullValue(true));

                // Free-time rule, the same in all four branches. When isFreetimeOnce is 1, the
                // free time sent is 0. Otherwise, when billPrecision is 1, it is reduced by one:
                // 15 becomes 14, while 0 or a negative value becomes 0. With neither flag set, the
                // copied value is sent unchanged.
                if (Integer.valueOf(1).equals(naturalDayDetail.getIsFreetimeOnce())) {
                    naturalDayRule.setFreetime(0);
                } else if (Integer.valueOf(1).equals(parkConfigObjectResponse.getData().getBillPrecision())) {
                    // 开启停车时长计费精度
                    naturalDayRule.setFreetime(NumberUtils.toPrimitive(naturalDayRule.getFreetime()) <= 0 ? 0 : naturalDayRule.getFreetime() - 1);
                }

                // The bill method and the workday detail fill the first slot of the rule.
                naturalDayRule.setOneBillmethod(naturalDayDetail.getBillmethod());
                naturalDayRule.setFirstConfig(onceDyrationDetail(naturalDayDetail.getWorkdayDetail()));

                // The holiday bill method and config fill the second slot only when
                // isspecialdaycharge is 1; otherwise they are not set here.
                if (naturalDayDetail.getIsspecialdaycharge() == 1) {
                    naturalDayRule.setTwoBillmethod(naturalDayDetail.getNoworkBillmethod());
                    naturalDayRule.setTwoConfig(onceDyrationDetail(naturalDayDetail.getHolidayDetail()));
                }

                chargeRuleRequest.setChargeRule(naturalDayRule);
            } else if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.白天夜间收费.type) {
                ObjectResponse<ChargeDayNightDetail> chargeDaynightObjectResponse = chargeService.getDaynight(parkChargeconfig.getBilltypecode());
                if (!ObjectResponse.isSuccess(chargeDaynightObjectResponse)) {
                    log.info("<端云-计费规则下发> 数据不完整，白天夜间计费配置查询失败，billCode：{}", billCode);
                    continue;
                }
                ChargeDayNightDetail dayNightDetail = chargeDaynightObjectResponse.getData();
                ChargeRuleRequest.DayNightRule dayNightRule = new ChargeRuleRequest.DayNightRule();
                BeanUtil.copyProperties(dayNightDetail, dayNightRule, CopyOptions.create().setIgnoreNullValue(true));

                if (Integer.valueOf(1).equals(dayNightDetail.getIsFreetimeOnce())) {
                    dayNightRule.setFreetime(0);
                } else if (Integer.valueOf(1).equals(parkConfigObjectResponse.getData().getBillPrecision())) {
                    // 开启停车时长计费精度
                    dayNightRule.setFreetime(NumberUtils.toPrimitive(dayNightRule.getFreetime()) <= 0 ? 0 : dayNightRule.getFreetime() - 1);
                }
                // Getters that are named differently from the target's setters are mapped by hand,
                // and the day and night details each pass through onceDyrationDetail.
                dayNightRule.setDayBillmethod(dayNightDetail.getBillmethodday());
                dayNightRule.setNightBillmethod(dayNightDetail.getBillmethodnight());
                dayNightRule.setDayConfig(onceDyrationDetail(dayNightDetail.getDailyDetail()));
                dayNightRule.setNightConfig(onceDyrationDetail(dayNightDetail.getNightlyDetail()));

                chargeRuleRequest.setChargeRule(dayNightRule);
            } else if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.二十四小时计费.type) {
                ObjectResponse<Charge24HourDetail> charge24chargeObjectResponse = chargeService.get24Hours(parkChargeconfig.getBilltypecode());
                if (!ObjectResponse.isSuccess(charge24chargeObjectResponse)) {
                    log.info("<端云-计费规则下发> 数据不完整，24小时计费配置查询失败，billCode：{}", billCode);
                    continue;
                }
                Charge24HourDetail hourDetail = charge24chargeObjectResponse.getData();
                ChargeRuleRequest.Charge24Rule charge24Rule = new ChargeRuleRequest.Charge24Rule();
                BeanUtil.copyProperties(hourDetail, charge24Rule, CopyOptions.create().setIgnoreNullValue(true));

                if (Integer.valueOf(1).equals(hourDetail.getIsFreetimeOnce())) {
                    charge24Rule.setFreetime(0);
                } else if (Integer.valueOf(1).equals(parkConfigObjectResponse.getData().getBillPrecision())) {
                    // 开启停车时长计费精度
                    charge24Rule.setFreetime(NumberUtils.toPrimitive(charge24Rule.getFreetime()) <= 0 ? 0 : charge24Rule.getFreetime() - 1);
                }
                // An empty or missing charge detail list drops this config from the result, logged
                // with the same message as a failed lookup.
                List<Charge24chargeSet> charge24chargeSets = hourDetail.getChargeDetails();
                if (!CollectionUtils.isNotEmpty(charge24chargeSets)) {
                    log.info("<端云-计费规则下发> 数据不完整，24小时计费配置查询失败，billCode：{}", billCode);
                    continue;
                }
                List<ChargeRuleRequest.Charge24RuleDetail> details = new ArrayList<>();
                // One detail is built per Charge24chargeSet, in source list order.
                charge24chargeSets.forEach(charge24chargeSet -> {
                    ChargeRuleRequest.Charge24RuleDetail detail = new ChargeRuleRequest.Charge24RuleDetail();
                    detail.setFeespantime(charge24chargeSet.getFeespantime());
                    detail.setFeespanrate(charge24chargeSet.getFeespanrate());
                    detail.setFeespanrateBig(charge24chargeSet.getFeespanrateBig());
                    int recordStatus = 0;
                    // A span whose fee span time divides evenly by divisionTime gets recordStatus
                    // 1, and any other span gets 0. With divisionTime 30, a span time of 60 gives
                    // 1 and 45 gives 0.
                    if (charge24chargeSet.getFeespantime() % hourDetail.getDivisionTime() == 0) {
                        recordStatus = 1;
                    }
                    detail.setRecordStatus(recordStatus);
                    details.add(detail);
                });
                charge24Rule.setDetails(details);

                chargeRuleRequest.setChargeRule(charge24Rule);
            } else if (parkChargeconfig.getBilltype() == ParkChargeconfig.BilltypeEnum.二十四小时按时长计费.type) {
                ObjectResponse<Charge24HourtimeDetail> charge24chargeObjectResponse = chargeService.get24Hourstime(parkChargeconfig.getBilltypecode());
                if (!ObjectResponse.isSuccess(charge24chargeObjectResponse)) {
                    log.info("<端云-计费规则下发> 数据不完整，通用自然天计费配置查询失败，billCode：{}", billCode);
                    continue;
                }
                Charge24HourtimeDetail charge24HourtimeDetail = charge24chargeObjectResponse.getData();
                // This bill type reuses NaturalDayRule and fills only oneBillmethod and
                // firstConfig, from its single charge type detail; the second slot is not set
                // here.
                ChargeRuleRequest.NaturalDayRule naturalDayRule = new ChargeRuleRequest.NaturalDayRule();
                BeanUtil.copyProperties(charge24HourtimeDetail, naturalDayRule, CopyOptions.create().setIgnoreNullValue(true));
                if (Integer.valueOf(1).equals(charge24HourtimeDetail.getIsFreetimeOnce())) {
                    naturalDayRule.setFreetime(0);
                } else if (Integer.valueOf(1).equals(parkConfigObjectResponse.getData().getBillPrecision())) {
                    // Same free-time reduction as the other branches, applied to the value copied
                    // from the time-based detail.
                    naturalDayRule.setFreetime(NumberUtils.toPrimitive(naturalDayRule.getFreetime()) <= 0 ? 0 : naturalDayRule.getFreetime() - 1);
                }
                naturalDayRule.setOneBillmethod(charge24HourtimeDetail.getBillmethod());
                naturalDayRule.setFirstConfig(onceDyrationDetail(charge24HourtimeDetail.getChargeTypeDetail()));

                chargeRuleRequest.setChargeRule(naturalDayRule);
            }
            // Reached for every config not skipped by continue, including bill types that matched
            // no branch.
            list.add(chargeRuleRequest);
        }
        return list;
    }

    /**
     * A null parkCode skips the sync entirely. Otherwise a new SendRequest is built for the 车场权限下发
     * command, with the park id as both park id and service id, and channelRulesService sends it
     * on asyncExecutor. This method returns before that send runs, and the send's result is not
     * read here.
     */
    private void syncChannelRules(Long parkId, String parkCode) {
        if (parkCode == null) {
            return;
        }
        asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
            SendRequest sendRequest = new SendRequest();
            sendRequest.setParkId(parkId);
            sendRequest.setServiceType(P2cDownCmdEnum.车场权限下发.getCmdType());
            sendRequest.setServiceId(parkId);
            channelRulesService.send(sendRequest, parkCode);
        }));
    }

    /**
     * Converts one ChargeTypeDetail into the device form: chargeType 1 yields a ChargeOnce copied
     * from getOnce, and any other value yields a ChargeDyration. Both paths throw
     * ResponseBodyException with code "404" when required data is absent. buildRequest does not
     * catch it, so one bad detail fails the whole rule build.
     */
    private Object onceDyrationDetail(ChargeTypeDetail typeDetail) {
        if (typeDetail.getChargeType() == 1) {
            ChargeRuleRequest.ChargeOnce chargeOnceVo = new ChargeRuleRequest.ChargeOnce();
            // A once-type detail without its once settings throws here rather than returning an
            // empty ChargeOnce.
            if (typeDetail.getOnce() != null) {
                BeanUtil.copyProperties(typeDetail.getOnce(), chargeOnceVo, CopyOptions.create().setIgnoreNullValue(true));
                return chargeOnceVo;
            } else {
                log.warn("<端云-计费规则下发> 数据不完整，通用自然天按次计费查询失败");
                throw new ResponseBodyException("404", "通用自然天按次计费查询失败");
            }
        } else {
            ChargeRuleRequest.ChargeDyration chargeDyrationVo = new ChargeRuleRequest.ChargeDyration();
            // The duration settings are optional: when they are absent, the ChargeDyration keeps
            // its defaults and only the step details are filled.
            if (typeDetail.getDuration() != null) {
                BeanUtil.copyProperties(typeDetail.getDuration(), chargeDyrationVo, CopyOptions.create().setIgnoreNullValue(true));
            }
            // Step details are required. Each period duration becomes one StepChargeDetail in list
            // order, and an empty or missing list throws.
            if (CollectionUtils.isNotEmpty(typeDetail.getPeriodDurations())) {
                List<ChargeRuleRequest.StepChargeDetail> stepChargeDetailList = typeDetail.getPeriodDurations().stream().map(duration -> {
                    ChargeRuleRequest.StepChargeDetail stepChargeDetail = new ChargeRuleRequest.StepChargeDetail();
                    BeanUtil.copyProperties(duration, stepChargeDetail, CopyOptions.create().setIgnoreNullValue(true));
                    return stepChargeDetail;
                }).collect(Collectors.toList());
                chargeDyrationVo.setStepChargeDetails(stepChargeDetailList);
            } else {
                log.warn("<端云-计费规则下发> 数据不完整，按时长计费配置查询失败");
                throw new ResponseBodyException("404", "按时长计费配置查询失败");
            }
            return chargeDyrationVo;
        }
    }

}
