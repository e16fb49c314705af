/*
 * Sends an upgrade command to one camera and relays the camera's reply. execute looks up the park
 * to get its code, sends the UpgradeRequest through P2cDownHandle and returns the message ID. It
 * fails when the park is not found or the message ID is null. dealResponse hands the reply to the
 * shared handler with the upgrade command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.UpgradeRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 升级指令下发
 */
@Service("p2cUpgradeServiceImpl")
public class UpgradeServiceImpl implements ResponseService<String> {

    private static final Logger log = LoggerFactory.getLogger(UpgradeServiceImpl.class);

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private ParkService parkService;

    /**
     * 向相机下发升级指令，返回消息ID；相机未连接时抛出3003
     */
    public String execute(UpgradeRequest upgradeRequest, String serialNumber, Long parkId) {
        ObjectResponse<Park> parkResponse = parkService.findByParkId(parkId);
        // The park must be found before its data is read, because the park code it holds is what
        // send routes by.
        ObjectResponse.notError(parkResponse, "车场不存在");
        Message<UpgradeRequest> message = new Message<>(parkId, P2cDownCmdEnum.升级指令下发.getCmdType(), upgradeRequest);
        String messageId = p2cDownHandle.send(parkResponse.getData().getParkCode(), serialNumber, message);
        // Logged before the null check, so failed sends are recorded with their task ID too.
        log.info("<端云-升级指令下发> sn[{}]，任务[{}]，messageId[{}]", serialNumber, upgradeRequest.getTaskId(), messageId);
        if (messageId == null) {
            // A null message ID is thrown as 3003 with the text 相机未连接, not returned, unlike the
            // soft-trigger and snapshot services.
            throw new ResponseBodyException("3003", "相机未连接");
        }
        return messageId;
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.升级指令下发.getCmdType());
    }
}
