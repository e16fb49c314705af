/*
 * Turns a camera plate-recognition result into a car_enter or car_exit request, passes it to a
 * command handler picked by that cmd string, and then drives the gate and the display or voice
 * output from the CarEnexResponse that comes back. eventCar looks the device up by serial number
 * in cacheHandle first and then in fscCacheHandle. The cache that finds it picks the path:
 * fscHandle sends its follow-up commands in the calling thread through the remote-switch, hint,
 * LCD-hint and soft-trigger services. fullCloudHandle sends them on another thread through the
 * GPIO and serial-data services. assembleContent and assembleBizContent map the recognition fields
 * into a map, which the ObjectMapper then converts into the request type.
 */
package com.ellerix.park.service.report.full.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.SoftTriggerRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.AsyncNotifyInterface;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.Base64Tools;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.domain.dto.full.IvsResultDTO;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.full.impl.FullCloudGpIoOutServiceImpl;
import com.ellerix.park.service.down.full.impl.FullCloudSerialDataServiceImpl;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.LcdHintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.P2cRemoteSwitchServiceImpl;
import com.ellerix.park.service.down.p2c.impl.SoftTriggerServiceImpl;
import com.ellerix.park.service.factory.SendServiceFactory;
import com.ellerix.park.service.handle.FscCacheHandle;
import com.ellerix.park.service.report.CallService;
import com.ellerix.park.service.report.full.FullEventCarService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

/**
 * 进出场上报
 *
 */
@Slf4j
@Service
@AllArgsConstructor
public class FullEventCarServiceImpl implements FullEventCarService {

    private final CacheHandle cacheHandle;

    private final FscCacheHandle fscCacheHandle;

    private final ObjectMapper objectMapper;

    private final FullCloudGpIoOutServiceImpl fullDownGpIoOutService;

    private final FullCloudSerialDataServiceImpl fullCloudSerialDataService;

    private final LcdHintServiceImpl lcdHintService;

    private final HintServiceImpl hintService;

    private final P2cRemoteSwitchServiceImpl remoteSwitchService;

    private final ParkService parkService;

    private final SoftTriggerServiceImpl softTriggerService;

    @Override
    public P2cBaseResponse<?> eventCar(IvsResultDTO resultDTO, String messageId, String sn) {
        // channelCode is used only in the log line written when neither cache knows the device.
        String channelCode = String.valueOf(resultDTO.getAlarmInfoPlate().getChannel());
        TokenDeviceVo deviceToken = cacheHandle.getDeviceInfo(sn);
        // 获取通道，为了兼容执行fsc设备的cmd上报
        if (deviceToken == null) {
            // A device missing from the P2C cache is retried in the FSC cache, and only a miss in
            // both returns the 未关联通道信息 code.
            deviceToken = fscCacheHandle.getDeviceInfo(sn);
            if (deviceToken == null) {
                log.info("获取设备通道信息失败！,channelCode:{},deviceToken:{}", channelCode, deviceToken);
                P2cBaseResponse<?> p2cBaseResponse = new P2cBaseResponse<>();
                p2cBaseResponse.setCode(CodeEnum.未关联通道信息.getCode());
                p2cBaseResponse.setMsg("获取设备通道信息失败!");
                return p2cBaseResponse;
            }
            // The request is assembled here only to learn its cmd, because fscHandle builds its
            // own request from the same inputs.
            P2cBaseRequest<Object> content = assembleContent(resultDTO, messageId, deviceToken);
            String cmd = content.getCmd();
            return fscHandle(resultDTO, messageId, deviceToken, cmd);
        }
        P2cBaseRequest<Object> content = assembleContent(resultDTO, messageId, deviceToken);
        String cmd = content.getCmd();
        return fullCloudHandle(resultDTO, messageId, deviceToken, cmd);
    }


