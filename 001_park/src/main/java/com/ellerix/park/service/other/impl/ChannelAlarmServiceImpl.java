/*
 * Records channel alarms for a park and pushes app notifications about them to the park's
 * administrators, and serves paged alarm lists enriched with park, channel, trusteeship and device
 * details. addAlarm is the entry point: it retires the previous alarm for the same park, channel
 * and type, resolves the park and channel, and then picks a path by alarm type and park cloud
 * type. For the non-type-3 paths the alarm is inserted before sendAppMessage runs, because that
 * method counts stored alarms to decide whether a push already went out. Both sendAppMessage
 * overloads share the parkCode whitelist and the recipient lookup in getUserNames, and either may
 * count a VIP equity use after building the push.
 */
package com.ellerix.park.service.other.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ReUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ellerix.base.api.IcePushApi;
import com.ellerix.base.request.PushMessageRequest;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.basics.utils.RegStr;
import com.ellerix.cloudcenter.api.park.ChannelAlarmService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.parkvip.IParkVipService;
import com.ellerix.cloudcenter.api.parkvip.IVipEquitiesService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.parkvip.VipEquitiesEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.response.ChannelAlarmDto;
import com.ellerix.cloudcenter.domain.vo.InOutYuneasyInfoVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.oss.OssService;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.ParkTrusteeship;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.handle.PublicHandle;
import com.ellerix.park.service.park.ParkTrusteeshipService;
import com.ellerix.third.anno.DS_SLAVE;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.RedisUtils;
import com.ellerix.user.dao.SaasUserDao;
import com.ellerix.user.domain.entity.user.SaasUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;

/**
 * Refresh scope lets the injected configuration values below change on a config refresh without
 * restarting the service.
 */
@Service
@RefreshScope
public class ChannelAlarmServiceImpl implements ChannelAlarmService {

    private static final Logger log = LoggerFactory.getLogger(ChannelAlarmServiceImpl.class);

    @Autowired
    private ChannelAlarmDao channelAlarmDao;

    @Autowired
    private ParkDeviceService parkDeviceService;

    @Autowired
    private SaasUserDao saasUserDao;

    @Autowired
    private CacheHandle cacheHandle;


    @Autowired
    private ParkService parkService;

    @Autowired
    private OssService ossService;

    @Autowired
    private IcePushApi icePushApi;

    @Autowired
    private ParkDeviceDao parkDeviceDao;

    @Autowired
    private ParkDao parkDao;

    /**
     * Comma-separated whitelist of park codes allowed to receive app pushes; when blank, every
     * park passes the check in both sendAppMessage overloads.
     */
    @Value("${alarm.appMsg.parkCodes}")
    public String alarmAppMsgParkCodes;

    @Autowired
    private IVipEquitiesService vipEquitiesService;

    @Autowired
    private IParkVipService parkVipService;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private PublicHandle publicHandle;

    @Autowired
    private ParkTrusteeshipService parkTrusteeshipService;

    @Autowired
    private MqPushService mqPushService;

    /**
     * Used as a String.format template with a device serial number to build the video URL for type
     * 9 devices; falls back to the literal "default" when unset.
     */
    @Value("${mor.videoUrl:default}")
    private String morVideoUrl;

