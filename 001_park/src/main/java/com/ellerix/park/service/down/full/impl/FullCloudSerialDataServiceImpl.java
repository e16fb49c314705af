/*
 * Pushes screen-display and voice data to parking lane controllers and tracks whether each lane
 * shows its busy or idle content. send turns a lane's LED volume and quiet-hours settings into
 * control-card packets and hands them to sendMsgService. showAndSay builds the busy screen plus
 * speech through the lane's card builder and sends it via downHandle, either in one message or
 * packet by packet while polling Redis for the serial-port acknowledgement. It then marks the lane
 * busy and schedules a delayed MQ push that leads back to busyChangeFree, which builds the idle
 * screen. The lane's state lives in the Redis hash "full:show:status" (1 busy, 0 idle), which
 * several of these methods write.
 */
package com.ellerix.park.service.down.full.impl;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.dao.device.ParkDeviceDao;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.lcd.LcdService;
import com.ellerix.cloudcenter.api.lcd.LedService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.full.WhiteListOperatorRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.response.LcdDto;
import com.ellerix.cloudcenter.domain.response.LedShowDto;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.RedisKeyConstants;
import com.ellerix.common.domain.P2cBaseMsg;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.park.domain.entity.DownSerialData;
import com.ellerix.park.domain.entity.lcd.LcdConfig;
import com.ellerix.park.domain.entity.lcd.LcdShow;
import com.ellerix.park.domain.entity.led.LedConfig;
import com.ellerix.park.domain.entity.led.LedShow;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.vo.full.DownSerialDataVO;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.ExHintService;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.TagProcessor;
import com.ellerix.park.service.down.full.FullCloudSendMsgServiceImpl;
import com.ellerix.park.service.down.full.controlcard.ControlCardTypeServiceFactory;
import com.ellerix.park.service.down.full.controlcard.IControlCardTypeBuilder;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.FullCloudDownHandle;
import com.ellerix.park.service.handle.showsay.LedShowHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.service.third.MqPushService;
import com.ellerix.third.utils.RedisUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @desc: 通道屏显 通道语音下发
 */
@Service
@RefreshScope
public class FullCloudSerialDataServiceImpl implements ExHintService, ResponseService<String>, DownService<WhiteListOperatorRequest, Long> {

    private static final Logger log = LoggerFactory.getLogger(FullCloudSerialDataServiceImpl.class);

    @Autowired
    private FullCloudDownHandle downHandle;

    @Autowired
    private CacheHandle cacheHandle;

    @Autowired
    private MqPushService mqPushService;

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private LedService ledService;

    @Autowired
    private LcdService lcdService;

    @Autowired
    private LedShowHandle ledShowHandle;

    @Autowired
    private ParkService parkService;

    @Autowired
    private ParkDeviceDao parkDeviceDao;

    @Autowired
    private FullCloudSendMsgServiceImpl sendMsgService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    /**
     * Upper bound in milliseconds on each per-packet acknowledgement wait in showAndSay; at the
     * default of 1000 and INTERVAL 50 that is about 20 Redis reads per packet.
     */
    @Value("${fullcloud.dtong.lcd.maxWaitTime:1000}")
    private long maxWaitTime;

    /**
     * 每次读取间隔时间，单位毫秒
     */
    private final static int INTERVAL = 50;

    /**
     *  通道LED控制卡下发
     *  车场编码
     *  通道编码
     *  LED音量
     *  免扰时设置使用LED音量
     *  免扰开始时间 HH:mm:ss
     *  免扰结束时间 HH:mm:ss
     */
    @Override
    public ObjectResponse<Long> send(SendRequest sendRequest, String parkCode) {
        // Checks run in order: park, then LED config for the lane, then the lane itself, and the
        // first failure returns code 410. Only after all three pass is the lane marked idle (0) in
        // "full:show:status" and its date-display registration refreshed.
        log.info("收到通道信息变更：{}", sendRequest);
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        if (!ObjectResponse.isSuccess(byParkCode)){
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3","车场信息不存在"));
        }
        // 通道id
        Long channelId = sendRequest.getServiceId();
        ObjectResponse<LedConfig> objectResponse = ledService.getLedConfigByChannel(channelId);
        if (!ObjectResponse.isSuccess(objectResponse)){
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3","屏显语音配置信息不存在"));
        }
        ObjectResponse<ParkInoutdevice> channelResp = parkService.getInoutDeviceById(channelId);
        if (!ObjectResponse.isSuccess(channelResp)){
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("3","通道信息不存在"));
        }
        redisUtils.hPut("full:show:status", String.valueOf(channelId), 0);

