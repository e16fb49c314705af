/*
 * Sends remote barrier open and close commands to park devices and turns device replies into
 * alarms, callbacks and records. The synchronous execute overloads resolve the park and device,
 * send through open, then read the reply cached for the message id. No send, no reply or a result
 * of 3 raises a channel alarm through AlarmService, and no reply also schedules resends through
 * WsRepeatPush. The topic-carrying execute sends with extra info and returns at once. The reply
 * later reaches notify, which alarms or, by the extra info's biz value, pushes a websocket event
 * and clears the channel alarm, or saves an opening record, then calls back through
 * AsyncNotifyClient.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.api.AlarmService;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.CloseBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteSwitchRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.LogWarnTypeEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.park.component.AsyncNotifyClient;
import com.ellerix.park.domain.entity.ChannelAlarm;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.RemoteOperaCommon;
import com.ellerix.park.service.down.RemoteOperaService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.P2cDownHandle;
import com.ellerix.park.service.makeup.WsRepeatPush;
import com.ellerix.third.domain.entity.third.SendInfoRecord;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.annotation.Resource;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 远程开关闸
 *
 */
@Service("p2cRemoteSwitchServiceImpl")
public class P2cRemoteSwitchServiceImpl extends RemoteOperaCommon implements RemoteOperaService, ResponseService<String>, NotifyService<RemoteSwitchRequest> {
    private static final Logger log = LoggerFactory.getLogger(P2cRemoteSwitchServiceImpl.class);

    /**
     * Sends command messages to devices and receives their replies through dealResponse.
     */
    @Autowired
    private P2cDownHandle downHandle;
    /**
     * Delivers results of the asynchronous notify path back to the caller, keyed by message id,
     * topic and environment.
     */
    @Resource
    private AsyncNotifyClient asyncNotifyClient;
    /**
     * Runs the background resends scheduled when a synchronous open gets no reply.
     */
    @Autowired
    private ScheduledThreadPoolExecutor asyncMethodScheduler;
    /**
     * Raises the channel fault alarm for a park and channel code whenever a switch fails.
     */
    @Autowired
    private AlarmService alarmService;

    /**
     * 远程开关闸
     *
     * @param switchType    开关闸类型
     * @param parkCode      车场编号
     * @param channelId     通道号
     * @param plateNum      车牌号
     */
    @Override
    public ObjectResponse<RemoteSwitchResponse> execute(Integer switchType, String parkCode, String channelId, String plateNum) {
        // Turns park code and channel into park id and device serial number; an unknown park gives
        // 400 and a channel with no resolvable device gives 3003 before anything is sent.
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
        if (ObjectResponse.isSuccess(parkObjectResponse)) {
            Long parkId = parkObjectResponse.getData().getId();
            String deviceNo;
            try {
                deviceNo = cacheHandle.getSerialNumber(parkCode, channelId);
            } catch (ResponseBodyException e) {
                return ObjectResponse.failed("3003");
            }
            return execute(switchType, parkId, parkCode, deviceNo, plateNum);
        }
        return ObjectResponse.failed("400");
    }

