/*
 * Reads the park's config through ParkService on every build call and uses its dataCollection
 * value to choose the bean that handles a gate or screen command. Full-cloud parks get beans from
 * the full-cloud registry of SendServiceFactory. One mode gets a named Spring bean for gate
 * commands only. Every other value, including a failed config lookup, falls back to the P2C
 * registry.
 */
package com.ellerix.park.handle;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.basics.utils.Spring;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.DataCollectionEnum;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.down.ExHintService;
import com.ellerix.park.service.down.RemoteOperaService;
import com.ellerix.park.service.factory.SendServiceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Picks the gate and hint senders of a park by its connection mode: full cloud (MQTT), Dahua (gate only) or
 * camera (P2C).
 */
@Component
public class DeviceDownServiceFactory {

    @Autowired
    private ParkService parkService;

    public RemoteOperaService buildRemoteOperaService(String parkCode) {
        Integer dataCollection = dataCollection(parkCode);
        if (DataCollectionEnum.纯云.getType().equals(dataCollection)) {
            return SendServiceFactory.getFullCloudBean(FullCloudDownCmdEnum.远程开关闸.getCmd(), RemoteOperaService.class);
        }
        if (DataCollectionEnum.大华.getType().equals(dataCollection)) {
            // Fetched by bean name rather than from a command registry; screen hints have no
            // matching branch and take the P2C path for this mode.
            return Spring.getBean("dahuaOpenServiceImpl");
        }
        return SendServiceFactory.getP2cBean(P2cDownCmdEnum.远程开关闸.getCmd(), RemoteOperaService.class);
    }

    public ExHintService buildExHintService(String parkCode) {
        if (DataCollectionEnum.纯云.getType().equals(dataCollection(parkCode))) {
            return SendServiceFactory.getFullCloudBean(FullCloudDownCmdEnum.屏显信息下发.getCmd(), ExHintService.class);
        }
        return SendServiceFactory.getP2cBean(P2cDownCmdEnum.屏显信息.getCmd(), ExHintService.class);
    }

    /**
     * Returns null when the config response is not successful; null equals no enum type, so both
     * build methods then choose their P2C bean.
     */
    private Integer dataCollection(String parkCode) {
        ObjectResponse<ParkConfig> parkConfig = parkService.getParkConfig(parkCode);
        return ObjectResponse.isSuccess(parkConfig) ? parkConfig.getData().getDataCollection() : null;
    }
}