    @Override
    public ObjectResponse addAlarm(ChannelAlarm channelAlarm) {
        // Both park id and channel code are needed for the lookup of an earlier alarm and for the
        // channel resolution below.
        if (channelAlarm.getParkId() == null || channelAlarm.getChannelCode() == null) {
            return ObjectResponse.failed("400");
        }
        String channelCode = channelAlarm.getChannelCode();
        Long parkId = channelAlarm.getParkId();

        // Any existing alarm found for the same park, channel and alarm type is closed as timed
        // out by "system" before the new one is handled, so only the newest alarm stays active.
        ChannelAlarm channelAlarmOld = channelAlarmDao.selectOneByParkIdAndChannelCode(parkId, channelCode, channelAlarm.getAlarmType());
        if (null != channelAlarmOld) {
            //如果当前已经存在记录，则修改之前的记录状态
            ChannelAlarm channelAlarmUpdate = new ChannelAlarm();
            channelAlarmUpdate.setId(channelAlarmOld.getId());
            channelAlarmUpdate.setStatus(ChannelAlarm.Status.超时未处理.getStatus());
            channelAlarmUpdate.setOperator("system");
            channelAlarmDao.updateById(channelAlarmUpdate);
        }
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkId(channelAlarm.getParkId());
        ObjectResponse.isSuccess(parkObjectResponse);
        Park park = parkObjectResponse.getData();
        ParkInoutdevice parkInoutdevice = null;
        if (StringUtils.isNotBlank(channelCode)) {
            parkInoutdevice = parkService.getInoutDeviceByCode(channelCode).getData();
        }
        // Type 3 alarms skip the channel and cache checks: the remark is passed as the caller's
        // mobile number, and the channel may be null, which selects the channel-less template in
        // the second sendAppMessage overload.
        if (channelAlarm.getAlarmType() == 3) {
            if (StringUtils.isNotBlank(channelCode)) {
                channelAlarmDao.insert(channelAlarm);
            }
            sendAppMessage(park, parkInoutdevice, channelAlarm.getRemark());
            return ObjectResponse.success();
        }
        // Every other alarm type needs a known channel, since its name and type drive the push and
        // the cache check.
        if (Objects.isNull(parkInoutdevice)) {
            log.warn("[通道不存在] {}", channelCode);
            return null;
        }

        //端网云
        if (DataCollectionEnum.端网云.getType().equals(publicHandle.cloudType(park.getParkCode()))) {
            channelAlarmDao.insert(channelAlarm);
            mqPushService.pushChannelAlarm(channelAlarm);
            sendAppMessage(park, channelAlarm.getChannelCode(), channelAlarm.getImage(), parkInoutdevice.getInandoutName());
            return ObjectResponse.success();
        }

        //P2C 对缓存做校验
        if (p2cChannelDeal(channelAlarm, park, parkInoutdevice)) {
            channelAlarmDao.insert(channelAlarm);
            mqPushService.pushChannelAlarm(channelAlarm);
            sendAppMessage(park, channelAlarm.getChannelCode(), channelAlarm.getImage(), parkInoutdevice.getInandoutName());
        }
        return ObjectResponse.success();
    }

