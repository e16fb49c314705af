/*
 * Sends blacklist rows to a park's cameras in two ways. send loads one row and pushes it as a
 * one-item list to every connected camera through SendMsgServiceImpl. batchSend and
 * batchSendRepeat load all of the park's rows, map each through toRequest, and hand the list, its
 * IDs and HEADERS to BatchDownBizHandle under 黑名单下发. Camera replies go to P2cDownHandle under that
 * same command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.basics.constants.TextConstant;
import com.ellerix.basics.dao.BlacklistDao;
import com.ellerix.basics.domain.entity.Blacklist;
import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.request.p2c.BlacklistRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.BatchDownBizHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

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
    @Autowired
    private BatchDownBizHandle<BlacklistRequest> batchDownBizHandle;

    /**
     * Column names in the same order as the fields toRequest fills. Changing one side means
     * changing the other.
     */
    private static final String[] HEADERS = {"id", "plate", "carType", "type", "status", "operateType"};

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        Blacklist blacklist = blacklistDao.selectById(sendRequest.getServiceId());
        // A missing row fails with 410, so no empty list is ever sent.
        if (blacklist == null) {
            return ObjectResponse.failed("410", TextConstant.getDefaultMessage("1", "黑名单记录不存在"));
        }
        // The payload type is a list, so a single row is wrapped as a one-item list.
        return sendMsgService.send2Park(sendRequest, parkCode, Collections.singletonList(toRequest(blacklist)));
    }

    @Override
    public ObjectResponse<Void> batchSend(BatchSendVO vo) {
        // Every row of the park is sent whatever its status. A park with no rows still reaches
        // batchDown with empty lists.
        List<BlacklistRequest> dataList = parkBlacklist(vo.getParkId());
        batchDownBizHandle.batchDown(vo, dataList, ids(dataList), HEADERS, P2cDownCmdEnum.黑名单下发.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        List<BlacklistRequest> dataList = parkBlacklist(vo.getParkId());
        // The rows are queried again for each repeat, so a retry carries the current data rather
        // than that of the first attempt.
        batchDownBizHandle.repeatBatch(vo, dataList, ids(dataList), HEADERS, P2cDownCmdEnum.黑名单下发.getCmdType());
        return ObjectResponse.success();
    }

    private List<BlacklistRequest> parkBlacklist(Long parkId) {
        return blacklistDao.selectList(Wrappers.<Blacklist>lambdaQuery().eq(Blacklist::getParkId, parkId))
                .stream().map(this::toRequest).collect(Collectors.toList());
    }

    private static List<Object> ids(List<BlacklistRequest> dataList) {
        // One ID per entry, in the same order as dataList.
        return dataList.stream().map(BlacklistRequest::getId).collect(Collectors.toList());
    }

    private BlacklistRequest toRequest(Blacklist blacklist) {
        // Only the six fields named in HEADERS are copied; no other column of the row is sent.
        BlacklistRequest request = new BlacklistRequest();
        request.setId(blacklist.getId());
        request.setPlate(blacklist.getPlate());
        request.setCarType(blacklist.getCarType());
        request.setType(blacklist.getType());
        request.setStatus(blacklist.getStatus());
        request.setOperateType(blacklist.getOperateType());
        return request;
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.黑名单下发.getCmdType());
    }
}