    /**
     * The handler's response is returned unchanged whether or not the follow-up gate, voice and
     * snapshot commands are sent, except when no camera serial number is cached.
     */
    private P2cBaseResponse<?> fscHandle(IvsResultDTO payload, String taskId, TokenDeviceVo deviceToken, String cmd) {
        P2cBaseRequest<Object> content = assembleContent(payload, taskId, deviceToken);
        // The FSC handler bean is looked up by cmd, so it is the one registered for "car_enter" or
        // "car_exit".
        CallService<Object, Object> callService = SendServiceFactory.getFscBean(cmd, CallService.class);
        P2cBaseResponse<Object> baseResponse = callService.execute(deviceToken, content);
        // A response without data carries no gate or display instructions, so it is returned as
        // is, whatever its code.
        if (baseResponse.getData() == null) {
            return baseResponse;
        }
        // The licence is Base64-decoded, and the "_无_" placeholder becomes 未识别 before the value is
        // used in the commands below.
        String plateNum = getPlateNum(Base64Tools.decodeBase64String(payload.getAlarmInfoPlate().getResult().getPlateResult().getLicense()));
        CarEnexResponse carEnexResponse = (CarEnexResponse) baseResponse.getData();
        Integer openFlag = carEnexResponse.getOpenFlag();
        Integer showType = carEnexResponse.getShowType();
        String show = carEnexResponse.getShow();
        String say = carEnexResponse.getSay();

        // Commands go to the camera bound to this park and in/out channel; without a cached serial
        // number the handler's response is dropped and 相机未连接 is returned instead.
        String serialNumber = cacheHandle.getSerialNumber(deviceToken.getParkCode(), deviceToken.getInandoutCode());
        if (serialNumber == null) {
            return P2cBaseResponse.instance(CodeEnum.相机未连接);
        }
        // From here, park id, park code and channel data come from the camera's cached entry, not
        // from the FSC token.
        TokenDeviceVo deviceInfo = cacheHandle.getDeviceInfo(serialNumber);

        /** 远距离读头业务逻辑部分 **/
        // 开闸
        if (NumberUtils.toPrimitive(openFlag) == 1) {
            // A null message id means the open command was not sent; this is only logged, and
            // voice and snapshot handling still run.
            String msgId = remoteSwitchService.open(SwitchTypeEnum.开闸.getType(), deviceInfo.getParkId(), deviceInfo.getParkCode(), serialNumber, plateNum);
            if (msgId == null) {
                log.info("[远距离读头] 开闸指令下发失败, plateNum[{}]", plateNum);
            }
        }

        Long parkId = deviceInfo.getParkId();
        String parkCode = deviceInfo.getParkCode();

        // 语音指令
        if (StringUtils.isNotBlank(show) || StringUtils.isNotBlank(say)) {
            // The response can name the output device type; if it does not, the channel's
            // ledLcdSource from parkService is used.
            Integer showDeviceType = carEnexResponse.getShowDeviceType();
            if (showDeviceType == null) {
                ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(deviceInfo.getParkId(), deviceInfo.getInandoutCode());
                ParkInoutdevice channel = channelResp.getData();
                showDeviceType = channel.getLedLcdSource();
            }

            // Type 2 goes to the LCD hint service, which takes no showType or extendShow; any
            // other value, including a missing one, goes to the plain hint service.
            if (NumberUtils.toPrimitive(showDeviceType) == 2) {
                LcdHintRequest hintRequest = new LcdHintRequest();
                hintRequest.setShow(show);
                hintRequest.setSay(say);
                hintRequest.setPlateNum(plateNum);
                hintRequest.setQrCodeUrl(carEnexResponse.getQrCodeUrl());
                String msgId = lcdHintService.showAndSay(parkId, parkCode, serialNumber, hintRequest);
                if (msgId == null) {
                    log.info("[远距离读头] 语音显示指令下发失败, 参数[{}]", hintRequest);
                }
            } else {
                HintRequest hintRequest = new HintRequest();
                hintRequest.setShow(show);
                hintRequest.setSay(say);
                hintRequest.setPlateNum(plateNum);
                hintRequest.setShowType(showType);
                hintRequest.setExtendShow(carEnexResponse.getExtendShow());
                hintRequest.setQrCodeUrl(carEnexResponse.getQrCodeUrl());
                String msgId = hintService.showAndSay(parkId, parkCode, serialNumber, hintRequest);
                if (msgId == null) {
                    log.info("[远距离读头] 语音显示指令下发失败, 参数[{}]", hintRequest);
                }
            }
        }
        //抓拍
        if (StringUtils.isNotBlank(carEnexResponse.getOrderNum())) {
            // A non-blank order number triggers an extra snapshot on this channel, tagged EX_SNAP
            // with the channel's in/out type and the order number, and published on
            // AsyncNotifyInterface.topic.
            softTriggerService.execute(parkId, parkCode, deviceInfo.getInandoutCode()
                    , AsyncNotifyInterface.topic
                    , SoftTriggerRequest.ExSnap.builder()
                            .biz(SoftTriggerRequest.ExtraInfoEnum.EX_SNAP.val)
                            .type(deviceInfo.getInandoutType())
                            .orderNum(carEnexResponse.getOrderNum())
                            .build());
        }

        return baseResponse;
    }

