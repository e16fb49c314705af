/*
 * Builds and sends the show and say text of a lane. showSayExec loads the channel to learn its
 * screen source. It adds enexType and channelCode to the parameters, builds both texts through
 * CommonShowHandle and CommonSayHandle, and passes them to fixShowSayExec. fixShowSayExec chooses
 * a route from the park's data-collection setting and the channel's screen source. It then either
 * returns the device's answer or returns as soon as the message is sent.
 */
package com.ellerix.park.service.handle.showsay;

import com.alibaba.fastjson2.JSON;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.device.domain.request.AdvertRequest;
import com.ellerix.park.service.down.ExHintService;
import com.ellerix.park.service.down.full.impl.FullCloudSerialDataServiceImpl;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.LcdHintServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 车道屏显语音下发：大华车场经Redis消息通道dahuastrobeshow，纯云车场经控制卡，端云车场按通道屏类型经LCD或LED提示；wait为true时等待设备答复
 */
@Component
public class DownShowSayHandleImpl implements DownShowSayHandle {

    private static final Logger log = LoggerFactory.getLogger(DownShowSayHandleImpl.class);

    @Autowired
    private ParkService parkService;
    @Autowired
    private CommonShowHandle commonShowHandle;
    @Autowired
    private CommonSayHandle commonSayHandle;
    /**
     * The hint services are injected as lazy-resolution proxies, so their beans are looked up on
     * first call rather than when this bean is built.
     */
    @Lazy
    @Autowired
    private HintServiceImpl hintService;
    @Lazy
    @Autowired
    private LcdHintServiceImpl lcdHintService;
    @Lazy
    @Autowired
    private FullCloudSerialDataServiceImpl fullCloudSerialDataService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Override
    public ObjectResponse<?> showSayExec(Long parkId, String parkCode, Long channelId, String plateNum, Integer type,
                                         FlowCondition.ResultCode resultCode, Map<String, Object> para, String serialNumber,
                                         int enexType, String channelCode, boolean wait) {
        // Only the screen source is taken from the channel; a missing channel leaves it null,
        // which both text builders treat as LED.
        ParkInoutdevice channel = parkService.getInoutDeviceById(channelId).getData();
        Integer ledLcdSource = channel == null ? null : channel.getLedLcdSource();
        // A caller's map is changed in place: it gains enexType and channelCode here and may gain
        // cached freeSpace and remainDays during variable replacement.
        Map<String, Object> showPara = para == null ? new HashMap<>() : para;
        showPara.put("enexType", enexType);
        showPara.put("channelCode", channelCode);
        String show;
        String say;
        // Only 1 means entry; any other enexType is handled as exit.
        if (enexType == 1) {
            show = commonShowHandle.enter(parkId, channelId, plateNum, type, resultCode, showPara, ledLcdSource);
            say = commonSayHandle.enter(parkId, channelId, plateNum, type, resultCode, showPara, ledLcdSource);
        } else {
            show = commonShowHandle.exit(parkId, channelId, plateNum, type, resultCode, showPara, ledLcdSource);
            say = commonSayHandle.exit(parkId, channelId, plateNum, type, resultCode, showPara, ledLcdSource);
        }
        // No extended show text is passed on this path.
        return fixShowSayExec(parkId, parkCode, channelId, plateNum, show, say, null, serialNumber, wait);
    }

    @Override
    public ObjectResponse<?> fixShowSayExec(Long parkId, String parkCode, Number channelId, String plateNum, String show,
                                            String say, String extendShow, String serialNumber, boolean wait) {
        // When the config call fails or has no data, dataCollection stays null, which matches
        // neither Dahua nor full cloud, so the edge-cloud route is taken.
        ObjectResponse<ParkConfig> configResp = parkService.getParkConfig(parkId);
        Integer dataCollection = ObjectResponse.isSuccess(configResp) && configResp.getData() != null
                ? configResp.getData().getDataCollection() : null;
        // The Dahua route returns success right after publishing, without looking at the channel
        // or honouring wait; the serial number is sent as the device id.
        if (DataCollectionEnum.大华.getType().equals(dataCollection)) {
            AdvertRequest request = new AdvertRequest();
            request.setDeviceId(serialNumber);
            request.setShowContent(show);
            request.setBroadcastContent(say);
            redisTemplate.convertAndSend("dahuastrobeshow", JSON.toJSONString(request));
            return ObjectResponse.success();
        }
        boolean fullCloud = DataCollectionEnum.纯云.getType().equals(dataCollection);
        // channelId is a Number, so longValue accepts any numeric type; a null id skips the lookup
        // and leads to the LED/control-card route.
        ParkInoutdevice channel = channelId == null ? null : parkService.getInoutDeviceById(channelId.longValue()).getData();
        // The LCD route is taken only by parks that are not full cloud; a full-cloud park uses the
        // control-card request even when its channel has an LCD. The LCD request carries no
        // extendShow.
        if (!fullCloud && channel != null && NumberUtils.toPrimitive(channel.getLedLcdSource()) == 2) {
            LcdHintRequest lcdHintRequest = new LcdHintRequest();
            lcdHintRequest.setPlateNum(plateNum);
            lcdHintRequest.setShow(show);
            lcdHintRequest.setSay(say);
            // With wait, execute returns the device's answer; otherwise showAndSay returns only a
            // message id.
            if (wait) {
                return lcdHintService.execute(parkId, parkCode, serialNumber, lcdHintRequest);
            }
            return sent(lcdHintService.showAndSay(parkId, parkCode, serialNumber, lcdHintRequest));
        }
        HintRequest hintRequest = new HintRequest();
        hintRequest.setPlateNum(plateNum);
        hintRequest.setShow(show);
        hintRequest.setSay(say);
        hintRequest.setExtendShow(extendShow);
        // Both services are used through ExHintService, so one HintRequest serves full-cloud and
        // edge-cloud parks alike.
        ExHintService exHintService = fullCloud ? fullCloudSerialDataService : hintService;
        log.info("[屏显语音下发] parkCode[{}], sn[{}], show[{}], say[{}], 纯云[{}]", parkCode, serialNumber, show, say, fullCloud);
        if (wait) {
            return exHintService.execute(parkId, parkCode, serialNumber, hintRequest);
        }
        return sent(exHintService.showAndSay(parkId, parkCode, serialNumber, hintRequest));
    }

    private ObjectResponse<Void> sent(String messageId) {
        // A null message id becomes a failure with code "3003"; any id counts as success without
        // waiting for the device.
        return messageId == null ? ObjectResponse.failed("3003") : ObjectResponse.success();
    }
}