    /**
     * Returns whether the alarm still matches the vehicle cached at the channel, filling in image
     * and order number from the cache. Channel type 1 uses the entrance cache and type 2 the exit
     * cache; any other type returns true unchanged.
     */
    private Boolean p2cChannelDeal(ChannelAlarm channelAlarm, Park park, ParkInoutdevice parkInoutdevice) {
        if (parkInoutdevice.getInandoutType() == 1) {
            CarEnterRequest carEnterRequest = cacheHandle.getEntrance(park.getParkCode(), channelAlarm.getChannelCode());
            // No cached entrance for this channel means there is no vehicle to alarm about.
            if (Objects.isNull(carEnterRequest)) {
                return Boolean.FALSE;
            }
            // An alarm that names an order is dropped when the cached order differs; for example,
            // alarm order "A" against cached order "B" returns false. An alarm without an order
            // takes the cached one.
            if (Objects.nonNull(channelAlarm.getOrderNum()) && !channelAlarm.getOrderNum().equals(carEnterRequest.getOrderNum())) {
                log.info("[滞留报警] 订单和当前缓存订单不一致, orderNum[{}]", channelAlarm.getOrderNum());
                return Boolean.FALSE;
            }
            channelAlarm.setImage(carEnterRequest.getSmallImage());
            channelAlarm.setOrderNum(carEnterRequest.getOrderNum());
        }
        if (parkInoutdevice.getInandoutType() == 2) {
            CarExitRequest carExitRequest = cacheHandle.getExit(park.getParkCode(), channelAlarm.getChannelCode());
            // With no cached exit, only alarm type 2 proceeds, with image and order number both
            // set to "default"; any other type is rejected.
            if (Objects.isNull(carExitRequest)) {
                if (channelAlarm.getAlarmType() == 2) {
                    channelAlarm.setImage("default");
                    channelAlarm.setOrderNum("default");
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            // Same order-number match rule as for entrances, applied to the cached exit record.
            if (Objects.nonNull(channelAlarm.getOrderNum()) && !channelAlarm.getOrderNum().equals(carExitRequest.getOrderNum())) {
                log.info("[滞留报警] 滞留订单和当前缓存订单不一致, orderNum[{}]", channelAlarm.getOrderNum());
                return Boolean.FALSE;
            }
            channelAlarm.setImage(carExitRequest.getSmallImage());
            channelAlarm.setOrderNum(carExitRequest.getOrderNum());
        }
        return Boolean.TRUE;
    }

    /**
     * Passes the entity straight to the DAO update and always reports success.
     */
    public ObjectResponse updateStatus(ChannelAlarm channelAlarm) {
        channelAlarmDao.update(channelAlarm);
        return ObjectResponse.success();
    }

    @Override
    public List<ChannelAlarm> getChannelAlarmByPark(Long parkId, String channelCode) {
        return channelAlarmDao.selectByParkIdAndChannelCode(parkId, channelCode);
    }

    /**
     * Delegates to the DAO with the park, status and time filters unchanged.
     */
    public List<ChannelAlarm> getChannelAlarmTimeOut(Long parkId, Integer status, Date time) {
        return channelAlarmDao.getChannelAlarmTimeOut(parkId, status, time);
    }

    @DS_SLAVE
    public ObjectResponse<List<ChannelAlarmDto>> getChannelAlarm(List<Long> parkIds, Integer pageNo, Integer pageSize) {
        List<ChannelAlarmDto> channelAlarmDtoList = new ArrayList<>();
        try {
            // A single -1 id means all parks; an empty list is passed to the page query in its
            // place.
            if (parkIds.size() == 1 && parkIds.get(0) == -1L) {  //-1查看全部车场
                parkIds = new ArrayList<>();
            }
            List<ChannelAlarm> list = channelAlarmDao.selectAlarmList(new Page<>(pageNo, pageSize), parkIds);
            for (int i = 0; i < list.size(); i++) {
                ChannelAlarmDto channelAlarmDto = new ChannelAlarmDto();
                ChannelAlarm channelAlarm = list.get(i);
                // Each alarm triggers its own park, channel, trusteeship and device lookups, so
                // the cost grows with the page size.
                Park park = parkService.findByParkId(channelAlarm.getParkId()).getData();
                channelAlarmDto.setParkCode(park.getParkCode());
                channelAlarmDto.setParkId(channelAlarm.getParkId());
                channelAlarmDto.setAisleCode(channelAlarm.getChannelCode());
                channelAlarmDto.setParkName(park.getParkName());
                if (StringUtils.isNotEmpty(channelAlarm.getImage())) {
                    // Stored image values are turned into URLs by the OSS service before being
                    // returned.
                    channelAlarmDto.setImage(ossService.getImageUrl(channelAlarm.getImage()));
                }
                ParkInoutdevice parkInoutdevice = parkService.getChannelByCodeAndParkId(channelAlarm.getParkId(), channelAlarm.getChannelCode());
                // Alarms whose channel cannot be resolved are logged and left out of the result
                // list.
                if (parkInoutdevice == null) {
                    log.warn("[通道查询失败，参数：] [{}]", channelAlarm);
                } else {
                    channelAlarmDto.setAisleName(parkInoutdevice.getInandoutName());
                    channelAlarmDto.setAisleType(parkInoutdevice.getInandoutType());
                    channelAlarmDto.setRemark(channelAlarm.getRemark());
                    channelAlarmDto.setCreateTime(channelAlarm.getCreateTime());
                    // Device query filters: device status 1 or 2, device types 1, 4, 6 and 9,
                    // limited to this alarm's channel.
                    List<Integer> status = new ArrayList<>();
                    status.add(1);
                    status.add(2);
                    List<Integer> deviceType = new ArrayList<>();
                    deviceType.add(1);
                    deviceType.add(4);
                    deviceType.add(6);
                    deviceType.add(9);
                    List<String> inandoutCode = new ArrayList<>();
                    inandoutCode.add(channelAlarm.getChannelCode());
                    ParkTrusteeship parkTrusteeship = parkTrusteeshipService.getParkTrusteeshipByParkId(park.getId());
                    if (Objects.nonNull(parkTrusteeship)) {
                        Date currentDate = new Date();
                        //判断托管时间（状态(1:未开始;2:进行中;3:已到期)）
                        channelAlarmDto.setTrusteeshipStatus(DateUtil.compare(currentDate, parkTrusteeship.getStartTime()) < 0 ? 1 : DateUtil.compare(currentDate, parkTrusteeship.getStartTime()) > 0 && DateUtil.compare(currentDate, parkTrusteeship.getEndTime()) < 0 ? 2 : 3);
                        channelAlarmDto.setTrusteeshipEndTime(parkTrusteeship.getEndTime());
                    }else {
                        channelAlarmDto.setTrusteeshipStatus(0);
                    }

                    List<ParkDevice> parkDevices = parkDeviceDao.selectDeviceList(parkInoutdevice.getParkId(),
                            inandoutCode, status, deviceType);
                    // Each device overwrites the serial number, so the last device returned wins;
                    // the type-specific fields are set only from devices of matching type.
                    for (int j = 0; j < parkDevices.size(); j++) {
                        ParkDevice parkDevice = parkDevices.get(j);
                        channelAlarmDto.setSerialNumber(parkDevice.getSerialNumber());
                        if (parkDevice.getType() == 4) {
                            channelAlarmDto.setVoiceDeviceId(parkDevice.getSerialNumber());
                        }
                        // The yuneasy number is taken only from a type 4 device whose voice vendor
                        // type is 1.
                        if (parkDevice.getType() == 4 && Objects.nonNull(parkDevice.getVoicevendorType())&&parkDevice.getVoicevendorType()==1) {
                            channelAlarmDto.setYuneasyNumber(parkDevice.getSerialNumber());
                        }
                        if (parkDevice.getType() == 6) {
                            channelAlarmDto.setVideoUrl(parkDevice.getVideoUrl());
                        }
                        if (parkDevice.getType() == 9) {
                            channelAlarmDto.setIceMorSn(parkDevice.getSerialNumber());
                            channelAlarmDto.setIceMorVideoUrl(String.format(morVideoUrl,parkDevice.getSerialNumber()));
                        }
                        if (parkDevice.getType() == 1) {//设备关联出入口设备类型  1--一体机 4--语音
                            //一体机 IP 端口
                            channelAlarmDto.setIp(parkDevice.getIp());
                            channelAlarmDto.setPort(parkDevice.getPort());
                        }
                    }
                    channelAlarmDtoList.add(channelAlarmDto);
                }
            }
        } catch (Exception e) {
            log.error("操作失败: {}. parkCodes[{}]", e.getMessage(), parkIds, e);
        }
        return ObjectResponse.success(channelAlarmDtoList);
    }

    @DS_SLAVE
    public ObjectResponse<Integer> getChannelAlarmCount(List<Long> parkIds) {
        // The count query receives null for the all-parks case, unlike getChannelAlarm, which
        // passes an empty list.
        if (parkIds.size() == 1 && parkIds.get(0) == -1L) {  //-1查看全部车场
            return ObjectResponse.success(channelAlarmDao.selectAlarmCount(null));
        }
        return ObjectResponse.success(channelAlarmDao.selectAlarmCount(parkIds));
    }

    /**
     * 发送和推送app消息
     *
     * @param park
     * @param channelCode
     * @param imgUrl      通道快照
     */
    public void sendAppMessage(Park park, String channelCode, String imgUrl, String aisleName) {
        // When the whitelist is set, parks not listed in it are skipped with an info log.
        if (StringUtils.isNotEmpty(alarmAppMsgParkCodes)) {
            String[] parkCodes = alarmAppMsgParkCodes.split(",");
            if (Arrays.stream(parkCodes).noneMatch(t -> t.equals(park.getParkCode()))) {
                log.info("[当前车场不在白名单中], {}", park.getParkCode());
                return;
            }
        }
        //判断是否已经发送过
        List<ChannelAlarm> channelAlarmList = getChannelAlarmByPark(park.getId(), channelCode);
        if (CollectionUtils.isNotEmpty(channelAlarmList) && channelAlarmList.size() > 1) {
            log.info("[已经发过滞留消息],{},{}", park.getId(), channelCode);
            return;
        }

        ObjectResponse<InOutYuneasyInfoVo> inOutYuneasyInfoVoResp = parkDeviceService.getInOutYuneasyInfoVo(park.getId(), channelCode);
        // The push needs the channel's device numbers for its jump target, so a failed or empty
        // lookup aborts the push.
        if (!ObjectResponse.isSuccess(inOutYuneasyInfoVoResp) || Objects.isNull(inOutYuneasyInfoVoResp.getData())) {
            log.warn("[inOutYuneasyInfoVo 查询异常]， {}, {}", park.getId(), channelCode);
            return;
        }
        InOutYuneasyInfoVo inOutYuneasyInfoVo = inOutYuneasyInfoVoResp.getData();
        // When no park users hold an admin role, there is nobody to notify.
        List<String> usernames = getUserNames(park);
        if (CollectionUtils.isEmpty(usernames)) {
            log.warn("[未找到车场的用户信息-暂不推送] {},{}", park.getParkName(), park.getParkCode());
            return;
        }
        PushMessageRequest pushMessageRequest = new PushMessageRequest();
        pushMessageRequest.setTemplateCode("7C5FAEBEA4214991BF5BDCFC420B303F");
        pushMessageRequest.setSendAccount("system");
        pushMessageRequest.setReceiveAccounts(usernames);
        Map<String, Object> pushParamMap = new HashMap<>();
        pushParamMap.put("parkName", park.getParkName());
        pushParamMap.put("aisleName", aisleName);
        pushMessageRequest.setPushParamMap(pushParamMap);
        if (StringUtils.isNotEmpty(imgUrl)) {
            pushMessageRequest.setMinIcon(ossService.getImageUrl(imgUrl));
        }
        // The skip target is serialized as JSON carrying the device serial number, the yuneasy
        // number and the park code.
        Map<String, String> target = Maps.newHashMap();
        target.put("serialNumber", inOutYuneasyInfoVo.getSerialNumber());
        target.put("yuneasyNumber", inOutYuneasyInfoVo.getYuneasyNumber());
        target.put("parkCode", park.getParkCode());

        pushMessageRequest.setSkipTarget(JSON.toJSONString(target));
        icePushApi.pushMessage(pushMessageRequest);
        log.info("[app推送发起],pushMessageRequest {}", pushMessageRequest);

        // After the push, VIP parks have one use of the stranded-vehicle push equity counted. A
        // response with null data would fail to unbox here.
        ObjectResponse<Boolean> judgeParkVip = parkVipService.judgeParkVip(park.getParkCode());
        if (judgeParkVip.getData()) {
            vipEquitiesService.countEquities(park.getParkCode(), null, VipEquitiesEnum.滞留车辆推送.getType());
        }
    }

    /**
     * 发送和推送app消息
     *
     * @param park
     * @param parkInoutdevice
     * @param mobile 呼叫的手机号
     */
    public void sendAppMessage(Park park, ParkInoutdevice parkInoutdevice, String mobile) {
        if (StringUtils.isNotEmpty(alarmAppMsgParkCodes)) {
            String[] parkCodes = alarmAppMsgParkCodes.split(",");
            if (Arrays.stream(parkCodes).noneMatch(t -> t.equals(park.getParkCode()))) {
                log.info("[当前车场不在白名单中], {}", park.getParkCode());
                return;
            }
        }
        List<String> usernames = getUserNames(park);
        if (CollectionUtils.isEmpty(usernames)) {
            log.warn("[未找到车场的用户信息-暂不推送] {},{}", park.getParkName(), park.getParkCode());
            return;
        }

        //短时间内已推送过则返回
        String s =redisUtils.get("PUSH:APP:CALL:" + park.getParkCode() + ":" + mobile,String.class);
        if (StringUtils.isNotEmpty(s)) {
            log.warn("[当前呼叫已经推送],{}", mobile);
            return;
        }

        PushMessageRequest pushMessageRequest = new PushMessageRequest();
        if (Objects.isNull(parkInoutdevice)) {
            pushMessageRequest.setTemplateCode("35A786EE797B4B2EA0604B907D78E902");
            pushMessageRequest.setSendAccount("system");
            pushMessageRequest.setReceiveAccounts(usernames);
            Map<String, Object> pushParamMap = new HashMap<>();
            pushParamMap.put("parkName", park.getParkName());
            pushParamMap.put("callTime", DateUtil.formatTime(DateUtil.date()));
            pushParamMap.put("phoneNumber", mobile);
            pushMessageRequest.setPushParamMap(pushParamMap);
            Map<String, String> target = Maps.newHashMap();
            target.put("parkCode", park.getParkCode());
            target.put("phoneNumber", mobile);
            pushMessageRequest.setSkipTarget(JSON.toJSONString(target));
        } else {
            pushMessageRequest.setTemplateCode("D2BDDBA11E3D48FABA1908548D9D1F0B");
            pushMessageRequest.setSendAccount("system");
            pushMessageRequest.setReceiveAccounts(usernames);
            Map<String, Object> pushParamMap = new HashMap<>();
            pushParamMap.put("parkName", park.getParkName());
            pushParamMap.put("aisleName", parkInoutdevice.getInandoutName());
            pushParamMap.put("callTime", DateUtil.formatTime(DateUtil.date()));
            Map<String, String> target = Maps.newHashMap();
            ObjectResponse<InOutYuneasyInfoVo> inOutYuneasyInfoVoResp = parkDeviceService.getInOutYuneasyInfoVo(park.getId(), parkInoutdevice.getInandoutCode());
            // Device numbers are added to the target only when the lookup succeeds; the push still
            // goes out without them.
            if (ObjectResponse.isSuccess(inOutYuneasyInfoVoResp)) {
                InOutYuneasyInfoVo inOutYuneasyInfoVo = inOutYuneasyInfoVoResp.getData();
                target.put("serialNumber", inOutYuneasyInfoVo.getSerialNumber());
                target.put("yuneasyNumber", inOutYuneasyInfoVo.getYuneasyNumber());
            }
            target.put("parkCode", park.getParkCode());
            // The phone number is shown only if it matches the RegStr.MOBILE pattern; anything
            // else is replaced by an empty string in both the parameters and the target.
            if (ReUtil.isMatch(RegStr.MOBILE, mobile)) {
                pushParamMap.put("phoneNumber", mobile);
                target.put("phoneNumber", mobile);
            } else {
                pushParamMap.put("phoneNumber", "");
                target.put("phoneNumber", "");
            }
            pushMessageRequest.setPushParamMap(pushParamMap);
            pushMessageRequest.setSkipTarget(JSON.toJSONString(target));
            // The VIP equity is counted only on the path with a channel; the channel-less branch
            // skips it.
            ObjectResponse<Boolean> judgeParkVip = parkVipService.judgeParkVip(park.getParkCode());
            if (judgeParkVip.getData()) {
                vipEquitiesService.countEquities(park.getParkCode(), null, VipEquitiesEnum.滞留车辆推送.getType());
            }
        }

        // The dedupe key is written with expiry argument 30 before the push is sent, so a failure
        // in pushMessage still blocks repeat attempts until the key expires.
        redisUtils.set("PUSH:APP:CALL:" + park.getParkCode() + ":" + mobile, mobile, 30L);

        icePushApi.pushMessage(pushMessageRequest);
    }

    /**
     *
     * @param park 车场信息
     * @return 用户名列表
     */
    private List<String> getUserNames(Park park) {
        List<String> roleNames = Lists.newArrayList("车场管理员", "云岗亭管理员", "系统管理员");
        // The DAO returns institution ids as one comma-separated string; empty segments are
        // dropped and the rest are trimmed and parsed. For example, "12,,34" becomes [12, 34].
        String subInstitutionId = saasUserDao.getSubInstitutionId(park.getInstitutionId());
        List<String> subInstitutionIdsStr = Arrays.asList(subInstitutionId.split(","));
        //subInstitutionIdsStr去除空字符串
        subInstitutionIdsStr = subInstitutionIdsStr.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
        //subInstitutionIdsStr String转Long
        List<Long> subInstitutionIds = subInstitutionIdsStr.stream().map(s -> Long.parseLong(s.trim())).collect(Collectors.toList());
        List<Long> userIds = saasUserDao.getUserIdsSaasUserParkByInstitutionIds(subInstitutionIds);
        // Null or empty DAO results are replaced with new lists so that the addAll below has a
        // list to work on.
        if (CollectionUtils.isEmpty(userIds)) {
            userIds = Lists.newArrayList();
        }

        List<Long> userIdsPark = saasUserDao.getUserIdsSaasUserParkByParkId(park.getId());
        if (CollectionUtils.isEmpty(userIdsPark)) {
            userIdsPark = Lists.newArrayList();
        }
        userIds.addAll(userIdsPark);
        if (CollectionUtils.isEmpty(userIds)) {
            return Lists.newArrayList();
        }
        // A user linked both through an institution and directly to the park would appear twice,
        // so ids are de-duplicated before the role query.
        userIds = userIds.stream().distinct().collect(Collectors.toList());

        List<SaasUser> saasUsers = saasUserDao.getUserByUserIdAndRoleName(userIds, roleNames);
        List<String> usernames = saasUsers.stream().map(SaasUser::getUsername).collect(Collectors.toList());

        return usernames;
    }

}
