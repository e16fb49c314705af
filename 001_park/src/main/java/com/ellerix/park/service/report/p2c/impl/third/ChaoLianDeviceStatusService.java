/*
 * Turns a device status message into a ChaoLian device-state request and sends it through
 * ChaoLianService. ThirdDeviceStatusService looks up this bean by its name when a park's
 * configured link is ChaoLian and calls deviceStatus. That method builds the request and returns
 * the service's response unchanged.
 */
package com.ellerix.park.service.report.p2c.impl.third;

import com.ellerix.base.domain.DeviceStatusMsg;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.partner.api.ChaoLianService;
import com.ellerix.partner.domain.chaolian.Constants;
import com.ellerix.partner.domain.chaolian.DeviceStateRequest;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The name must keep the form third.<link>.DeviceStatusService. Otherwise the dispatcher cannot
 * find this bean and uses its default handler, which sends nothing.
 */
@Component("third.ChaoLian.DeviceStatusService")
public class ChaoLianDeviceStatusService implements ThirdDeviceStatusService.DeviceStatusHandler {

    private static final Logger log = LoggerFactory.getLogger(ChaoLianDeviceStatusService.class);

    @Autowired
    private ChaoLianService chaoLianService;


    @Override
    public ObjectResponse<Void> deviceStatus(Park park, ParkDevice device, DeviceStatusMsg deviceStatus) {
        DeviceStateRequest request = buildRequest(park, device, deviceStatus);
        // Whether the request succeeded is left to the returned response; nothing is checked or
        // retried here.
        return chaoLianService.deviceStateRequest(request);
    }

    /**
     * 构建请求实体
     *
     * @param park         停车场
     * @param device       设备
     * @param deviceStatus 设备状态
     *
     * @return 设备状态推送请求实体
     */
    private DeviceStateRequest buildRequest(Park park, ParkDevice device, DeviceStatusMsg deviceStatus) {
        DeviceStateRequest request = new DeviceStateRequest();

        //车场配置
        request.setParkId(park.getParkCode());
        //设备配置
        request.setDeviceCode(device.getSerialNumber());
        request.setDeviceIp(device.getIp());
        request.setDeviceName(device.getDeviceNo());
        // Every device is reported with the main camera type, whatever kind of device it is.
        request.setDeviceType(Constants.DEVICE_TYPE_MAIN_CAMERA);

        //设备状态
        if(NumberUtils.toPrimitive(deviceStatus.getStatus()) == 1){
            request.setStatus("1").setRemark("在线");
        }else{
            request.setStatus("0").setRemark("离线");
        }

        // A missing timestamp falls back to the current time. Times are formatted to the second
        // using the default time zone of the JVM.
        String datetime = DateFormatUtils.format(deviceStatus.getDateTime() == null ? new Date() : deviceStatus.getDateTime(), "yyyy-MM-dd HH:mm:ss");
        request.setStatusTime(datetime);

        return request;
    }
}
