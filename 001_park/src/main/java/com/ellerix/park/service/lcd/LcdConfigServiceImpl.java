/*
 * Builds a lane channel's LCD display and voice configuration request, sends it to camera devices,
 * and routes their replies. Every send path calls buildRequest, which reads the channel's show and
 * sound settings from LcdService, and then passes the result to one sender. A camera that has just
 * registered goes through p2cDownHandle, a channel looked up by id goes through sendMsgService,
 * and batch tasks and their repeats go through batchDownConfigHandle. All paths tag the message
 * with the LCD自定义语音屏显配置 command type. dealResponse hands each reply to both handlers under that
 * same type.
 */
package com.ellerix.park.service.lcd;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.LcdConfigRequest;
import com.ellerix.cloudcenter.domain.response.LcdDto;
import com.ellerix.cloudcenter.domain.response.LedSoundDto;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.db.mybatis.base.service.impl.BaseServiceImpl;
import com.ellerix.park.dao.lcd.LcdConfigDao;
import com.ellerix.park.domain.entity.lcd.LcdConfig;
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
 * <p>
 * 车道LCD设置 服务实现类
 * </p>
 *
 */
@Service("p2cLcdConfigServiceImpl")
public class LcdConfigServiceImpl extends BaseServiceImpl<LcdConfigDao, LcdConfig> implements ResponseService<String>,
        DownService<LcdConfigRequest, Void> {

    /**
     * Besides the generic CRUD, this is the camera (端云) sender of a lane's LCD config; cached
     * per-channel config lookups live in LcdServiceImpl.
     */
    private static final Logger log = LoggerFactory.getLogger(LcdConfigServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ParkService parkService;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private BatchDownConfigHandle<LcdConfigRequest> batchDownConfigHandle;
    @Resource
    private LcdService lcdService;

    /**
     * 相机注册后下发所在通道的LCD配置
     */
    public boolean send(String parkCode, ParkInoutdevice channel, String deviceNo) {
        // The message carries the channel's park id rather than the parkCode argument, together
        // with the command type and a freshly built request.
        Message<LcdConfigRequest> message = new Message<>(channel.getParkId(),
                P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType(), buildRequest(channel.getId()));
        String messageId = p2cDownHandle.send(parkCode, deviceNo, message);
        log.info("<端云-LCD配置下发> parkCode[{}]，sn[{}]，messageId[{}]", parkCode, deviceNo, messageId);
        // Success means only that p2cDownHandle returned a message id; no device reply is awaited
        // here.
        return messageId != null;
    }

    /**
     * serviceId为通道ID
     */
    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        ObjectResponse<ParkInoutdevice> channelResponse = parkService.getInoutDeviceById(sendRequest.getServiceId());
        // The lookup result is checked, with the 通道不存在 message, before its data is read on the
        // next line.
        ObjectResponse.notError(channelResponse, "通道不存在");
        ParkInoutdevice channel = channelResponse.getData();
        // The channel's inandoutCode selects the target and its id drives the config lookup, so
        // both come from the same channel record.
        return sendMsgService.send2Channel(sendRequest, parkCode, channel.getInandoutCode(), buildRequest(channel.getId()));
    }

    /**
     * Builds a BatchSendVO holding one subtask, copying park code, park id and task id from vo, so
     * batchDown sees only this subtask and the request built for its channel. It reports success
     * without inspecting any outcome.
     */
    public ObjectResponse<Void> batchSend(BatchSendVO vo, BatchSendVO.SubTaskInfo subTaskInfo) {
        BatchSendVO one = new BatchSendVO();
        one.setParkCode(vo.getParkCode());
        one.setParkId(vo.getParkId());
        one.setTaskId(vo.getTaskId());
        // The singleton is wrapped in an ArrayList, so the subtask list is mutable rather than the
        // fixed-size list from Collections.
        one.setSubTaskInfos(new ArrayList<>(Collections.singletonList(subTaskInfo)));
        batchDownConfigHandle.batchDown(one, buildRequest(subTaskInfo.getChannelId()), P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        // Each repeat rebuilds the request from the channel's current settings.
        batchDownConfigHandle.repeatBatch(vo, buildRequest(vo.getChannelId()), P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // The same reply goes first to the batch handler, keyed by park id, and then to
        // p2cDownHandle with the command type.
        batchDownConfigHandle.dealBatchResponse(p2cBaseResponse, parkId);
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.LCD自定义语音屏显配置.getCmdType());
    }

    private LcdConfigRequest buildRequest(Long channelId) {
        ObjectResponse<List<LcdDto>> showResponse = lcdService.getLcdShowByChannel(channelId);
        ObjectResponse<List<LedSoundDto>> soundResponse = lcdService.getSoundConfigByChannel(channelId);
        // A failed show or sound lookup becomes an empty list, so the request is still built, with
        // no entries of that kind.
        List<LcdDto> shows = ObjectResponse.isSuccess(showResponse) ? showResponse.getData() : Collections.emptyList();
        List<LedSoundDto> sounds = ObjectResponse.isSuccess(soundResponse) ? soundResponse.getData() : Collections.emptyList();
        LcdConfigRequest request = new LcdConfigRequest();
        // Null entries are dropped. Each display entry copies type and content and takes its color
        // from the DTO's ledColor field.
        request.setLcdShow(shows.stream().filter(Objects::nonNull).map(show -> {
            LcdConfigRequest.LcdShow lcdShow = new LcdConfigRequest.LcdShow();
            lcdShow.setDisplayType(show.getDisplayType());
            lcdShow.setContent(show.getContent());
            lcdShow.setColor(show.getLedColor());
            return lcdShow;
        }).collect(Collectors.toList()));
        // Voice entries carry only sound type and content.
        request.setLcdSound(sounds.stream().filter(Objects::nonNull).map(sound -> {
            LcdConfigRequest.LcdSound lcdSound = new LcdConfigRequest.LcdSound();
            lcdSound.setSoundType(sound.getSoundType());
            lcdSound.setContent(sound.getContent());
            return lcdSound;
        }).collect(Collectors.toList()));
        return request;
    }
}
