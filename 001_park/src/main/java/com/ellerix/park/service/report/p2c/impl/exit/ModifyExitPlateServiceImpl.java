/*
 * Handles a plate correction at an exit lane. It takes the cached exit request for the park and
 * channel, writes in the new plate and the device's park and lane fields, records it, clears the
 * lane's cached exit and fee, and runs the exit again through CarExitHandler. The handler's
 * response then drives two follow-ups: openBrake asks the management service to open the barrier
 * when the open flag is 1, and issuedMsg sends voice and display text to either an LCD or a plain
 * hint device. Any exception is logged and turned into failure code 1000; otherwise an empty
 * success is returned.
 */
package com.ellerix.park.service.report.p2c.impl.exit;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.ManageService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.api.report.ModifyExitPlateService;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.LcdHintRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.LcdHintServiceImpl;

import java.rmi.ServerException;
import java.util.Objects;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 出场修改车牌实现类
 */
@Service
@Slf4j
public class ModifyExitPlateServiceImpl implements ModifyExitPlateService {

    @Autowired private CacheHandle cacheHandle;
    @Autowired private CarExitHandler carExitHandler;
    @Autowired private ParkService parkService;
    @Autowired private HintServiceImpl hintService;
    @Autowired private LcdHintServiceImpl lcdHintService;
    @Autowired private ManageService manageService;

    @Override
    public ObjectResponse<Object> exitCorrectPlate(String parkCode,String channelCode,String oldPlateNum,String newPlateNum) {
        try {
            /**
             * step1: 获取设备序列号及设备信息
             */
            String serialNumber = cacheHandle.getSerialNumber(parkCode, channelCode);
            TokenDeviceVo deviceToken = cacheHandle.getDeviceInfo(serialNumber);
            // The cached exit must be read before the two removals below; reversing the order
            // would leave assembleCarExitReq with nothing to find, so it would throw.
            CarExitRequest cacheExit = assembleCarExitReq(deviceToken, parkCode, channelCode, newPlateNum);
            // Both cache entries for this lane are cleared after the cached request has been taken
            // and before the exit is run again.
            cacheHandle.removeExit(parkCode, channelCode);
            cacheHandle.removeChannelFee(parkCode, channelCode);
            /**
             * step3: 封装请求数据
             */
            P2cBaseRequest<CarExitRequest> baseRequest = new P2cBaseRequest<>();
            baseRequest.setBizContent(cacheExit);
            // The rebuilt request goes through the same exit handler, and its response data feeds
            // both the brake and the message steps; a null response or null data raises an
            // exception caught below.
            P2cBaseResponse<CarEnexResponse> response = carExitHandler.execute(deviceToken, baseRequest);
            openBrake(response.getData(), parkCode, channelCode, newPlateNum);
            issuedMsg(response.getData(), deviceToken.getParkId(), parkCode, serialNumber, newPlateNum);
        } catch (Exception e) {
            // Every failure ends here, including the missing-cache exception and errors from the
            // brake or message calls, so callers only see code 1000 and the cause is in the info
            // log.
            log.info("处理出场修改车牌异常:",e);
            return ObjectResponse.failed("1000","修改车牌失败");
        }
        return ObjectResponse.success();
    }


    @SneakyThrows
    private CarExitRequest assembleCarExitReq(TokenDeviceVo deviceToken, String parkCode, String channelCode, String newPlateNum) {
        CarExitRequest cacheExit = cacheHandle.getExit(parkCode, channelCode);
        // No cached exit for the lane means there is nothing to correct, so the whole correction
        // fails.
        if(Objects.isNull(cacheExit)) {
            throw new ServerException("出口通道缓存未获取到数据");
        }
        /**
         * step2: 填充设备数据
         */
        cacheExit.setParkId(deviceToken.getParkId());
        // Park and lane fields come from the device token, not the caller's arguments, so the
        // cached parkCode is overwritten with the device's park code.
        cacheExit.setParkCode(deviceToken.getParkCode());
        cacheExit.setInandoutCode(deviceToken.getInandoutCode());
        cacheExit.setInandoutName(deviceToken.getInandoutName());
        cacheExit.setPlateNum(newPlateNum);
        // The exit record is added with the new plate before orderNum is cleared, so the record
        // keeps the cached order number while the request passed to the handler carries none.
        carExitHandler.addExitRecord(cacheExit);
        cacheExit.setOrderNum(null);
        return cacheExit;
    }


    /**
     * 语音播报并显示消息
     */
    @SneakyThrows
    private void issuedMsg(CarEnexResponse carEnexResponse, Long parkId, String parkCode, String deviceNo, String plateNum) {
        String show = carEnexResponse.getShow();
        String say = carEnexResponse.getSay();
        log.info("车辆信息返回：{}", carEnexResponse);
        // Both show and say text are required; if either is blank, nothing is sent to any device.
        if(StringUtils.isBlank(show) || StringUtils.isBlank(say)){
            return;
        }
        Integer showDeviceType = carEnexResponse.getShowDeviceType();
        // When the response leaves the display type unset, the park's configured display terminal
        // is used instead.
        if (Objects.isNull(showDeviceType)) {
            ObjectResponse<ParkConfig> objectResponse = parkService.getParkConfig(parkId);
            ParkConfig parkConfig = objectResponse.getData();
            log.info("车场信息:{}", parkConfig);
            showDeviceType = parkConfig.getDisplayTerminal();
        }
        // Type 2 uses the LCD path, which also sends the QR code URL; any other value uses the
        // plain hint device with the show type and extended text.
        if (NumberUtils.toPrimitive(showDeviceType) == 2) {
            // 双摄业务
            LcdHintRequest hintRequest = new LcdHintRequest();
            hintRequest.setSay(say);
            hintRequest.setShow(show);
            hintRequest.setPlateNum(plateNum);
            hintRequest.setQrCodeUrl(carEnexResponse.getQrCodeUrl());
            String msgId = lcdHintService.showAndSay(parkId, parkCode, deviceNo, hintRequest);
            // A null message id is only logged; the correction still reports success.
            if (msgId == null) {
                log.info("[双摄业务] 语音显示指令下发失败, 参数[{}]", hintRequest);
            }
        } else {
            Integer showType = carEnexResponse.getShowType();
            // 单业务
            HintRequest hintRequest = new HintRequest();
            hintRequest.setSay(say);
            hintRequest.setShow(show);
            hintRequest.setPlateNum(plateNum);
            hintRequest.setShowType(showType);
            hintRequest.setExtendShow(carEnexResponse.getExtendShow());
            String msgId = hintService.showAndSay(parkId, parkCode, deviceNo, hintRequest);
            if (msgId == null) {
                log.info("[双摄业务] 语音显示指令下发失败, 参数[{}]", hintRequest);
            }
        }
    }


    /**
     * 处理出场开闸请求
     */
    private void openBrake(CarEnexResponse carEnexResponse, String parkCode, String channelCode, String plateNum) {
        Integer openFlag = carEnexResponse.getOpenFlag();
        // The barrier is requested only when the open flag is 1; otherwise the correction finishes
        // without opening it.
        if (NumberUtils.toPrimitive(openFlag) == 1) {
            OpenBrakeRequest openBrakeRequest = new OpenBrakeRequest();
            openBrakeRequest.setAisleCode(channelCode);
            openBrakeRequest.setParkCode(parkCode);
            openBrakeRequest.setRecordType(2);
            openBrakeRequest.setPlateNum(plateNum);
            openBrakeRequest.setReasonType(1);
            manageService.requestOpenBrake(openBrakeRequest);
        }
    }

}
