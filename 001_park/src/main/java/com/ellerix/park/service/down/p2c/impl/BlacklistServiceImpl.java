package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.dao.BlacklistDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.BlacklistRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 黑名单下发：serviceId为黑名单ID
 */
@Service("p2cBlacklistServiceImpl")
public class BlacklistServiceImpl implements ResponseService<String>, DownService<List<BlacklistRequest>, Void> {

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private BlacklistDao blacklistDao;

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        Blacklist blacklist = blacklistDao.selectById(sendRequest.getServiceId());
        if (blacklist == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "黑名单记录不存在"));
        }
        BlacklistRequest request = new BlacklistRequest();
        request.setId(blacklist.getId());
        request.setPlate(blacklist.getPlate());
        request.setCarType(blacklist.getCarType());
        request.setType(blacklist.getType());
        request.setStatus(blacklist.getStatus());
        request.setOperateType(blacklist.getOperateType());
        return sendMsgService.send2Park(sendRequest, parkCode, Collections.singletonList(request));
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.黑名单下发.getCmdType());
    }
}
