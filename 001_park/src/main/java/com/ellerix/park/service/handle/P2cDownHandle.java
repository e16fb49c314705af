/*
 * Sends downstream commands from the cloud to parking-lot cameras and turns the cameras' replies
 * into cached results or task notifications. A caller wraps a payload in a Message. send builds a
 * P2cBaseRequest with a fresh message id and the device token from cacheHandle. It then routes the
 * request over the WebSocket relay (pushAll through iceProxyMsgHandle) when the device source is
 * 1, and otherwise through iotSend, which maps each command type to an IoT request and RPC call.
 * After a successful send, a SendInfoRecord is stored in Redis under "MQ_RECORD_" plus the message
 * id. dealResponse reads that record back by the reply's message id, so the record has to be
 * written before the reply is handled; both sides use the same key prefix and REDIS_TIMEOUT.
 */
package com.ellerix.park.service.handle;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.constants.DingZhiFuncConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.SendOperTypeEnum;
import com.ellerix.cloudcenter.domain.request.NotifyRequest;
import com.ellerix.cloudcenter.domain.request.p2c.BlacklistRequest;
import com.ellerix.cloudcenter.domain.request.p2c.ClearListRequest;
import com.ellerix.cloudcenter.domain.request.p2c.EnterSyncRequest;
import com.ellerix.cloudcenter.domain.request.p2c.ExitSyncRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LedsoundConfigRequest;
import com.ellerix.cloudcenter.domain.request.p2c.MonthCardRequest;
import com.ellerix.cloudcenter.domain.request.p2c.PrepaySyncRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.request.p2c.VipInfoRequest;
import com.ellerix.cloudcenter.domain.request.p2c.VipTypeRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ParkConnectedDeviceVo;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.ServiceEnum;
import com.ellerix.common.constants.TimeOutConstants;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.WebSocketMessage;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.ReflectUtils;
import com.ellerix.common.utils.Slf4jUtils;
import com.ellerix.common.utils.SpringUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.open.api.AliyunIotRpcService;
import com.ellerix.open.domain.request.iot.camera.IotBizBatchDownRequest;
import com.ellerix.open.domain.request.iot.camera.IotBlacklistRequest;
import com.ellerix.open.domain.request.iot.camera.IotChannelRulesRequest;
import com.ellerix.open.domain.request.iot.camera.IotChargePlatetypeRelRequest;
import com.ellerix.open.domain.request.iot.camera.IotClearListRequest;
import com.ellerix.open.domain.request.iot.camera.IotEnterSyncRequest;
import com.ellerix.open.domain.request.iot.camera.IotExitSyncRequest;
import com.ellerix.open.domain.request.iot.camera.IotFreeSpaceRequest;
import com.ellerix.open.domain.request.iot.camera.IotHintRequest;
import com.ellerix.open.domain.request.iot.camera.IotKeyValueRequest;
import com.ellerix.open.domain.request.iot.camera.IotLcdHintRequest;
import com.ellerix.open.domain.request.iot.camera.IotLcdsoundConfigRequest;
import com.ellerix.open.domain.request.iot.camera.IotLedsoundConfigRequest;
import com.ellerix.open.domain.request.iot.camera.IotMonthCardRequest;
import com.ellerix.open.domain.request.iot.camera.IotPrepaySyncRequest;
import com.ellerix.open.domain.request.iot.camera.IotPropertyGetRequest;
import com.ellerix.open.domain.request.iot.camera.IotPropertySetRequest;
import com.ellerix.open.domain.request.iot.camera.IotQueryListRequest;
import com.ellerix.open.domain.request.iot.camera.IotRemoteSwitchRequest;
import com.ellerix.open.domain.request.iot.camera.IotSoftTriggerRequest;
import com.ellerix.open.domain.request.iot.camera.IotStoredCardRequest;
import com.ellerix.open.domain.request.iot.camera.IotUpgradeRequest;
import com.ellerix.open.domain.request.iot.camera.IotVipInfoRequest;
import com.ellerix.open.domain.request.iot.camera.IotVipTypeRequest;
import com.ellerix.open.domain.request.iot.camera.IotVisitCardRequest;
import com.ellerix.open.domain.response.IotRemoteSwitchResponse;
import com.ellerix.oss.OssService;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.iot.IotDownService;
import com.ellerix.park.service.factory.SendServiceFactory;
import com.ellerix.park.service.impl.TaskCenterServiceImpl;
import com.ellerix.redis.handle.IceProxyMsgHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.RedisUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Spring singleton holding no per-request state; the only mutable data are the two static command
 * lists, which are filled once in static blocks and only read afterwards.
 */
@Component
public class P2cDownHandle {

    private static final Logger log = LoggerFactory.getLogger(P2cDownHandle.class);

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private CacheHandle cacheHandle;

    @Autowired
    private TaskCenterServiceImpl taskCenterService;

    @Resource
    private AliyunIotRpcService aliyunIotRpcService;

    @Autowired
    private OssService ossService;

    /**
     * Used only by the older pub/sub paths pushAllOld and closeAllOld, which publish plain strings
     * to the Redis channel "websocket".
     */
    @Resource
    private StringRedisTemplate stringRedisTemplate;
    