        // 保存通道时间屏显信息
        this.saveChannelDateConfig(channelResp.getData(), parkCode);

        LedConfig ledConfig = objectResponse.getData();

        // Only a switch value of 1 turns quiet hours on for the builder, so a null or any other
        // value sends the plain volume settings.
        Integer quietHoursSwitch = ledConfig.getQuietHoursSwitch();
        DownSerialData serialData = new DownSerialData();
        List<DownSerialDataVO> dataVOList = new ArrayList<>();
        // 控制卡下发
        IControlCardTypeBuilder controlCardBuilder =
                ControlCardTypeServiceFactory.getControlCardTypeBuilder(channelResp.getData().getLedcardType());
        List<byte[]> volumeBytes = controlCardBuilder.initControlCard(
                ledConfig.getVolumeValue(),
                NumberUtils.toPrimitive(quietHoursSwitch) == 1 ,
                ledConfig.getQuietVolumeValue(),
                ledConfig.getQuietStartTime(),
                ledConfig.getQuietEndTime(),
                channelResp.getData().getTtsType()
        );
        // Every packet from the builder becomes one Base64 entry, and all of them go out together
        // in a single send2Channel call.
        volumeBytes.forEach(bytes->dataVOList.add(createDownSerialDataVO(bytes)));
        serialData.setSerialData(dataVOList);
        return sendMsgService.send2Channel(sendRequest, parkCode, channelResp.getData().getInandoutCode(), serialData);
    }

    /**
     *  通道LED控制卡下发返回
     */
    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // The response is always recorded against the quiet-mode command type, whatever command it
        // answers. The MQ record stored under "MQ_RECORD_" plus the message id is then used to
        // tell whether the answered message really was a quiet-mode download.
        downHandle.dealResponse(p2cBaseResponse, parkId, FullCloudDownCmdEnum.语音勿扰模式下发.getCmdType());
        SendInfoRecord<Object> sendinfoRecord = (SendInfoRecord<Object>) redisUtils.get(
                "MQ_RECORD_" + p2cBaseResponse.getMessageId(),SendInfoRecord.class);
        // After a quiet-mode change the lane is switched back to its idle screen, and the 500 ms
        // pause keeps that idle download from following the quiet-mode packet straight away.
        if (sendinfoRecord!=null && FullCloudDownCmdEnum.语音勿扰模式下发.getCmdType().equals(sendinfoRecord.getServiceType())){
            // 改免扰模式后延迟通道空闲信息下发
            ThreadUtil.sleep(500);
            this.busyChangeFree(parkId,sn);
        }
    }

    /**
     * Builds the packet list for one screen update: display packets from the card builder, then at
     * most one speech packet. busyStatus selects busy (true) or idle (false) content in the
     * builder and the value written to the status hash. For card type 30 it also rewrites
     * hintRequest's say text in place, so the caller's object is changed.
     */
    private DownSerialData assembleDownSerialData(HintRequest hintRequest, TokenDeviceVo tokenInfo, LedShowDto ledShowDto, boolean busyStatus) {
        log.info("准备组装屏显语音内容|车场:{}|通道:{}|hintRequest:{}",
            tokenInfo.getParkCode(), tokenInfo.getInandoutCode(), hintRequest);

        List<DownSerialDataVO> dataVOList = new ArrayList<>();

        DownSerialData serialData = new DownSerialData();

        // 控制卡下发
        IControlCardTypeBuilder controlCardTypeBuilder = getControlCardBuilder(tokenInfo.getParkId(), tokenInfo.getInandoutCode());

        // 获取控制卡类型
        ParkInoutdevice parkInoutdevice = parkService.getChannelByCodeAndParkId(tokenInfo.getParkId(), tokenInfo.getInandoutCode());
        // A missing lane record gives a null card type, which falls through to the LED branches
        // below.
        Integer ledcardType = parkInoutdevice != null ? parkInoutdevice.getLedcardType() : null;

        // 百胜语音类型 获取Redis广播用的SN
        ParkDevice baishengDevice = null;
        // For card type 30 the newest device of type 10 on this lane (ordered by creation time,
        // limited to one) supplies the SN that the Redis broadcast below is addressed to. If no
        // such device exists, the packets still go into the serial list but nothing is broadcast.
        if (ledcardType != null && ledcardType == 30) {
            baishengDevice = parkDeviceDao.selectLimitOne(Wrappers.lambdaQuery(ParkDevice.class)
                    .eq(ParkDevice::getParkId, tokenInfo.getParkId())
                    .eq(ParkDevice::getChannelId, parkInoutdevice.getId())
                    .eq(ParkDevice::getType, 10)
                    .orderByDesc(ParkDevice::getCreateTime)
                    .last("LIMIT 1"));
        }

        // LED 屏配置 或者LCD屏配置
        int restoreDefaultTime ;
        if (ledcardType != null && ledcardType == 30) {
            LcdConfig lcdConfig = lcdService.getLcdConfigByChannel(tokenInfo.getId()).getData();
            // The restore time falls back to 90 when the config or its field is null; the same
            // fallback is used in the LED branch.
            restoreDefaultTime = Optional.ofNullable(lcdConfig)
                    .map(LcdConfig::getRestoreDefaultTime)
                    .orElse(90);

            // 百胜语音类型 处理 say 参数中的TAG标签
            if (StringUtils.isNotBlank(hintRequest.getSay())) {
                String originalSay = hintRequest.getSay();
                // The tag conversion runs before buildSayByte further down, so the speech packet
                // is built from the converted text.
                String cleanSay = TagProcessor.processTagsToText(originalSay);
                hintRequest.setSay(cleanSay);
                log.info("百胜语音标签转换|原内容:{}|转换后:{}", originalSay, cleanSay);
            }
        } else {
            LedConfig ledConfig = ledService.getLedConfigByChannel(tokenInfo.getId()).getData();
            restoreDefaultTime = Optional.ofNullable(ledConfig)
                    .map(LedConfig::getLedRestoreDefaultTime)
                    .orElse(90);
        }

        // 组装屏显内容（传递忙时显示标志）
        List<byte[]> showDatas = controlCardTypeBuilder.buildShowBytes(
            ledShowDto.getLedColor(), restoreDefaultTime, hintRequest, busyStatus);

        log.info("组装屏显内容|ledcardType:{}|showDatas大小:{}", ledcardType, showDatas.size());

        // Each display packet is added to the serial list for every card type. For type 30 it is
        // also decoded as UTF-8 text, broadcast, and the status hash is set to 1 or 0 from
        // busyStatus.
        for (byte[] showData : showDatas) {
            // 百胜类型: 通过Redis广播下发屏显
            if (baishengDevice != null) {
                String jsonStr = new String(showData, StandardCharsets.UTF_8);
                log.info("百胜屏显Redis广播下发|车场:{}|通道:{}|SN:{}|内容:{}",
                        tokenInfo.getParkCode(), tokenInfo.getInandoutCode(), baishengDevice.getSerialNumber(), jsonStr);
                publishToBaiShengLcd(baishengDevice.getSerialNumber(), jsonStr);

                redisUtils.hPut("full:show:status", String.valueOf(tokenInfo.getId()), busyStatus ? 1 : 0);
            }

            // 所有类型都加入串口下发数据
            dataVOList.add(createDownSerialDataVO(showData));
        }

        // 组装语音内容 say非空
        if (StringUtils.isNotBlank(hintRequest.getSay())) {
            byte[] sayBytes = controlCardTypeBuilder.buildSayByte(hintRequest.getSay());
            log.info("组装语音内容|say:{}|bytes长度:{}", hintRequest.getSay(), sayBytes.length);
            dataVOList.add(createDownSerialDataVO(sayBytes));
        }

        serialData.setSerialData(dataVOList);
        // The builder's multi-pack flag is carried on the result so showAndSay can decide whether
        // to send packet by packet.
        serialData.setIsMultiplePackSleep(controlCardTypeBuilder.isMultiplePackSleep());

        log.info("组装完成|dataVOList大小:{}|isMultiplePackSleep:{}",
                dataVOList.size(), serialData.getIsMultiplePackSleep());
        return serialData;
    }

    /**
     * 百胜语音类型 通过Redis广播下发屏显数据
     * @param sn 设备SN
     * @param jsonStr 屏显内容JSON字符串
     */
    private void publishToBaiShengLcd(String sn, String jsonStr) {
        // Wraps the text in a p2c "serial_data" message for the given SN and publishes its JSON on
        // the socket message topic. Any exception is logged and swallowed, so a failed broadcast
        // does not stop the serial download that follows.
        try {
            P2cBaseMsg<String> msg = new P2cBaseMsg<>();
            msg.setSn(sn);
            msg.setModule("p2c");
            msg.setCmd("serial_data");
            msg.setData(jsonStr);
            String message = JSON.toJSONString(msg);
            log.info("[百胜Redis广播] sn:{}|message:{}", sn, message);
            stringRedisTemplate.convertAndSend(RedisKeyConstants.SOCKET_MSG_TOPIC, message);
        } catch (Exception e) {
            log.error("[百胜Redis广播] 发送失败|sn:{}|error:{}", sn, e.getMessage(), e);
        }
    }

    /**
     * Looks the lane up by park and lane code and returns the builder for its card type.
     */
    private IControlCardTypeBuilder getControlCardBuilder(Long parkId, String channelCode) {
        ParkInoutdevice parkInoutdevice = parkService.getChannelByCodeAndParkId(parkId, channelCode);
        // 控制卡下发
        IControlCardTypeBuilder controlCardTypeBuilder = ControlCardTypeServiceFactory.getControlCardTypeBuilder(parkInoutdevice.getLedcardType());
        return controlCardTypeBuilder;
    }

    /**
     * Base64-encodes the raw packet and records the length of the raw bytes, not of the encoded
     * text; a 3-byte packet becomes 4 Base64 characters with dataLen 3. Serial channel 0 is set on
     * every entry.
     */
    private DownSerialDataVO createDownSerialDataVO(byte[] bytes) {
        String encodedData = Base64.getEncoder().encodeToString(bytes);
        DownSerialDataVO downSerialData = new DownSerialDataVO();
        downSerialData.setData(encodedData);
        downSerialData.setDataLen(bytes.length);
        downSerialData.setSerialChannel(0);
        return downSerialData;
    }


    /**
     * A null message id from showAndSay means nothing was sent and no busy state was recorded,
     * reported as failure code 3003.
     */
    @Override
    public ObjectResponse<Void> execute(Long parkId, String parkCode, String serialNumber, HintRequest hintRequest) {
        String messageId = showAndSay(parkId, parkCode, serialNumber, hintRequest);
        if (messageId == null){
            return ObjectResponse.failed("3003");
        }
        return ObjectResponse.success();
    }

    /**
     * Sends the busy screen and speech to the device with this serial number and returns the
     * message id, or null when nothing was sent. On success it marks the lane busy and schedules a
     * return to the idle screen after the lane's restore time.
     */
    @Override
    public String showAndSay(Long parkId, String parkCode, String serialNumber, HintRequest hintRequest) {
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(serialNumber);
        ParkInoutdevice channelInfo = parkService.getChannelByCodeAndParkId(parkId, deviceInfo.getInandoutCode());
        Integer ledcardType = channelInfo != null ? channelInfo.getLedcardType() : null;

        // 获取 LED 或 LCD 的入场/出场显示信息
        LedShowDto ledShowDto;
        int ledRestoreDefaultTime;
        // Card type 30 reads an LCD show for entry (inandoutType 1) or exit and copies content,
        // color and display type into a LedShowDto. If the LCD show is missing, the dto stays
        // empty rather than null. Other types use the LED show as returned.
        if (ledcardType != null && ledcardType == 30) {
            ObjectResponse<LcdDto> lcd;
            if (deviceInfo.getInandoutType() == 1) {
                lcd = lcdService.getLcdShowByType(deviceInfo.getId(), LcdShow.DisplayTypeEnum.入场显示.type);
            } else {
                lcd = lcdService.getLcdShowByType(deviceInfo.getId(), LcdShow.DisplayTypeEnum.出场显示.type);
            }
            LcdDto lcdDto = lcd.getData();
            ledShowDto = new LedShowDto();
            if (lcdDto != null) {
                ledShowDto.setContent(lcdDto.getContent());
                ledShowDto.setLedColor(lcdDto.getLedColor());
                ledShowDto.setDisplayType(lcdDto.getDisplayType());
            }
            ObjectResponse<LcdConfig> lcdConfigResp = lcdService.getLcdConfigByChannel(deviceInfo.getId());
            // This restore time, with a fallback of 90, drives both the busy-hint expiry and the
            // MQ delay at the end of the method.
            ledRestoreDefaultTime = Optional.ofNullable(lcdConfigResp.getData())
                    .map(LcdConfig::getRestoreDefaultTime)
                    .orElse(90);
        } else {
            ObjectResponse<LedShowDto> led;
            if (deviceInfo.getInandoutType() == 1) {
                led = ledService.getLedShowByType(deviceInfo.getId(), LedShow.DisplayTypeEnum.入场显示.type);
            } else {
                led = ledService.getLedShowByType(deviceInfo.getId(), LedShow.DisplayTypeEnum.出场显示.type);
            }
            ledShowDto = led.getData();
            ObjectResponse<LedConfig> objectResponse = ledService.getLedConfigByChannel(deviceInfo.getId());
            ledRestoreDefaultTime = Optional.ofNullable(objectResponse.getData())
                    .map(LedConfig::getLedRestoreDefaultTime)
                    .orElse(90);
        }

        // 组装忙时显示数据
        DownSerialData downSerialData = assembleDownSerialData(hintRequest, deviceInfo, ledShowDto, true);
        // 多包且需要睡眠时逐包下发，否则一次性下发
        String messageId = null;
        // Sending packet by packet needs both the builder's flag and more than one packet. A
        // single packet, or a false or null flag, takes the one-message path.
        if (Boolean.TRUE.equals(downSerialData.getIsMultiplePackSleep()) && downSerialData.getSerialData().size() > 1) {
            for (DownSerialDataVO serialDatum : downSerialData.getSerialData()) {
                long beforeSendTime = System.currentTimeMillis();

                // 睡眠模式下，只放一个解析内容
                DownSerialData thisSerialDatum = new DownSerialData();
                thisSerialDatum.setSerialData(Collections.singletonList(serialDatum));

                Message<DownSerialData> message = new Message<>(parkId, FullCloudDownCmdEnum.屏显信息下发.getCmdType(), thisSerialDatum);
                messageId = downHandle.send(parkCode, serialNumber, message);

                // 等待485串口返回
                String waitKey = NumberUtils.toPrimitive(deviceInfo.getOemType()) == 1? messageId : serialNumber;
                getAndWait485Resp("full:serialData:" + waitKey, beforeSendTime, maxWaitTime);
            }
        }else {
            // On the one-message path the multi-pack flag is cleared before the message is built.
            downSerialData.setIsMultiplePackSleep(null);
            Message<DownSerialData> message = new Message<>(parkId, FullCloudDownCmdEnum.屏显信息下发.getCmdType(), downSerialData);
            messageId = downHandle.send(parkCode, serialNumber, message);
        }

        log.info("通道繁忙下发|通道ID：{}|messageId：{}", deviceInfo.getId() , messageId);
        // For card type 30 the display may already have gone out through the Redis broadcast in
        // assembleDownSerialData, so a generated UUID stands in for the missing id and the busy
        // state and idle return are still scheduled.
        if (messageId == null) {
            ParkInoutdevice channel = parkService.getInoutDeviceById(deviceInfo.getId()).getData();
            if (channel != null && Integer.valueOf(30).equals(channel.getLedcardType())) {
                messageId = UUIDTools.getUuid();
            }
        }
        // 发通道繁忙消息
        if (messageId != null) {
            // Busy state is recorded three ways: status hash set to 1, busy-hint key holding the
            // message id with the restore time as its expiry, and an MQ push delayed by the
            // restore time in milliseconds (90 becomes 90000).
            redisUtils.hPut("full:show:status", String.valueOf(deviceInfo.getId()), 1);
            redisUtils.set("full:busyHint:" + serialNumber, messageId, ledRestoreDefaultTime);
            mqPushService.pushZsBusyHint(parkId, serialNumber, messageId, ledRestoreDefaultTime * 1000);
            log.info("延迟下发通道空闲信息|通道ID：{}|messageId：{}|延迟时间：{}s", deviceInfo.getId(), messageId, ledRestoreDefaultTime);
        }
        return messageId;
    }


    /**
     * Entry point by serial number; an unknown device is logged and ignored.
     */
    public void busyChangeFree(Long parkId, String serialNumber) {
        // 获取设备信息
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(serialNumber);
        if (deviceInfo == null) {
            log.warn("设备信息未找到，serialNumber: {}", serialNumber);
            return;
        }

        busyChangeFree(parkId, deviceInfo);
    }


    /**
     * Restores the idle screen: the idle show config is fetched first, and with no config the
     * method returns without touching the status hash. The text comes from the entry or exit free
     * handler and is sent to the device number from deviceInfo.
     */
    public void busyChangeFree(Long parkId, TokenDeviceVo deviceInfo) {
        ObjectResponse<LedShowDto> ledVoObjectResponse = getLedShowDto(deviceInfo);
        LedShowDto ledShowDto = ledVoObjectResponse.getData();
        if (ledShowDto == null) {
            log.warn("LED 显示信息未找到，deviceId: {}", deviceInfo.getId());
            return;
        }
        String show = getShowContent(parkId, deviceInfo);
        sendDownSerialData(parkId, deviceInfo.getDeviceNo(), deviceInfo, show, ledShowDto);
    }

    /**
     * Mirrors the show lookup in showAndSay but with the idle display types. Card type 30 always
     * returns success with a non-null dto, even when no LCD show exists, so busyChangeFree only
     * stops early for LED lanes.
     */
    private ObjectResponse<LedShowDto> getLedShowDto(TokenDeviceVo deviceInfo) {
        ParkInoutdevice channelInfo = parkService.getInoutDeviceById(deviceInfo.getId()).getData();
        Integer ledcardType = channelInfo != null ? channelInfo.getLedcardType() : null;
        if (ledcardType != null && ledcardType == 30) {
            ObjectResponse<LcdDto> lcd;
            if (deviceInfo.getInandoutType() == 1) {
                lcd = lcdService.getLcdShowByType(deviceInfo.getId(), LcdShow.DisplayTypeEnum.入口空闲显示.type);
            } else {
                lcd = lcdService.getLcdShowByType(deviceInfo.getId(), LcdShow.DisplayTypeEnum.出口空闲显示.type);
            }
            LcdDto lcdDto = lcd.getData();
            LedShowDto ledShowDto = new LedShowDto();
            if (lcdDto != null) {
                ledShowDto.setContent(lcdDto.getContent());
                ledShowDto.setLedColor(lcdDto.getLedColor());
                ledShowDto.setDisplayType(lcdDto.getDisplayType());
            }
            return ObjectResponse.success(ledShowDto);
        } else {
            if (deviceInfo.getInandoutType() == 1) {
                return ledService.getLedShowByType(deviceInfo.getId(),
                        LedShow.DisplayTypeEnum.入口空闲显示.type);
            } else {
                return ledService.getLedShowByType(deviceInfo.getId(),
                        LedShow.DisplayTypeEnum.出口空闲显示.type);
            }
        }
    }

    /**
     * inandoutType 1 selects the entry free handler; any other value selects the exit one. Both
     * start from an empty parameter map.
     */
    private String getShowContent(Long parkId, TokenDeviceVo deviceInfo) {
        if (deviceInfo.getInandoutType() == 1) {
            return ledShowHandle.enterFreeHandle(parkId, deviceInfo.getId(), new HashMap<>());
        } else {
            return ledShowHandle.exitFreeHandle(parkId, deviceInfo.getId(), new HashMap<>());
        }
    }

    /**
     * The status hash is set to 0 before assembling, so the lane counts as idle even if the send
     * then fails. The idle packets always go out as one message, without the per-packet wait used
     * in showAndSay. A ResponseBodyException is logged as the device being offline and is not
     * rethrown.
     */
    private void sendDownSerialData(Long parkId, String serialNumber, TokenDeviceVo deviceInfo, String show, LedShowDto ledShowDto) {
        try {
            redisUtils.hPut("full:show:status", String.valueOf(deviceInfo.getId()), 0);
            HintRequest hintRequest = new HintRequest();
            hintRequest.setShow(show);
            // 组装空闲显示数据
            DownSerialData downSerialData = assembleDownSerialData(hintRequest, deviceInfo, ledShowDto, false);
            Message<DownSerialData> message = new Message<>(parkId, FullCloudDownCmdEnum.屏显信息下发.getCmdType(), downSerialData);
            downHandle.send(deviceInfo.getParkCode(), serialNumber, message);
            log.info("通道空闲信息下发成功|通道ID：{}|messageId：{}", deviceInfo.getId(), message.getMessageId());
        } catch (ResponseBodyException e) {
            log.warn("设备不在线，serialNumber: {}", serialNumber, e);
        }
    }

    /**
     * Registers or removes the lane in the "full:down:show:date:channel" hash, keyed by lane id
     * with its park id and device SN. It is registered only when the idle show content has a
     * "/"-separated part containing "{1}". Blank content returns early and leaves any existing
     * entry in place, and every exception is only logged.
     */
    private void saveChannelDateConfig(ParkInoutdevice inoutDevice, String parkCode) {
        try {
            String serialNumber = cacheHandle.getSerialNumber(parkCode, inoutDevice.getInandoutCode());
            String ledContent;
            if(inoutDevice.getLedcardType() != null && inoutDevice.getLedcardType() == 30) {
                // LCD
                ObjectResponse<LcdDto> lcd;
                if (inoutDevice.getInandoutType() == 1) {
                    lcd = lcdService.getLcdShowByType(inoutDevice.getId(), LcdShow.DisplayTypeEnum.入口空闲显示.type);
                } else {
                    lcd = lcdService.getLcdShowByType(inoutDevice.getId(), LcdShow.DisplayTypeEnum.出口空闲显示.type);
                }
                ledContent = Optional.ofNullable(lcd.getData()).map(LcdDto::getContent).orElse("");
            } else {
                // LED
                ObjectResponse<LedShowDto> led;
                if (inoutDevice.getInandoutType() == 1) {
                    led = ledService.getLedShowByType(inoutDevice.getId(),
                            LedShow.DisplayTypeEnum.入口空闲显示.type);
                } else {
                    led = ledService.getLedShowByType(inoutDevice.getId(),
                            LedShow.DisplayTypeEnum.出口空闲显示.type);
                }
                ledContent = Optional.ofNullable(led.getData()).map(LedShowDto::getContent).orElse("");
            }
            log.info("请求获取led信息内容：{}", ledContent);
            if (!StringUtils.isNotBlank(ledContent)) {
                return;
            }
            log.info("收到led屏显下发内容：{}", ledContent);
            // For example, "A/{1}/B" splits into ["A", "{1}", "B"] and gives index 1, so the lane
            // is registered. Content with no "{1}" part gives -1 and the entry is deleted. Only
            // whether the index is -1 is used, not its value.
            String[] contents = ledContent.split("/");

            int index = Arrays.stream(contents)
                    .filter(part -> part.contains("{1}"))
                    .findFirst()
                    .map(part -> Arrays.asList(contents).indexOf(part))
                    .orElse(-1);

            if (index != -1) {
                Map<String, Object> map = new HashMap<>(16);
                map.put("parkId", inoutDevice.getParkId());
                map.put("sn", serialNumber);
                redisUtils.hPut("full:down:show:date:channel", String.valueOf(inoutDevice.getId()), map);
            } else {
                redisUtils.hDelete("full:down:show:date:channel", String.valueOf(inoutDevice.getId()));
            }
        } catch (Exception e) {
            log.info("保存设备通道时间信息显示异常", e);
        }
    }

    public static byte[] mergeByteArrays(byte[] array1, byte[] array2) {
        // 创建一个新数组，大小为两个数组长度之和
        byte[] mergedArray = new byte[array1.length + array2.length];

        // 复制第一个数组到新数组
        System.arraycopy(array1, 0, mergedArray, 0, array1.length);

        // 复制第二个数组到新数组，紧接在第一个数组之后
        System.arraycopy(array2, 0, mergedArray, array1.length, array2.length);

        return mergedArray;
    }

    /**
     * 获取485串口响应缓存结果
     * @param key
     * @param beforeSendTime
     * @param timeOut
     */
    public void getAndWait485Resp(String key, long beforeSendTime, long timeOut) {
        // Polls the key every INTERVAL ms until it holds a timestamp later than beforeSendTime or
        // timeOut ms have passed. The timestamp check makes an acknowledgement left over from an
        // earlier packet under the same key not count.
        long currentTimeMillis = System.currentTimeMillis();
        long lastTime = currentTimeMillis + timeOut;
        int n = 1;

        while (lastTime > currentTimeMillis) {
            Long data = redisUtils.get(key, Long.class);

            // Returning here ends the wait early; a timeout is only logged and the caller goes on
            // to the next packet anyway.
            if (data !=null && data > beforeSendTime) {
                log.info("第{}次从redis中读取到了key[{}]，相机485串口响应的时间：{}", n, key, data);
                return;
            }
            try {
                //每50毫秒读取一次
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()),e);
            }
            currentTimeMillis = System.currentTimeMillis();
            n++;
        }

        log.info("时限内未查询到key[{}]，相机485串口响应的信息！", key);
    }

}