    /**
     * 远程开关闸
     *
     * @param switchType    开关闸类型
     * @param parkId        车场ID
     * @param parkCode      车场编号
     * @param serialNumber  设备序列号
     * @param plateNum      车牌号
     */
    @Override
    public ObjectResponse<RemoteSwitchResponse> execute(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum) {
    	//消息序号
        int sequenceId = RandomUtils.nextInt(100000, 1000000);
        // The random six-digit sequence id, from 100000 up to 999999, is kept in a local so the
        // resend lambda below repeats the same value.
        String messageId = open(switchType, parkId, parkCode, serialNumber, plateNum, sequenceId,null);
        // Send failed: the channel alarm needs the channel code from cached device info, so no
        // alarm is raised when the device is not cached; either way 3003 is returned.
        if (messageId == null) {
        	// 通道故障告警，云平台端告警
            TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
            if (tokenInfo != null) {
                alarmService.switchFailHandler(parkCode, parkId, tokenInfo.getInandoutCode());
            }
        	
            return ObjectResponse.failed("3003");
        }
        // A null result means no reply was cached for this message id.
        RemoteSwitchResponse remoteSwitchResponse = cacheHandle.getRemoteSwitch(messageId);
        if (remoteSwitchResponse != null) {
            //时间戳转换
            Long executeTime = remoteSwitchResponse.getExecuteTime();
            //p2c版本号判断
            TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
            // Only devices reporting the version 1 protocol get their executeTime rewritten
            // through DateTools.getUnixTime; other versions keep the value as sent.
            if (tokenInfo != null && tokenInfo.getVersion().equals(P2cVersionEnum.版本1.getVersion())) {
                remoteSwitchResponse.setExecuteTime(DateTools.getUnixTime(executeTime));
            }
            // Result 3 is logged as the camera not handling the command in time and raises an
            // alarm, yet the response is still returned as success so the caller sees the result
            // code.
            if (Integer.valueOf(3).equals(remoteSwitchResponse.getResult())) {
                log.warn("alarmType:[{}],keyword1:[{}],keyword2:[{}]", LogWarnTypeEnum.开闸失败.name() + "-相机超时未处理", "parkCode: " + parkCode + ", serialNumber: " + serialNumber + ", plateNum: " + plateNum, remoteSwitchResponse);
                if (tokenInfo != null) {
                    // 通道故障告警，云平台端告警
                    alarmService.switchFailHandler(parkCode, parkId, tokenInfo.getInandoutCode());
                }
            }
            return ObjectResponse.success(remoteSwitchResponse);
        } else {
            // No reply: a resend is scheduled only when the device is found in the cache, because
            // each failed attempt alarms with its channel code, captured here before the lambda.
            log.warn("[监控埋点] alarmType:[{}],keyword1:[{}],keyword2:[{}]", LogWarnTypeEnum.开闸失败.name() + "-端云", "parkCode: " + parkCode + ", serialNumber: " + serialNumber +  ", plateNum: " + plateNum, remoteSwitchResponse);
            TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
            if (tokenInfo != null) {
                String channelCode = tokenInfo.getInandoutCode();
                new WsRepeatPush(downHandle, parkCode, serialNumber)
                        .push(asyncMethodScheduler, () -> {
                            String msgId = open(switchType, parkId, parkCode, serialNumber, plateNum, sequenceId,null);
                            if (msgId != null) {
                                RemoteSwitchResponse response = cacheHandle.getRemoteSwitch(msgId);
                                log.info("msgId：{} 响应：{}", msgId, response);
                                // An attempt counts only when a reply exists with result 1; every
                                // other outcome, including a failed send, raises an alarm.
                                boolean success = response != null && response.getResult() == 1;
                                if (!success) {
                                    alarmService.switchFailHandler(parkCode, parkId, channelCode);
                                }
                                return success;
                            } else {
                                alarmService.switchFailHandler(parkCode, parkId, channelCode);
                                return false;
                            }
                        });
            }
        }
        // Reached only when there was no reply; 3002 is returned whether or not a resend was
        // scheduled.
        return ObjectResponse.failed("3002");
    }

    /**
     * 远程开关闸
     *
     * @param switchType    开关闸类型
     * @param parkCode      车场编号
     * @param serialNumber  设备序列号
     * @param plateNum      车牌号
     * @param topic         topic设置
     * @param extraInfo     extraInfo设置
     */
    @Override
    public ObjectResponse<Void> execute(Integer switchType, String parkCode, String serialNumber, String plateNum, String topic, RemoteSwitchRequest.ExtraInfo extraInfo) {
        // In this asynchronous form an unknown park throws 402 instead of returning a failure.
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
        if (!ObjectResponse.isSuccess(parkObjectResponse)) {
            throw new ResponseBodyException("402", "车场不存在");
        }
        Long parkId = parkObjectResponse.getData().getId();
        RemoteSwitchRequest remoteSwitchRequest = new RemoteSwitchRequest();
        // Uses a new random sequence id and the current unix time as the send time, as open does.
        remoteSwitchRequest.setSequenceId(RandomUtils.nextInt(100000, 1000000));
        remoteSwitchRequest.setSwitchType(switchType);
        remoteSwitchRequest.setPlateNum(plateNum);
        Long sendTime = DateTools.unixTimestamp();
        remoteSwitchRequest.setTime(sendTime);
        Message<RemoteSwitchRequest> message = new Message<>(parkId, P2cDownCmdEnum.远程开关闸.getCmdType(), remoteSwitchRequest);
        // Topic and JSON extra info travel with the message so notify can later route the reply
        // and pick the follow-up action.
        String messageId = downHandle.send(parkCode, serialNumber, message, topic, JsonUtils.toString(extraInfo));
        if (messageId == null) {
            return ObjectResponse.failed("3002");
        }
        // A sent message is answered with code 12002 carrying the message id rather than with
        // success, since the outcome only arrives later through notify; a failed send gives 3002.
        return ObjectResponse.failed("12002",messageId);
    }

