/*
 * Relays a robot print command. The park code and channel id from the request resolve through
 * CacheHandle to the channel's robot serial number. A PrintInfoRequest carrying the order id,
 * header, footer and QR code URL is then sent to that robot as the printer-info command. Success
 * requires both a serial number and a non-blank message id.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2rCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2r.PrintInfoRequest;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.cloudcenter.domain.request.pnc.RobotPrintInfoRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.p2r.impl.PrintInfoServiceImpl;
import com.ellerix.park.service.handle.P2rMsgHandle;
import com.ellerix.park.service.report.pnc.ReportService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 端云网
 */
@Service
@Slf4j
public class RobotPrintInfoServiceImpl extends AbstractService implements ReportService {

    @Autowired
    private PrintInfoServiceImpl printInfoService;

    @Autowired
    private CacheHandle cacheHandle;

    @Autowired
    private P2rMsgHandle p2rMsgHandle;

    @Override
    public ObjectResponse report(DataCenterBaseRequest dataCenterBaseRequest, Long parkId) {
        RobotPrintInfoRequest robotSayShowRequest = JsonUtils.convert2bean(dataCenterBaseRequest.getBizContent(), RobotPrintInfoRequest.class);
        verifyParams(robotSayShowRequest);
        //获取机器人设备序列号
        String serialNumber = cacheHandle.getChannelRobot(dataCenterBaseRequest.getParkCode(), robotSayShowRequest.getChannelId());
        // With no cached serial number, nothing is sent and the method falls to the failure below.
        if (serialNumber != null) {
            PrintInfoRequest printInfoRequest = new PrintInfoRequest();
            printInfoRequest.setOrderNum(robotSayShowRequest.getOrderId());
            printInfoRequest.setHeadMsg(robotSayShowRequest.getHeadMsg());
            printInfoRequest.setBottomMsg(robotSayShowRequest.getBottomMsg());
            printInfoRequest.setQrCodeUrl(robotSayShowRequest.getQrCodeUrl());
            // The returned message id shows whether the send went out. A blank or null id falls
            // through to the failure branch.
            String messageId = p2rMsgHandle.send(parkId, serialNumber, P2rCmdEnum.打印机信息下发.getCmdType(), printInfoRequest);
            if (StringUtils.isNotBlank(messageId)) {
                return ObjectResponse.success();
            }
        }
        // Reached both when the serial number is missing and when the send yields no message id.
        // Both cases return the "3003" device-offline failure.
        log.info("[端网云]机器人打印机信息失败，未获取到通道机器人序列号，parkCode[{}]，channelId[{}]", dataCenterBaseRequest.getParkCode(), robotSayShowRequest.getChannelId());
        return ObjectResponse.failed("3003", "机器人设备不在线");
    }
}