    private P2cBaseResponse<Object> fullCloudHandle(IvsResultDTO payload, String taskId, TokenDeviceVo deviceToken, String cmd) {
        // taskId becomes the request's messageId; the cmd parameter is not used here, because the
        // public overload reads cmd from the request.
        P2cBaseRequest<Object> content = assembleContent(payload, taskId, deviceToken);
        return fullCloudHandle(deviceToken, content);
    }

    public P2cBaseResponse<Object> fullCloudHandle(TokenDeviceVo deviceToken, P2cBaseRequest<Object> request) {
        // The P2C handler bean is picked by the request's cmd, as in the FSC path but from the P2C
        // registry.
        CallService<Object, Object> callService = SendServiceFactory.getP2cBean(request.getCmd(), CallService.class);
        P2cBaseResponse<Object> response = callService.execute(deviceToken, request);
        log.info("出入场返回参数：{}", response);
        // Any code other than 200 is replaced by a data-less 服务器异常 response, and no gate or
        // display command is sent.
        if (response.getCode() != 200) {
            P2cBaseResponse<Object> resp = new P2cBaseResponse<>();
            resp.setCode(CodeEnum.服务器异常.getCode());
            return resp;
        }
        final TokenDeviceVo finalDeviceToken = deviceToken;
        // The gate and hint commands run on another thread, so the caller gets the response before
        // they finish. An exception in brakeIo skips brakeIoExecute, and either failure is only
        // logged.
        CompletableFuture.runAsync(ThreadUtils.wrapTrace(
                () -> {
                    try {
                        // 开闸
                        brakeIo(response, finalDeviceToken);
                        //显示语音
                        brakeIoExecute(response, finalDeviceToken);
                    } catch (Exception e) {
                        log.error("开闸或屏显语音信息失败", e);
                    }
                }
        ));
        return response;
    }

    /**
     * 开闸
     */
    private void brakeIo(P2cBaseResponse<Object> response, TokenDeviceVo deviceToken) {
        // The response data is cast to CarEnexResponse, so the handler behind car_enter and
        // car_exit must return that type.
        CarEnexResponse carEnexResponse = (CarEnexResponse) response.getData();
        // Only openFlag 1 opens the gate; any other value stops here.
        if (carEnexResponse.getOpenFlag() != 1) {
            log.info("不下发开闸信息！");
            return;
        }

        OpenBrakeRequest open = new OpenBrakeRequest();
        open.setParkCode(deviceToken.getParkCode());
        // The device number doubles as the aisle code in the open-brake request.
        open.setAisleCode(deviceToken.getDeviceNo());
        fullDownGpIoOutService.requestOpenBrake(open, deviceToken.getParkId());
    }


    private void brakeIoExecute(P2cBaseResponse<Object> response, TokenDeviceVo deviceToken) {
        CarEnexResponse carEnexResponse = (CarEnexResponse) response.getData();
        // Only when both show and say are blank is nothing sent; either one alone still produces a
        // hint request.
        if (StringUtils.isBlank(carEnexResponse.getShow()) && StringUtils.isBlank(carEnexResponse.getSay())) {
            log.info("不下发开闸信息！");
            return;
        }
        HintRequest hintRequest = new HintRequest();
        hintRequest.setShow(carEnexResponse.getShow());
        hintRequest.setShowType(carEnexResponse.getShowType());
        hintRequest.setSay(carEnexResponse.getSay());
        hintRequest.setExtendShow(carEnexResponse.getExtendShow());
        hintRequest.setQrCodeUrl(carEnexResponse.getQrCodeUrl());
        // The hint goes to the device number through the serial-data service, whatever the
        // channel's LCD or LED source.
        fullCloudSerialDataService.execute(deviceToken.getParkId(), deviceToken.getParkCode(), deviceToken.getDeviceNo(), hintRequest);
    }

    public P2cBaseRequest<Object> assembleContent(IvsResultDTO ivsResultDTO, String taskId, TokenDeviceVo channel) {
        P2cBaseRequest<Object> request = new P2cBaseRequest<>();
        // inandoutType 1 means entry, and any other value is treated as exit; the same rule picks
        // enterTime or exitTime in assembleBizContent.
        if (channel.getInandoutType() == 1) {
            request.setCmd("car_enter");
            // convertValue maps the map's keys onto the request bean's properties by name.
            request.setBizContent(objectMapper.convertValue(assembleBizContent(ivsResultDTO, channel), new TypeReference<CarEnterRequest>() {
            }));
        } else {
            request.setCmd("car_exit");
            request.setBizContent(objectMapper.convertValue(assembleBizContent(ivsResultDTO, channel), new TypeReference<CarExitRequest>() {
            }));
        }
        request.setMessageId(taskId);
        return request;
    }

    /**
     * 组装请求数据
     */