    @Override
    public String open(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum) {
        // Picks a fresh random six-digit sequence id for each call.
        return open(switchType, parkId, parkCode, serialNumber, plateNum, RandomUtils.nextInt(100000, 1000000),null);
    }

    @Override
    public String open(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum, String topic) {
        return open(switchType, parkId, parkCode, serialNumber, plateNum, RandomUtils.nextInt(100000, 1000000),topic);
    }
    /**
     * 远程开关闸
     *
     * @param switchType    开关闸类型
     * @param parkId        车场ID
     * @param parkCode      车场编号
     * @param serialNumber  设备序列号
     * @param plateNum      车牌号
     * @param sequenceId    消息序号
     */
    @Override
    public String open(Integer switchType, Long parkId, String parkCode, String serialNumber, String plateNum, Integer sequenceId,String topic) {
        // Builds the switch request stamped with the current unix time and sends it; returns the
        // message id, or null when sending fails.
        RemoteSwitchRequest remoteSwitchRequest = new RemoteSwitchRequest();
        remoteSwitchRequest.setSequenceId(sequenceId);
        remoteSwitchRequest.setSwitchType(switchType);
        remoteSwitchRequest.setPlateNum(plateNum);
        Long sendTime = DateTools.unixTimestamp();
        remoteSwitchRequest.setTime(sendTime);
        Message<RemoteSwitchRequest> message = new Message<>(parkId, P2cDownCmdEnum.远程开关闸.getCmdType(), remoteSwitchRequest);
        return downHandle.send(parkCode, serialNumber, message);
    }

    @Override
    public ObjectResponse<RemoteSwitchResponse> secondOpen(RemoteSwitchRequest remoteSwitchRequest, Long parkId, String parkCode, String serialNumber) {
        // Sends the request as given, keeping its sequence id and time, then applies the same
        // cached-reply lookup and version 1 time conversion as execute; no reply gives 3002.
        Message<RemoteSwitchRequest> message = new Message<>(parkId, P2cDownCmdEnum.远程开关闸.getCmdType(), remoteSwitchRequest);
        String messageId = downHandle.send(parkCode, serialNumber, message);
        RemoteSwitchResponse remoteSwitchResponse = cacheHandle.getRemoteSwitch(messageId);
        if (remoteSwitchResponse != null) {
            //时间戳转换
            Long executeTime = remoteSwitchResponse.getExecuteTime();
            //p2c版本号判断
            TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
            if (tokenInfo != null && tokenInfo.getVersion().equals(P2cVersionEnum.版本1.getVersion())) {
                remoteSwitchResponse.setExecuteTime(DateTools.getUnixTime(executeTime));
            }
            return ObjectResponse.success(remoteSwitchResponse);
        }
        return ObjectResponse.failed("3002");
    }

