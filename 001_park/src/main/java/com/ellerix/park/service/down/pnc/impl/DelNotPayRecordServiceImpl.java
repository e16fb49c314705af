/*
 * Tells a PNC park to delete an unpaid-fee record. The local order number goes into bizContent
 * under orderId and is sent by signAndSend under the 欠费记录删除 service name. A null message ID
 * becomes 3003 and any other ID is reported as success, without waiting for the park's reply.
 */
package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.cloudcenter.domain.enumeration.DownServiceEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.service.handle.PncDownHandle;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 端网云车场欠费记录删除下发
 */
@Service
public class DelNotPayRecordServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(DelNotPayRecordServiceImpl.class);

    @Resource
    private PncDownHandle downHandle;

    public ObjectResponse<Void> sendDelMessage(String localOrderNum, Long parkId) {
        Map<String, Object> bizContent = new HashMap<>();
        // orderId holds the local order number exactly as passed in; nothing is looked up here.
        bizContent.put("orderId", localOrderNum);
        String messageId = downHandle.signAndSend(parkId, DownServiceEnum.欠费记录删除.getServiceName(), bizContent);
        log.info("[欠费记录删除下发] parkId[{}], orderId[{}], messageId[{}]", parkId, localOrderNum, messageId);
        return messageId == null ? ObjectResponse.failed("3003") : ObjectResponse.success();
    }
}
