/*
 * Handles only the reply side of 批量下发. Each camera reply goes with its park ID to
 * P2cDownHandle.dealResponse, tagged with that command type. parkCode and sn are not used.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批量下发：相机对名单文件下发的应答，交给等待该消息的批量任务
 */
@Service("p2cBatchDownServiceImpl")
public class BatchDownServiceImpl implements ResponseService<String> {

    @Autowired
    private P2cDownHandle p2cDownHandle;

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.批量下发.getCmdType());
    }
}
