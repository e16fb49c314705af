package com.ellerix.park.service.down.pnc.impl;

import com.ellerix.park.service.handle.PncDownHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells a PNC park which of its orders the platform closed in a batch exit, so that the park's
 * local server closes them too.
 */
@Service
public class BatchSetExitServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(BatchSetExitServiceImpl.class);

    private static final String SERVICE_NAME = "batchSetExit";

    @Autowired
    private PncDownHandle pncDownHandle;

    /**
     * @param orderIds local order numbers of the park's orders
     * @param clean    1 when the orders were closed by a car inventory (车辆盘点), else 0
     */
    public String batchSend(Long parkId, List<String> orderIds, int clean) {
        Map<String, Object> bizContent = new HashMap<>();
        // The list is sent as given, so an empty list still produces a message.
        bizContent.put("orderIds", orderIds);
        bizContent.put("clean", clean);
        // The raw ID is returned. A null from signAndSend reaches the caller unchanged instead of
        // becoming 3003.
        String messageId = pncDownHandle.signAndSend(parkId, SERVICE_NAME, bizContent);
        log.info("[端网云批量离场下发] parkId[{}] 订单{} 盘点[{}] 消息ID[{}]", parkId, orderIds, clean, messageId);
        return messageId;
    }
}