    public static Map<String, Object> assembleBizContent(IvsResultDTO payload, TokenDeviceVo deviceToken) {
        Map<String, Object> bizContent = new HashMap<>(16);
        bizContent.put("reportTime", System.currentTimeMillis());
        // openFlag, property, triggerType and reliability are fixed values here, not taken from
        // the recognition result.
        bizContent.put("openFlag", 0);
        bizContent.put("type", getType(payload.getAlarmInfoPlate().getResult().getPlateResult().getType()));
        bizContent.put("property", 1);
        bizContent.put("plateNum", getPlateNum(Base64Tools.decodeBase64String(payload.getAlarmInfoPlate().getResult().getPlateResult().getLicense())));
        bizContent.put("triggerType", 2);
        bizContent.put("plateColor", getPlateColor(payload.getAlarmInfoPlate().getResult().getPlateResult().getColorType()));
        // The fake-plate flag is inverted: isFakePlate 0 gives shamFlag 1, and any other value
        // gives 0.
        bizContent.put("shamFlag", payload.getAlarmInfoPlate().getResult().getPlateResult().getIsFakePlate() == 0 ? 1 : 0);
        // carType is derived from the plate colour code, not the vehicle type code: colour 2 or 6
        // gives 2, every other colour gives 1.
        bizContent.put("carType", getCarType(payload.getAlarmInfoPlate().getResult().getPlateResult().getColorType()));
        bizContent.put("reliability", 28);
        bizContent.put("carColor", getCarColor(payload.getAlarmInfoPlate().getResult().getPlateResult().getCarColor()));
        // maxImage and smallImage both come from the same imagePath, Base64-decoded and cut at the
        // "aliyuncs.com/" marker, so the two values are identical.
        bizContent.put("maxImage", ExtractContentAfterDomain.extractContentAfterDomain(Base64Tools.decodeBase64String(payload.getAlarmInfoPlate().getResult().getPlateResult().getImagePath()), "aliyuncs.com/"));
        bizContent.put("smallImage", ExtractContentAfterDomain.extractContentAfterDomain(Base64Tools.decodeBase64String(payload.getAlarmInfoPlate().getResult().getPlateResult().getImagePath()), "aliyuncs.com/"));
        if (deviceToken.getInandoutType() == 1) {
            // The recognition timestamp's seconds field is stored as the enter or exit time.
            bizContent.put("enterTime", payload.getAlarmInfoPlate().getResult().getPlateResult().getTimeStamp().getTimeval().getSec());
        } else {
            bizContent.put("exitTime", payload.getAlarmInfoPlate().getResult().getPlateResult().getTimeStamp().getTimeval().getSec());
        }
        return bizContent;
    }

    /**
     * Codes 2 to 6 get their own names; any other code, 0 and 1 included, is reported as 蓝色.
     */
    private static String getPlateColor(int colorValue) {
        // 车牌颜色
        switch (colorValue) {
            case 2:
                return "黄色";
            case 3:
                return "白色";
            case 4:
                return "黑色";
            case 5:
                return "绿色";
            case 6:
                return "黄绿色";
            default:
                return "蓝色";
        }
    }

    /**
     * Codes 0 to 9 are named; anything else, negatives included, becomes 未知.
     */
    private static String getCarColor(int carColor) {
        // 车身颜色
        switch (carColor) {
            case 0:
                return "白色";
            case 1:
                return "银色";
            case 2:
                return "黄色";
            case 3:
                return "粉色";
            case 4:
                return "红色";
            case 5:
                return "绿色";
            case 6:
                return "蓝绿";
            case 7:
                return "棕绿";
            case 8:
                return "黑绿";
            case 9:
                return "灰绿";
            default:
                return "未知";
        }
    }

    /**
     * Only the exact "_无_" placeholder is replaced; every other value, null included, passes
     * through unchanged.
     */
    private static String getPlateNum(String plateNum) {
        // 车牌号码
        if ("_无_".equals(plateNum)) {
            return "未识别";
        }
        return plateNum;
    }

    /**
     * For example, colour 2 (黄色 in getPlateColor) gives car type 2, while colour 5 (绿色) gives 1.
     */
    private static int getCarType(int colorValue) {
        // 车牌颜色
        switch (colorValue) {
            case 2:
            case 6:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * The eleven listed codes map to 3, and every other code maps to 1; for example, 15 gives 3
     * and 7 gives 1.
     */
    private static int getType(int type) {
        // 车辆类型
        switch (type) {
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 15:
            case 16:
            case 17:
            case 18:
            case 21:
            case 22:
                return 3;
            default:
                return 1;
        }
    }

}
