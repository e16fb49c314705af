package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.VipInfoRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * VIP车辆下发：相机对VIP车辆下发的应答
 */
@Service("p2cVipInfoServiceImpl")
public class VipInfoServiceImpl implements ResponseService<String>, DownService<List<VipInfoRequest>, Void> {

    @Autowired
    private P2cDownHandle p2cDownHandle;

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.VIP车辆.getCmdType());
    }
}
