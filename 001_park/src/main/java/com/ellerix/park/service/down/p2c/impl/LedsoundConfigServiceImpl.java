/*
 * Builds a channel's custom LED display and voice settings and delivers them three ways: to one
 * camera after it registers, to a channel through the shared send service, or as a batch task
 * through the config batch handle. Every path builds its payload with buildRequest from a channel
 * id, so the content is read from the LED service at send time. Replies go first to the batch
 * handle, then to the down handle under the custom voice-display config command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.request.p2c.LedsoundConfigRequest;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.AbstractConfigDownService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.BatchDownConfigHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义语音屏显配置下发：通道的LED屏显和语音设置
 */
@Service("p2cLedsoundConfigServiceImpl")
public class LedsoundConfigServiceImpl extends AbstractConfigDownService implements ResponseService<String>,
        DownService<LedsoundConfigRequest, Void> {

    private static final Logger log = LoggerFactory.getLogger(LedsoundConfigServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private BatchDownConfigHandle<LedsoundConfigRequest> batchDownConfigHandle;
    @Resource
    private LedService ledService;

    /**
     * 相机注册后下发所在通道的配置；4.0以下版本的相机不支持
     */
    public boolean send(String parkCode, ParkInoutdevice channel, String deviceNo, String version) {
        // Version gate: a known version ranked below version 4 is skipped and returns false. A
        // null version is not checked, so the send goes ahead.
        if (version != null && P2cVersionEnum.getIndex(version) < P2cVersionEnum.版本4.getIndex()) {
            log.info("<端云-语音屏显配置下发> 相机版本过低，sn[{}]，version[{}]", deviceNo, version);
            return false;
        }
        Message<LedsoundConfigRequest> message = new Message<>(channel.getParkId(),
                P2cDownCmdEnum.自定义语音屏显配置.getCmdType(), buildRequest(channel.getId()));
        // Returns true when a message id was produced; no reply is awaited.
        return p2cDownHandle.send(parkCode, deviceNo, message) != null;
    }

    /**
     * serviceId为通道ID
     */
    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        // The request's serviceId is looked up as a channel id, and notError is applied to the
        // result before the channel is read.
        ObjectResponse<ParkInoutdevice> channelResponse = parkService.getInoutDeviceById(sendRequest.getServiceId());
        ObjectResponse.notError(channelResponse, "通道不存在");
        ParkInoutdevice channel = channelResponse.getData();
        // Sends to the channel's inandout code through the shared send service, whose response is
        // returned as is.
        return sendMsgService.send2Channel(sendRequest, parkCode, channel.getInandoutCode(), buildRequest(channel.getId()));
    }

    public ObjectResponse<Void> batchSend(BatchSendVO vo, BatchSendVO.SubTaskInfo subTaskInfo) {
        // Wraps the single subtask in a new batch VO that carries the parent's park and task ids.
        // The batch handle therefore sees a one-channel task and gets one payload built for that
        // channel.
        BatchSendVO one = new BatchSendVO();
        one.setParkCode(vo.getParkCode());
        one.setParkId(vo.getParkId());
        one.setTaskId(vo.getTaskId());
        one.setSubTaskInfos(new ArrayList<>(Collections.singletonList(subTaskInfo)));
        batchDownConfigHandle.batchDown(one, buildRequest(subTaskInfo.getChannelId()), P2cDownCmdEnum.自定义语音屏显配置.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        // Repeats the batch for the channel named in the repeat VO, with the payload rebuilt from
        // current settings.
        batchDownConfigHandle.repeatBatch(vo, buildRequest(vo.getChannelId()), P2cDownCmdEnum.自定义语音屏显配置.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // Each reply goes to the batch handle first and then to the down handle, in that fixed
        // order.
        batchDownConfigHandle.dealBatchResponse(p2cBaseResponse, parkId);
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.自定义语音屏显配置.getCmdType());
    }

    /**
     * If either lookup fails, that half becomes an empty list rather than an error, and null
     * entries are dropped. For example, two show entries and a failed sound lookup give a
     * ledConfig of size 2 and an empty soundConfig.
     */
    private LedsoundConfigRequest buildRequest(Long channelId) {
        ObjectResponse<List<LedShowDto>> showResponse = ledService.getLedShowDtoByChannel(channelId);
        ObjectResponse<List<LedSoundDto>> soundResponse = ledService.getLedSoundDtoByChannel(channelId);
        LedsoundConfigRequest request = new LedsoundConfigRequest();
        List<LedShowDto> shows = ObjectResponse.isSuccess(showResponse) ? showResponse.getData() : Collections.emptyList();
        List<LedSoundDto> sounds = ObjectResponse.isSuccess(soundResponse) ? soundResponse.getData() : Collections.emptyList();
        request.setLedConfig(shows.stream().filter(Objects::nonNull).map(show -> {
            LedsoundConfigRequest.LedConfig ledConfig = new LedsoundConfigRequest.LedConfig();
            // The show entry's displayType becomes showScene, and below, the sound entry's
            // soundType becomes soundScene.
            ledConfig.setShowScene(show.getDisplayType());
            ledConfig.setContent(show.getContent());
            return ledConfig;
        }).collect(Collectors.toList()));
        request.setSoundConfig(sounds.stream().filter(Objects::nonNull).map(sound -> {
            LedsoundConfigRequest.SoundConfig soundConfig = new LedsoundConfigRequest.SoundConfig();
            soundConfig.setSoundScene(sound.getSoundType());
            soundConfig.setContent(sound.getContent());
            return soundConfig;
        }).collect(Collectors.toList()));
        return request;
    }
}
