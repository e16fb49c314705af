/*
 * Tells cameras to request their image-upload storage config. The command has no body, so null is
 * passed as the payload on the single send and on both batch paths. Replies go first to the batch
 * handle, then to the down handle under the OSS config command type.
 */
package com.ellerix.park.service.down.p2c.impl;

import com.ellerix.cloudcenter.domain.enumeration.P2cDownCmdEnum;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.BatchSendRepeatVO;
import com.ellerix.cloudcenter.domain.vo.BatchSendVO;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.AbstractConfigDownService;
import com.ellerix.park.service.down.p2c.DownService;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.SendMsgServiceImpl;
import com.ellerix.park.service.handle.BatchDownConfigHandle;
import com.ellerix.park.service.handle.P2cDownHandle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * OSS配置下发：相机向物联网平台申请上传图片的OSS配置，命令不带内容
 */
@Service("p2cOssConfigServiceImpl")
public class OssConfigServiceImpl extends AbstractConfigDownService implements ResponseService<String>, DownService<Object, Void> {

    @Autowired
    private P2cDownHandle p2cDownHandle;
    @Autowired
    private SendMsgServiceImpl sendMsgService;
    @Autowired
    private BatchDownConfigHandle<Object> batchDownConfigHandle;

    @Override
    public ObjectResponse<Void> send(SendRequest sendRequest, String parkCode) {
        // The request's serviceId is not read here; the command goes to the whole park with a null
        // payload.
        return sendMsgService.send2Park(sendRequest, parkCode, null);
    }

    @Override
    public ObjectResponse<Void> batchSend(BatchSendVO vo) {
        batchDownConfigHandle.batchDown(vo, null, P2cDownCmdEnum.OSS配置下发.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public ObjectResponse<Void> batchSendRepeat(BatchSendRepeatVO vo) {
        // The repeat carries the same null payload as the first batch.
        batchDownConfigHandle.repeatBatch(vo, null, P2cDownCmdEnum.OSS配置下发.getCmdType());
        return ObjectResponse.success();
    }

    @Override
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, String parkCode, String sn) {
        // Each reply reaches the batch handle before the down handle.
        batchDownConfigHandle.dealBatchResponse(p2cBaseResponse, parkId);
        p2cDownHandle.dealResponse(p2cBaseResponse, parkId, P2cDownCmdEnum.OSS配置下发.getCmdType());
    }
}