    /**
     * Carries WebSocketMessage objects for devices whose token source is 1; pushAll and closeAll
     * cast the data of its response to Boolean to get their result.
     */
    @Autowired
    private IceProxyMsgHandle iceProxyMsgHandle;
    
    /**
     * After a successful send, LED and LCD screen commands are also pushed through this service.
     */
    @Autowired
    private MqPushService mqPushService;
    
    /**
     * Prefix for close broadcasts in closeAllOld; the published text becomes "CLOSE:" followed by
     * the client name.
     */
    private  static final String CMD_CLOSE = "CLOSE";

    /**
     * Holds command strings (the getCmd form, not the numeric cmd type) because dealResponse
     * compares it against the reply's cmd after the "_resp" suffix is cut off. A reply whose
     * command is in this list and whose record has no serviceId is treated as a synchronous call
     * and cached for the caller.
     */
    private static final List<String> SYNC_CMD_LIST = new ArrayList<String>();
    static {
        SYNC_CMD_LIST.add(P2cDownCmdEnum.远程开关闸.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.名单数据清空.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.屏显信息.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.出场数据同步.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.入场数据同步.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.在场车辆查询.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.在场车辆清除.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.名单数据查询.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.LCD屏显语音信息.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.批量下发.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.升级指令下发.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.车队模式下发.getCmd());
        SYNC_CMD_LIST.add(P2cDownCmdEnum.图片抓拍.getCmd());
    }

    /**
     * 下发消息到所有在线相机
     * @param parkCode 车场编号
     * @param message 消息体
     */
    public <T> String[] send2Park(String parkCode, Message<T> message) {
        // A null filter keeps every connected device of the park.
        List<ParkConnectedDeviceVo> list = getParkConnectedDevices(parkCode, null);
        // The result array lines up with the device list. An entry is null when that device had no
        // cached token or its send failed. The array is empty when the park has no connected
        // cameras.
        return list.stream().map(vo -> send(parkCode, vo.getDeviceNo(), message)).toArray(String[]::new);
    }

    /**
     * 过滤指定条件, 返回相机列表
     */
    private List<ParkConnectedDeviceVo> getParkConnectedDevices(String parkCode, ConnectedDeviceFilter filter) {
        // Reads the park's connected-device list from the cache maintained by CacheHandle.
        List<ParkConnectedDeviceVo> parkConnectList = cacheHandle.getParkConnectList(parkCode);
        // A null or empty cache entry yields a new empty list, so callers can stream the result
        // without a null check.
        if (CollectionUtils.isEmpty(parkConnectList)) {
            log.info("车场没有已连接的相机, parkCode[{}]", parkCode);
            return new ArrayList<>();
        }

        // 过滤指定条件
        if (filter != null) {
            // Both conditions must hold. Example: excludeSerialNumber "A", inandoutType 2, and
            // devices A(2), B(1), C(2) leave only C. With inandoutType null, only the excluded
            // serial number is removed.
            parkConnectList = parkConnectList.stream()
                    .filter(vo -> !vo.getDeviceNo().equals(filter.excludeSerialNumber))
                    .filter(vo -> filter.inandoutType == null || vo.getInandoutType().equals(filter.inandoutType))
                    .collect(Collectors.toList());
        }
        // Only logs; the empty list is still returned, and the caller then sends nothing.
        if (parkConnectList.size() == 0) {
            log.info("车场未找到符合条件的相机, parkCode[{}], filter[{}]", parkCode, filter);
        }
        return parkConnectList;
    }

    /**
     * Convenience overload with no topic and no extra info; both end up only in the
     * SendInfoRecord.
     */
    public <T> String send(String parkCode, String serialNumber, Message<T> message) {
        return send(parkCode, serialNumber, message, null);
    }

    public <T> String send(String parkCode, String serialNumber, Message<T> message, String topic) {
        return send(parkCode, serialNumber, message, topic, null);
    }

