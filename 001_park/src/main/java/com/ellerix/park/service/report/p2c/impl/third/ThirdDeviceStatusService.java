/*
 * Routes a device status message to a third-party handler chosen for each park. It finds the
 * device by serial number and then the device's park. It reads that park code's link name from
 * ThirdParkDeviceProperties and fetches the bean named third.<link>.DeviceStatusService. Park,
 * device and status are passed to that bean. Parks without a link get success and nothing is sent.
 */
package com.ellerix.park.service.report.p2c.impl.third;

import com.ellerix.base.domain.DeviceStatusMsg;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.utils.Spring;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.config.ThirdParkDeviceProperties;
import com.ellerix.park.domain.entity.park.Park;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("third.ThirdDeviceStatusService")
public class ThirdDeviceStatusService {

    private static final Logger log = LoggerFactory.getLogger(ThirdDeviceStatusService.class);


    @Autowired
    private ThirdParkDeviceProperties thirdParkDeviceProperties;
    @Autowired
    private ParkDeviceService parkDeviceService;
    @Autowired
    private ParkService parkService;

    public ObjectResponse<Void> deviceStatus(DeviceStatusMsg deviceStatus) {
        ObjectResponse<ParkDevice> deviceResp = parkDeviceService.getDeviceBySerialNumber(deviceStatus.getSn());
        if (!ObjectResponse.isSuccess(deviceResp)) {
            // A failed device or park lookup returns the not-found response that
            // returnNotFoundIfNull gives for null.
            return ObjectResponse.returnNotFoundIfNull(null);
        }
        ParkDevice device = deviceResp.getData();

        ObjectResponse<Park> parkResp = parkService.findByParkId(device.getParkId());
        if (!ObjectResponse.isSuccess(parkResp)) {
            return ObjectResponse.returnNotFoundIfNull(null);
        }
        Park park = parkResp.getData();

        String third = thirdParkDeviceProperties.getParkLink().get(park.getParkCode());
        if (StringUtils.isBlank(third)) {
            // An absent or blank link counts as success, so unlinked parks are not treated as
            // errors.
            return ObjectResponse.success();
        }

        // If getBean throws, for example because no bean exists for link Foo, DEFAULT_HANDLER
        // stays in place and success is returned.
        DeviceStatusHandler handler = DEFAULT_HANDLER;
        try {
            handler = Spring.getBean("third." + third + ".DeviceStatusService");
        } catch (Exception e) {
            // 未找到对应处理器时使用默认处理器
        }
        return handler.deviceStatus(park, device, deviceStatus);
    }


    /**
     * Implementations are registered under the bean name third.<link>.DeviceStatusService. The
     * default method returns success unless an implementation overrides it.
     */
    public interface DeviceStatusHandler {

        default ObjectResponse<Void> deviceStatus(Park park, ParkDevice device, DeviceStatusMsg deviceStatus) {
            return ObjectResponse.success();
        }
    }


    /**
     * Fallback used when the bean lookup throws; it always reports success.
     */
    private static final DeviceStatusHandler DEFAULT_HANDLER = new DeviceStatusHandler() {
        @Override
        public ObjectResponse<Void> deviceStatus(Park park, ParkDevice device, DeviceStatusMsg deviceStatus) {
            return ObjectResponse.success();
        }
    };


}