    /**
     * 远程开关闸
     *
     * @param p2cBaseResponse p2c基本响应
     * @param parkId          车场ID
     * @param parkCode        车场编号
     * @param deviceNo        设备序列号
     */
    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String deviceNo) {
        // Hands a device reply to P2cDownHandle tagged with the remote switch command type.
        downHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.远程开关闸.getCmdType());
    }

    /**
     * 异步返回
     * @param messageId         发送消息ID
     * @param response          端云响应信息
     * @param sendInfoRecord    转发消息记录对象
     */
    @Override
    public void notify(String messageId, ObjectResponse<String> response, SendInfoRecord<RemoteSwitchRequest> sendInfoRecord) {
        RemoteSwitchResponse remoteSwitchResponse = null;
        // Code 405 is treated as an opened barrier, with a reply built from result 1, the current
        // time and no image. Otherwise the reply is parsed from the data JSON, and blank data
        // leaves it null.
        if ("405".equals(response.getCode())) {
            remoteSwitchResponse = new RemoteSwitchResponse();
            remoteSwitchResponse.setResult(1);
            remoteSwitchResponse.setExecuteTime(DateTools.unixTimestamp());
            remoteSwitchResponse.setImage(null);
        } else if (StringUtils.isNotBlank(response.getData())) {
            remoteSwitchResponse = JsonUtils.parseObject(response.getData(), RemoteSwitchResponse.class);
        }
        // The record's target is the device serial number, and its params hold the request that
        // was sent.
        String serialNumber = sendInfoRecord.getTarget();
        TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
        RemoteSwitchRequest request = (RemoteSwitchRequest) sendInfoRecord.getParams();
        // With no usable reply it alarms only when the cached device has an in/out type, and it
        // always calls back with 3002.
        if (remoteSwitchResponse == null) {
            log.warn("[监控埋点] alarmType:[{}],keyword1:[{}],keyword2:[{}]", LogWarnTypeEnum.开闸失败.name() + "-端云", "parkCode: " + sendInfoRecord.getParkCode() + ", serialNumber: " + serialNumber +  ", plateNum: " + request.getPlateNum(), remoteSwitchResponse);
            if (tokenInfo != null && tokenInfo.getInandoutType() != null) {
                // 通道故障告警，云平台端告警
                alarmService.switchFailHandler(sendInfoRecord.getParkCode(), sendInfoRecord.getParkId(), tokenInfo.getInandoutCode());
            }
            asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(),sendInfoRecord.getEnv(),ObjectResponse.failed("3002"));
            return;
        }
        //时间戳转换
        Long executeTime = remoteSwitchResponse.getExecuteTime();
        //p2c版本号判断
        if (tokenInfo != null && tokenInfo.getVersion().equals(P2cVersionEnum.版本1.getVersion())) {
            remoteSwitchResponse.setExecuteTime(DateTools.getUnixTime(executeTime));
        }
        // Result 3 alarms as the synchronous path does, but calls back only when a topic was
        // recorded and skips the extra info handling.
        if (Integer.valueOf(3).equals(remoteSwitchResponse.getResult())) {
            log.warn("alarmType:[{}],keyword1:[{}],keyword2:[{}]", LogWarnTypeEnum.开闸失败.name() + "-相机超时未处理", "parkCode: " + sendInfoRecord.getParkCode() + ", serialNumber: " + serialNumber + ", plateNum: " + request.getPlateNum(), remoteSwitchResponse);
            if (tokenInfo != null && tokenInfo.getInandoutType() != null) {
                // 通道故障告警，云平台端告警
                alarmService.switchFailHandler(sendInfoRecord.getParkCode(), sendInfoRecord.getParkId(), tokenInfo.getInandoutCode());
            }
            if(sendInfoRecord.getTopic() != null){
                asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(),sendInfoRecord.getEnv(),ObjectResponse.failed("3002","相机时钟有偏差"));
            }
            return;
        }
        // Without extra info a successful reply ends here with no callback.
        if(sendInfoRecord.getExtraInfo() == null){
            return;
        }
        //推送开闸结果
        RemoteSwitchRequest.ExtraInfo extraInfo = JsonUtils.parseObject(sendInfoRecord.getExtraInfo(), RemoteSwitchRequest.ExtraInfo.class);
        // The biz value selects the follow-up; a value other than OPEN or CLOSE gets no further
        // action and no callback.
        if(RemoteSwitchRequest.ExtraInfoEnum.OPEN.val.equals(extraInfo.getBiz())){
            //开闸
            OpenBrakeRequest openBrakeRequest = JsonUtils.parseObject(JsonUtils.toString(extraInfo.getRequestVO()), OpenBrakeRequest.class);
            // Record type 1 is pushed as an enter event over websocket; any other value is pushed
            // as an exit event, both stamped with the current time in seconds.
            if(openBrakeRequest.getRecordType() == 1){
                CarEnterRequest enterRequest = new CarEnterRequest();
                enterRequest.setEnterTime(System.currentTimeMillis()/1000L);
                enterRequest.setType(3);
                enterRequest.setCarType(1);
                enterRequest.setInandoutCode(openBrakeRequest.getAisleCode());
                enterRequest.setParkCode(openBrakeRequest.getParkCode());
                enterRequest.setPlateNum(openBrakeRequest.getPlateNum());
                enterRequest.setProperty(2);
                enterRequest.setOpenFlag(1);
                enterRequest.setOrderNum(openBrakeRequest.getOrderNum());
                carOrderEnterService.sendWebsocketMessage(enterRequest, 1);
            }else{
                CarExitRequest exitRequest = new CarExitRequest();
                exitRequest.setType(3);
                exitRequest.setCarType(1);
                // 离场
                exitRequest.setExitTime(System.currentTimeMillis() / 1000L);
                exitRequest.setInandoutCode(openBrakeRequest.getAisleCode());
                exitRequest.setParkCode(openBrakeRequest.getParkCode());
                exitRequest.setPlateNum(openBrakeRequest.getPlateNum());
                exitRequest.setOrderNum(openBrakeRequest.getOrderNum());
                exitRequest.setOpenFlag(1);
                carOrderExitService.sendWebsocketMessage(exitRequest, "5", FlowCondition.YES, FlowCondition.NO);
            }

            // Marks the alarm for this park and channel as handled through channelAlarmDao.update.
            ChannelAlarm channelAlarm = new ChannelAlarm();
            channelAlarm.setParkId(sendInfoRecord.getParkId());
            channelAlarm.setChannelCode(openBrakeRequest.getAisleCode());
            channelAlarm.setStatus(ChannelAlarm.Status.已处理.getStatus());
            channelAlarmDao.update(channelAlarm);

            // delRemoteSwitchResponse, inherited from RemoteOperaCommon, decides whether the
            // callback reports success or 3002.
            if(delRemoteSwitchResponse(openBrakeRequest, sendInfoRecord.getParkCode(), remoteSwitchResponse, sendInfoRecord.getParkId())){
                asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(),ObjectResponse.success());
            }else{
                asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(),ObjectResponse.failed("3002"));
            }
        }else if(RemoteSwitchRequest.ExtraInfoEnum.CLOSE.val.equals(extraInfo.getBiz())){
            //关闸，添加开闸记录
            CloseBrakeRequest closeBrakeRequest = JsonUtils.parseObject(JsonUtils.toString(extraInfo.getRequestVO()), CloseBrakeRequest.class);
            // Closing saves an opening record copied from the close request and always calls back
            // with success.
            OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
            BeanUtils.copyProperties(closeBrakeRequest, openingDtoRequest);
            // The reply image is appended after the request's image path with a comma, so path
            // a.jpg and image b.jpg give a.jpg,b.jpg; without a path only the reply image is used.
            openingDtoRequest.setImgUrl(closeBrakeRequest.getImagePath() == null ? remoteSwitchResponse.getImage() : closeBrakeRequest.getImagePath() + "," + remoteSwitchResponse.getImage());
            // This is the executeTime read at the top of the method, so for version 1 devices the
            // record gets the unconverted value.
            openingDtoRequest.setExecuteTime(executeTime);
            openingDtoRequest.setSourcegate(4);
            parkService.saveOpeningRecord(openingDtoRequest);
            asyncNotifyClient.callBack(messageId, sendInfoRecord.getTopic(), sendInfoRecord.getEnv(),ObjectResponse.success());
        }
    }

    @Override
    protected void addOpeningRecord(Object openBrakeRequest, String image, Long executeTime, String imagePath, Long parkId) {
        OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
        BeanUtils.copyProperties(openBrakeRequest, openingDtoRequest);
        openingDtoRequest.setImgUrl(imagePath == null ? image : imagePath + "," + image);
        openingDtoRequest.setExecuteTime(executeTime);
        parkService.saveOpeningRecord(openingDtoRequest);
    }
}