    /**
     * Returns the new message id when the request was handed off (or short-circuited for DZ003
     * devices), and null when the device has no token or delivery failed.
     */
    public <T> String send(String parkCode, String serialNumber, Message<T> message, String topic, String extraInfo) {
        Integer reqServiceType = message.getReqServiceType();
        T payload = message.getPayload();

        // clientName is built only for the log lines below.
        String clientName = parkCode + "_" + serialNumber;
        P2cBaseRequest<T> p2cBaseRequest = new P2cBaseRequest<>();
        // Maps the numeric reqServiceType to the command string the device understands.
        p2cBaseRequest.setCmd(P2cDownCmdEnum.getCmd(reqServiceType));
        // A fresh id per call means that a park-wide send to three cameras produces three ids,
        // each with its own Redis record and its own reply.
        String messageId = UUIDTools.getUuid();
        p2cBaseRequest.setMessageId(messageId);

        TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
        log.info("serialNumber[{}] tokenInfo[{}]", serialNumber, tokenInfo);
        // No cached token for this serial number: nothing is sent or recorded, and the caller gets
        // null.
        if (tokenInfo == null) {
            return null;
        }
        p2cBaseRequest.setToken(tokenInfo.getToken());


        p2cBaseRequest.setBizContent(payload);

        // Special handling applies only when both the park code is in DZ003_PARKS and the serial
        // number is in DZ003_DEVICES.
        if(DingZhiFuncConstants.DZ003_PARKS.contains(parkCode) && DingZhiFuncConstants.DZ003_DEVICES.contains(serialNumber)){
            // Every command except 剩余空车位 and 自定义语音屏显配置 is not sent at all. retSendDevice marks
            // this device as answered for the task, as if it had replied. No SendInfoRecord is
            // written, so no reply is expected for this message id.
            if(!P2cDownCmdEnum.剩余空车位.getCmdType().equals(reqServiceType)
                    && !P2cDownCmdEnum.自定义语音屏显配置.getCmdType().equals(reqServiceType) ){
                log.info("星河园区定制业务，直接成功，序列号：{}", serialNumber);
                SendRequest sendRequest = new SendRequest();
                sendRequest.setParkId(message.getParkId());
                sendRequest.setServiceId(message.getServiceId());
                sendRequest.setServiceType(message.getServiceType());
                sendRequest.setTaskId(message.getTaskId());
                sendRequest.setRecordId(message.getRecordId());
                cacheHandle.retSendDevice(sendRequest, serialNumber);
                // 直接成功，不下发
                return messageId;
            }else if(P2cDownCmdEnum.自定义语音屏显配置.getCmdType().equals(reqServiceType)){
                //自定义语音屏显配置特殊处理
                LedsoundConfigRequest ledsoundConfigRequest = (LedsoundConfigRequest) payload;
                // For 自定义语音屏显配置, the LedConfig entries of the payload are edited in place before
                // the normal send continues below. The config that reaches the device, and the
                // params later recorded, therefore carry the replaced content.
                List<LedsoundConfigRequest.LedConfig> ledConfigs = ledsoundConfigRequest.getLedConfig();
                for(LedsoundConfigRequest.LedConfig ledConfig: ledConfigs){
                    Integer showScene = ledConfig.getShowScene();
                    // Only the two idle-display scenes are rewritten, and both get the same fixed
                    // text; any other scene is left as configured.
                    if(LedsoundConfigRequest.SceneEnum.入口空闲显示.scene == showScene.intValue()){
                        ledConfig.setContent("无人值守停车场 {3}");
                    }else if(LedsoundConfigRequest.SceneEnum.出口空闲显示.scene == showScene.intValue()){
                        ledConfig.setContent("无人值守停车场 {3}");
                    }
                }
            }
        }

        // Serialized once so that both branches can log the full request.
        String paraJson = JsonUtils.toString(p2cBaseRequest);
        boolean success;
        // A token source of 1 selects the WebSocket relay; any other source value goes through the
        // IoT RPC path.
        if (tokenInfo.getSource() == 1) {
            success = pushAll(serialNumber, p2cBaseRequest);
            log.info("<端云WS下发> 广播{}，相机:[{}]，内容为:{}", success ? "成功" : "失败", clientName, paraJson);
        } else {
            success = iotSend(serialNumber, reqServiceType, p2cBaseRequest, messageId);
            log.info("<端云iot下发> 广播{}，相机:[{}]，内容为:{}", success ? "成功" : "失败", clientName, paraJson);
        }

        // The record is written only on success. A reply to a failed send therefore finds no
        // record, and dealResponse builds a fresh one without a serviceId.
        if (success) {
            addRequestRecord(message, parkCode, messageId, payload, serialNumber, topic, extraInfo);
            // Screen commands are mirrored to the message queue after delivery. The casts assume
            // that the payload type matches the command type.
            if (P2cDownCmdEnum.屏显信息.getCmdType().equals(reqServiceType)) {
                mqPushService.pushP2cLedScreen(message.getParkId(), serialNumber, (HintRequest) message.getPayload());
            } else if (P2cDownCmdEnum.LCD屏显语音信息.getCmdType().equals(reqServiceType)) {
                mqPushService.pushP2cLcdScreen(message.getParkId(), serialNumber, (LcdHintRequest) message.getPayload());
            }
        }
        return success ? messageId : null;
    }

    /**
     * Builds the IoT request type that matches reqCmdType, copies payload fields into it, sets the
     * message id and calls the matching aliyunIotRpcService method. Any exception in a branch is
     * logged and leaves success false. Command types with no branch here are resolved through
     * SendServiceFactory.
     */
    private <T> boolean iotSend(String deviceNo, Integer reqCmdType, P2cBaseRequest<T> p2cBaseRequest, String messageId) {
        boolean success = false;
        T t = p2cBaseRequest.getBizContent();
        log.info("<iot下发 服务：{}，参数：{}>", reqCmdType, JSONUtil.toJsonStr(t));
        // Channel permission and park permission commands share one request type and one RPC
        // method.
        if (reqCmdType.equals(P2cDownCmdEnum.通道权限下发.getCmdType()) || reqCmdType.equals(P2cDownCmdEnum.车场权限下发.getCmdType())) {
            IotChannelRulesRequest request = new IotChannelRulesRequest();
            // Spring BeanUtils copies properties whose names and types match; fields the IoT type
            // names differently are set explicitly afterwards.
            BeanUtils.copyProperties(t, request);
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downChannelRules(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.远程开关闸.getCmdType())) {
            IotRemoteSwitchRequest iotRemoteSwitchRequest = new IotRemoteSwitchRequest();
            BeanUtils.copyProperties(t, iotRemoteSwitchRequest);
            // The payload time is multiplied by 1000L and sent as a string, for example 5 becomes
            // "5000". The long factor keeps the product from overflowing int.
            iotRemoteSwitchRequest.setCloudTime(String.valueOf(((RemoteSwitchRequest) t).getTime() * 1000L));
            iotRemoteSwitchRequest.setMessageId(p2cBaseRequest.getMessageId());
            // RandomUtils.nextInt has an exclusive upper bound, so sequenceId is always a
            // four-digit number from 1000 to 9999.
            iotRemoteSwitchRequest.setSequenceId(String.valueOf(RandomUtils.nextInt(1000, 10000)));
            try {
                ObjectResponse<IotRemoteSwitchResponse> objectResponse = aliyunIotRpcService.downRemoteSwitch(iotRemoteSwitchRequest, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.屏显信息.getCmdType())) {
            IotHintRequest request = new IotHintRequest();
            BeanUtils.copyProperties(t, request);
            // Uses the messageId parameter, which send passes as the same id it set on
            // p2cBaseRequest.
            request.setMessageId(messageId);
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downHint(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.软触发.getCmdType())) {
            IotSoftTriggerRequest request = new IotSoftTriggerRequest();
            BeanUtils.copyProperties(t, request);
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.softTrigger(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.遥控器对应关系.getCmdType())) {
            IotKeyValueRequest request = new IotKeyValueRequest();
            BeanUtils.copyProperties(t, request);
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downKeyValue(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.月卡.getCmdType())) {
            // Only details and cardOperType are carried over, by hand rather than by a bean copy.
            MonthCardRequest monthCardRequest = (MonthCardRequest)t;
            IotMonthCardRequest iotMonthCardRequest = new IotMonthCardRequest();
            iotMonthCardRequest.setDetails(monthCardRequest.getDetails());
            iotMonthCardRequest.setCardOperType(monthCardRequest.getCardOperType());
            iotMonthCardRequest.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downMonthCard(iotMonthCardRequest, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.黑名单下发.getCmdType())) {
            IotBlacklistRequest request = new IotBlacklistRequest();
            // The blacklist payload is a list, so it is wrapped as bizContent and sent through
            // commonDown with the command string.
            List<BlacklistRequest> list = (List<BlacklistRequest>)t;
            request.setBizContent(list);
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.名单数据查询.getCmdType())) {
            IotQueryListRequest request = new IotQueryListRequest();
            BeanUtils.copyProperties(t, request);
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.名单数据清空.getCmdType())) {
            // The payload's id is copied to clearId because the IoT request names that field
            // differently, so the bean copy would not carry it.
            ClearListRequest clearListRequest = (ClearListRequest)t;
            IotClearListRequest request = new IotClearListRequest();
            BeanUtils.copyProperties(t, request);
            request.setClearId(clearListRequest.getId());
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.预缴费.getCmdType())) {
            PrepaySyncRequest prepaySyncRequest = (PrepaySyncRequest)t;
            IotPrepaySyncRequest request = new IotPrepaySyncRequest();
            BeanUtils.copyProperties(prepaySyncRequest, request);
            // payTime is converted to a millisecond string in the same way as the remote switch
            // time.
            request.setPayTime(String.valueOf(prepaySyncRequest.getPayTime() * 1000L));
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downPrepaySync(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.自定义语音屏显配置.getCmdType())) {
            IotLedsoundConfigRequest iotLedsoundConfigRequest = new IotLedsoundConfigRequest();
            BeanUtils.copyProperties(t, iotLedsoundConfigRequest);
            iotLedsoundConfigRequest.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downLedsound(iotLedsoundConfigRequest, deviceNo);
                // This is the only branch that logs the RPC response itself.
                log.info("<iot下发 服务：{}，响应：{}>", reqCmdType, JSONUtil.toJsonStr(objectResponse));
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.剩余空车位.getCmdType())) {
            IotFreeSpaceRequest iotFreeSpaceRequest = new IotFreeSpaceRequest();
            BeanUtils.copyProperties(t, iotFreeSpaceRequest);
            iotFreeSpaceRequest.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downFreeSpace(iotFreeSpaceRequest, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.入场数据同步.getCmdType())) {
            IotEnterSyncRequest request = new IotEnterSyncRequest();
            BeanUtils.copyProperties(t, request);
            EnterSyncRequest enterSyncRequest = (EnterSyncRequest)t;
            request.setMessageId(p2cBaseRequest.getMessageId());
            // enterTime goes out in milliseconds as a string; the other fields come from the bean
            // copy above.
            request.setEnterTime(String.valueOf(enterSyncRequest.getEnterTime() * 1000L));
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downEnterSync(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.出场数据同步.getCmdType())) {
            IotExitSyncRequest request = new IotExitSyncRequest();
            BeanUtils.copyProperties(t, request);
            ExitSyncRequest exitSyncRequest = (ExitSyncRequest)t;
            // For exit sync, both enterTime and exitTime are converted from the payload values
            // times 1000.
            request.setEnterTime(String.valueOf(exitSyncRequest.getEnterTime() * 1000L));
            request.setExitTime(String.valueOf(exitSyncRequest.getExitTime() * 1000L));
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downExitSync(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType())) {
            IotLcdsoundConfigRequest request = new IotLcdsoundConfigRequest();
            BeanUtils.copyProperties(t, request);
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downLcdsound(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.LCD屏显语音信息.getCmdType())) {
            IotLcdHintRequest request = new IotLcdHintRequest();
            // Hutool's BeanUtil with ignoreNullValue skips null source properties, so defaults
            // already set on the new IoT request are kept.
            BeanUtil.copyProperties(t, request, CopyOptions.create().setIgnoreNullValue(true));
            request.setMessageId(p2cBaseRequest.getMessageId());
            try {
                ObjectResponse objectResponse = aliyunIotRpcService.downLcdHint(request, deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.计费规则.getCmdType())) {
            try {
                // The charge rule is sent as the JSON text of the whole payload rather than as a
                // typed request.
                ObjectResponse objectResponse = aliyunIotRpcService
                        .downChargeRule(JSONUtil.toJsonStr(t), p2cBaseRequest.getMessageId(), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.VIP车辆.getCmdType())) {
            try {
                IotVipInfoRequest request = new IotVipInfoRequest();

                // VIP vehicles arrive as a list and are forwarded unchanged as bizContent.
                List<VipInfoRequest> list = (List<VipInfoRequest>)t;
                request.setBizContent(list);
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.批量下发.getCmdType())) {
            try {
                IotBizBatchDownRequest request = new IotBizBatchDownRequest();
                // Batch, upgrade and property-set requests all use the null-skipping Hutool copy
                // before going through commonDown.
                BeanUtil.copyProperties(t, request, CopyOptions.create().setIgnoreNullValue(true));
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService
                        .commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.升级指令下发.getCmdType())) {
            try {
                IotUpgradeRequest request = new IotUpgradeRequest();
                BeanUtil.copyProperties(t, request, CopyOptions.create().setIgnoreNullValue(true));
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService
                        .commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.属性配置下发.getCmdType())) {
            try {
                IotPropertySetRequest request = new IotPropertySetRequest();
                BeanUtil.copyProperties(t, request, CopyOptions.create().setIgnoreNullValue(true));
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService
                        .commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.属性获取.getCmdType())) {
            try {
                // Property get carries only the message id; the payload is not read.
                IotPropertyGetRequest request = new IotPropertyGetRequest();
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService
                        .commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.OSS配置下发.getCmdType())) {
            try {
                // OSS config takes only the device number; neither the payload nor the message id
                // is passed.
                ObjectResponse objectResponse = aliyunIotRpcService.downOssConfig(deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.VIP车辆类型.getCmdType())) {
            try {
                IotVipTypeRequest request = new IotVipTypeRequest();

                List<VipTypeRequest> list = (List<VipTypeRequest>)t;

                // Each VIP type is copied into a new object before billInfo is nulled. The
                // original payload list, which addRequestRecord later stores as params, therefore
                // keeps its billInfo, while the device receives the same data as JSON text in
                // billInfoStr.
                List<VipTypeRequest> newList = new ArrayList<>();
                for (VipTypeRequest vipTypeRequest : list) {
                    VipTypeRequest vipTypeRequest1 = new VipTypeRequest();
                    BeanUtils.copyProperties(vipTypeRequest, vipTypeRequest1);
                    vipTypeRequest1.setBillInfo(null);
                    vipTypeRequest1.setBillInfoStr(JsonUtils.toString(vipTypeRequest.getBillInfo()));
                    newList.add(vipTypeRequest1);
                }

                request.setBizContent(newList);
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.访客车辆.getCmdType())) {
            try {
                IotVisitCardRequest request = new IotVisitCardRequest();
                // Visitor, stored-card and charge/plate-type payloads are raw lists passed
                // straight through as bizContent.
                request.setBizContent((List)t);
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.储值卡车辆信息.getCmdType())) {
            try {
                IotStoredCardRequest request = new IotStoredCardRequest();
                request.setBizContent((List)t);
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.计费规则与车牌类型对应关系.getCmdType())) {
            try {
                IotChargePlatetypeRelRequest request = new IotChargePlatetypeRelRequest();
                request.setBizContent((List)t);
                request.setMessageId(p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else if (reqCmdType.equals(P2cDownCmdEnum.图片抓拍.getCmdType())) {
            try {
                // The snapshot command sends a map holding only the message id.
                Map<String, Object> request = Maps.newHashMap();
                request.put("messageId", p2cBaseRequest.getMessageId());
                ObjectResponse objectResponse = aliyunIotRpcService.commonDown(request, P2cDownCmdEnum.getCmd(reqCmdType), deviceNo);
                success = ObjectResponse.isSuccess(objectResponse);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        } else {
            try {
                // Fallback for unmatched command types: an IotDownService bean is looked up by
                // command string. If the lookup fails or the send throws, the warning is logged
                // and the result stays false.
                IotDownService downService = SendServiceFactory
                        .getIotBean(P2cDownCmdEnum.getCmd(reqCmdType), IotDownService.class);
                success = ObjectResponse.isSuccess(downService.send(t, deviceNo, messageId));
            } catch (Exception e) {
                log.warn("{} iot下发错误", reqCmdType, e);
            }
        }
        return success;
    }


    /**
     * 处理相机响应
     */
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, Integer serviceType) {
        // The reply's message id links it to the request record that addRequestRecord wrote when
        // the command was sent.
        String messageId = p2cBaseResponse.getMessageId();
        SendInfoRecord<Object> sendinfoRecord =
                redisUtils.get("MQ_RECORD_" + messageId, SendInfoRecord.class);
        // The record is missing when the send was never recorded (failed send, DZ003 shortcut) or
        // the key has expired. The new record has no serviceId, so only synchronous commands get
        // any further handling.
        if (sendinfoRecord == null) {
            // 没有发送记录时按当前服务类型新建
            sendinfoRecord = new SendInfoRecord<>();
            sendinfoRecord.setServiceType(serviceType);
            sendinfoRecord.setMessageId(messageId);
            sendinfoRecord.setParkId(parkId);
        }
        // From here the service type stored at send time is used, so a reply cannot report a
        // different service type than the one that was requested.
        serviceType = sendinfoRecord.getServiceType(); // 以发送之前的服务类型为准，防止顶替服务类型

        /**
         * 拿到cmd来判断是哪一类方法
         */
        Integer code = p2cBaseResponse.getCode();
        String cmd = p2cBaseResponse.getCmd();
        String msg = p2cBaseResponse.getMsg();
        // The reply cmd carries a "_resp" suffix; cutting at its index gives the request command,
        // for example "abc_resp" becomes "abc".
        cmd = cmd.substring(0, cmd.indexOf("_resp"));
        String data = p2cBaseResponse.getData();

        String key = "RESP_MSG_" + messageId;
        // A synchronous call is a listed command whose record has no serviceId, meaning no
        // task-center service is waiting on it.
        if (SYNC_CMD_LIST.contains(cmd) && sendinfoRecord.getServiceId() == null) {
            // 同步服务且服务为空说明为同步操作
            // 放到缓存 status +string 响应数据
            ObjectResponse<String> retResponse = new ObjectResponse<>();
            retResponse.setCode(String.valueOf(code));
            retResponse.setMsg(msg);
            // On success with a resultPath, the inline data is replaced by the result file fetched
            // from OSS and read as UTF-8.
            if (code.equals(CodeEnum.成功.getCode()) && StringUtils.isNotEmpty(p2cBaseResponse.getResultPath())) {
                // 从oss获取结果
                File oss2File = ossService.getOSS2File(p2cBaseResponse.getResultPath());
                data = FileUtil.readString(oss2File, "utf-8");
            }
            retResponse.setData(data);

            // Stored under "RESP_MSG_" plus the message id for the waiting caller to read, with
            // the same timeout as the request record.
            redisUtils.set(key, retResponse, TimeOutConstants.REDIS_TIMEOUT.longValue());
            // 额外回调
            try {
                // An optional NotifyService bean is looked up by command. The recorded params are
                // round-tripped through JSON into the first generic type of that bean's
                // NotifyService, so the bean gets typed params. Any failure, including no bean for
                // this command, is only logged, because the Redis result is already written.
                NotifyService<Object> notifyService =
                        (NotifyService<Object>)SendServiceFactory.getP2cBean(cmd, NotifyService.class);
                sendinfoRecord.setParams(JSONObject.parseObject(JsonUtils.toString(sendinfoRecord.getParams()),
                        ReflectUtils.getInterfaceGenericTypes(
                                NotifyService.class, notifyService)[0]));
                notifyService.notify(messageId, retResponse, sendinfoRecord);
            } catch (Exception e) {
                log.warn("{} Bean error", cmd, e);
            }
            // The log value is cut to its first 1024 characters, with "..." appended, when the
            // response text is longer.
            int valueLen = retResponse.toString().length();
            log.info("[相机响应处理] 写入redis成功,key[{}],value[{}]", key,
                    valueLen > 1024 ? retResponse.toString().substring(0, 1024) + "..." : retResponse);
        } else {
            // 所有终端全部响应，即可通知处理完成
            Long serviceId = sendinfoRecord.getServiceId();
            // Without a serviceId there is no task to report to, so the reply is dropped.
            if (serviceId != null) {
                NotifyRequest notifyRequest = new NotifyRequest();
                notifyRequest.setTargetService(ServiceEnum.Data.getType());
                notifyRequest.setOne(sendinfoRecord.getTarget());
                notifyRequest.setServiceId(serviceId);
                notifyRequest.setServiceType(serviceType);
                notifyRequest.setTaskId(sendinfoRecord.getTaskId());
                notifyRequest.setRecordId(sendinfoRecord.getRecordId());
                // Code 405 is handled the same as the success code and marks the notification
                // successful.
                if (code.equals(CodeEnum.成功.getCode()) || code == 405) {
                    notifyRequest.setSuccess(true);

                    SendRequest sendRequest = new SendRequest();
                    sendRequest.setParkId(parkId);
                    sendRequest.setServiceId(serviceId);
                    sendRequest.setServiceType(serviceType);
                    sendRequest.setTaskId(sendinfoRecord.getTaskId());
                    sendRequest.setRecordId(sendinfoRecord.getRecordId());

                    // The list holds cmd type values and is checked against the record's
                    // serviceType; a match notifies the task center on the first successful reply.
                    if (ALL_RET_EXCLUDE_LIST.contains(serviceType)) {
                        // 一次性服务直接通知，而不是全部相机都响应才通知
                        // 通道权限下发，车场权限下发，遥控器对应关系，计费规则更新，名单数据清空
                        taskCenterService.notify(notifyRequest);
                    } else {
                        // retSendDevice records this device as answered for the task and returns
                        // true once all targeted devices have answered, so only that last reply
                        // triggers the notification.
                        boolean isAllRet = cacheHandle.retSendDevice(sendRequest, sendinfoRecord.getTarget());
                        if (isAllRet) {
                            log.info("准备通知TaskCenter：{}", notifyRequest);
                            taskCenterService.notify(notifyRequest);
                        }
                    }
                } else {
                    // 其它为失败
                    notifyRequest.setSuccess(false);
                    // A failure is reported at once, without waiting for other devices, and a
                    // missing message is replaced by a fixed text so that the cause is never null.
                    if (msg == null) {
                        msg = "未知错误";
                    }
                    notifyRequest.setCause(msg);
                    taskCenterService.notify(notifyRequest);
                }
            }
        }
    }

    /** 无需等待所有相机响应即可通知的一次性服务
     * 通道权限下发，车场权限下发，遥控器对应关系，计费规则更新，名单数据清空
     */
    private static final List<Integer> ALL_RET_EXCLUDE_LIST = new ArrayList<>();

    static {
        // Filled once at class load; read only by dealResponse.
        ALL_RET_EXCLUDE_LIST.add(P2cDownCmdEnum.通道权限下发.getCmdType());
        ALL_RET_EXCLUDE_LIST.add(P2cDownCmdEnum.车场权限下发.getCmdType());
        ALL_RET_EXCLUDE_LIST.add(P2cDownCmdEnum.遥控器对应关系.getCmdType());
        ALL_RET_EXCLUDE_LIST.add(P2cDownCmdEnum.计费规则.getCmdType());
        ALL_RET_EXCLUDE_LIST.add(P2cDownCmdEnum.名单数据清空.getCmdType());
    }

    private <T> void addRequestRecord(Message<T> message,
                                  String parkCode, String messageId, Object t,
                                  String serialNumber, String topic, String extraInfo) {
        // Captures everything dealResponse needs later (service ids, task and record ids, target
        // device) because the camera's reply carries only its message id, code, cmd and data.
        SendInfoRecord<Object> sendinfoRecord = new SendInfoRecord<>();
        sendinfoRecord.setMessageId(messageId);
        sendinfoRecord.setParkCode(parkCode);
        sendinfoRecord.setParkId(message.getParkId());
        // The raw payload is stored as params; dealResponse later re-parses it into the notify
        // bean's generic type.
        sendinfoRecord.setParams(t);
        sendinfoRecord.setServiceId(message.getServiceId());
        sendinfoRecord.setServiceType(message.getServiceType());
        sendinfoRecord.setTarget(serialNumber);
        sendinfoRecord.setOperType(SendOperTypeEnum.请求.getOperType());
        sendinfoRecord.setTaskId(message.getTaskId());
        sendinfoRecord.setRecordId(message.getRecordId());
        sendinfoRecord.setTopic(topic);
        // The active Spring profile is stored so that records can be told apart by environment.
        sendinfoRecord.setEnv(SpringUtils.getActiveProfile()); // 查看环境
        sendinfoRecord.setExtraInfo(extraInfo);
        // The key prefix and timeout must match the read in dealResponse, or replies will fall
        // back to a record without a serviceId.
        redisUtils.set("MQ_RECORD_" + messageId, sendinfoRecord, TimeOutConstants.REDIS_TIMEOUT.longValue());
    }

    /**
     * 向该车场其它终端设备发送
     */
    public <T> String[] send2ParkOtherDevice(String parkCode, String serialNumber, Message<T> message) {
        ConnectedDeviceFilter filter = new ConnectedDeviceFilter();
        // Sends to every connected device of the park except the given serial number; the result
        // array holds one message id or null per remaining device.
        filter.setExcludeSerialNumber(serialNumber);
        return sendArray(parkCode, filter, message);
    }

    /**
     * 向该车场其它出口终端设备发送
     */
    public <T> String[] send2ParkOtherExit(String parkCode, String serialNumber, Message<T> message) {
        ConnectedDeviceFilter filter = new ConnectedDeviceFilter();
        filter.setExcludeSerialNumber(serialNumber);
        // inandoutType 2 selects exit devices, per the field comment on ConnectedDeviceFilter.
        filter.setInandoutType(2);
        return sendArray(parkCode, filter, message);
    }

    /**
     * 发送获取到的连接器
     */
    private <T> String[] sendArray(String parkCode, ConnectedDeviceFilter filter, Message<T> message) {
        // Shared by the filtered senders; each matching device gets its own send call and message
        // id, in list order.
        List<ParkConnectedDeviceVo> list = getParkConnectedDevices(parkCode, filter);
        return list.stream().map(vo -> send(parkCode, vo.getDeviceNo(), message)).toArray(String[]::new);
    }

    /**
     * 向出口终端设备发送
     */
    public <T> String[] send2Exit(String parkCode, Message<T> message) {
        ConnectedDeviceFilter filter = new ConnectedDeviceFilter();
        filter.setInandoutType(2);
        return sendArray(parkCode, filter, message);
    }

    /**
     * 向入口终端设备发送
     */
    public <T> String[] send2Enter(String parkCode, Message<T> message) {
        ConnectedDeviceFilter filter = new ConnectedDeviceFilter();
        // inandoutType 1 selects entrance devices.
        filter.setInandoutType(1);
        return sendArray(parkCode, filter, message);
    }

    /**
     * 广播
     * @param sn 设备编号
     * @param p2cBaseRequest 消息体
     */
    public boolean pushAll(String sn, P2cBaseRequest<?> p2cBaseRequest) {
        // Defaults the module to "p2c", the same value used when the module argument is empty.
        return pushAll(sn, p2cBaseRequest, "p2c");
    }

    /**
     * 广播
     * @param sn 设备编号
     * @param p2cBaseRequest 消息体
     * @param module 消息发送模块
     */
    public boolean pushAll(String sn, P2cBaseRequest<?> p2cBaseRequest, String module) {
        try {
            // An empty or null module falls back to "p2c". The message carries the request as
            // fastjson text, protocol type 1 and the current trace id.
            WebSocketMessage message = WebSocketMessage.buildMessage(StringUtils.isEmpty(module) ? "p2c" : module, sn,
                    JSON.toJSONString(p2cBaseRequest))
                    .setProtocolType(1)
                    .setTrace(Slf4jUtils.getTraceId());
            // The relay's response data is cast to Boolean. Any exception, including a failed
            // cast, is logged and reported as false.
            return (Boolean) iceProxyMsgHandle.sendSocketMsg(message).getData();
        } catch (Exception e) {
            log.error("[redis广播发送] clientName[{}]广播失败", sn, e);
            return false;
        }
    }

    /**
     * 广播消息
     * @param clientName 车场编号+相机编号
     */
    public boolean pushAllOld(String clientName, String content) {
        try {
            // Older path: the client name is prefixed to the content and published on the Redis
            // channel "websocket". True means only that the publish did not throw, not that any
            // device received it.
            content = clientName + content;
            stringRedisTemplate.convertAndSend("websocket", content);
            return true;
        } catch (Exception e) {
            log.error("[redis广播发送] clientName[{}]广播失败", clientName, e);
            return false;
        }
    }

    /**
     * Asks the relay to close the "p2c" connection for this device; the result is read the same
     * way as in pushAll.
     */
    public boolean closeAll(String sn) {
        try {
            WebSocketMessage message = WebSocketMessage.buildClose("p2c", sn)
                    .setProtocolType(1)
                    .setTrace(Slf4jUtils.getTraceId());
            log.warn("<redis广播关闭> clientName：{} ", sn);
            return (Boolean) iceProxyMsgHandle.sendSocketMsg(message).getData();
        } catch (Exception e) {
            log.error("<redis广播关闭> clientName：{} 广播失败", sn, e);
            return false;
        }
    }

    /**
     * 关闭所有连接
     * @param clientName 车场编号+相机编号
     */
    public boolean closeAllOld(String clientName) {
        try {
            // 通知所有端要关闭
            log.warn("<redis广播关闭> clientName：{} ", clientName);
            // The close command is published on the same "websocket" channel as the old
            // broadcasts, as "CLOSE:" followed by the client name.
            stringRedisTemplate.convertAndSend("websocket", CMD_CLOSE + ":" +clientName);
            return true;
        } catch (Exception e) {
            log.error("<redis广播关闭> clientName：{} 广播失败", clientName, e);
            return false;
        }
    }

    /**
     * Criteria for getParkConnectedDevices. A null excludeSerialNumber excludes nothing, because
     * device numbers are compared with equals.
     */
    public static class ConnectedDeviceFilter {
        public String excludeSerialNumber; // 筛选要排除的相机编号
        public Integer inandoutType; // 进出口类型，空为不过滤，1-入口，2-出口

        public String getExcludeSerialNumber() {
            return excludeSerialNumber;
        }

        public Integer getInandoutType() {
            return inandoutType;
        }

        public void setExcludeSerialNumber(String excludeSerialNumber) {
            this.excludeSerialNumber = excludeSerialNumber;
        }

        public void setInandoutType(Integer inandoutType) {
            this.inandoutType = inandoutType;
        }

        @Override
        public String toString() {
            // Used by the "no matching camera" log line in getParkConnectedDevices.
            return "P2cDownHandle.ConnectedDeviceFilter(excludeSerialNumber=" + this.getExcludeSerialNumber() + ", inandoutType=" + this.getInandoutType() + ")";
        }
    }
}
