/*
 * Sends commands to robots over the IoT RPC service and pairs their replies by message id through
 * Redis. send writes MQ_RECORD_{id} only after a successful send, and dealResponse stores each
 * reply as RESP_MSG_{id} for whoever waits on it; both keys expire after REDIS_TIMEOUT.
 */
package com.ellerix.park.service.handle;

import com.ellerix.cloudcenter.domain.enumeration.P2rCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.SendOperTypeEnum;
import com.ellerix.cloudcenter.domain.request.p2c.P2rBaseRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2rBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.TimeOutConstants;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.open.api.AliyunIotRpcService;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.utils.RedisUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 机器人（P2R）下发与响应处理
 */
@Component
public class P2rMsgHandle {

    private static final Logger log = LoggerFactory.getLogger(P2rMsgHandle.class);

    @Autowired
    private CacheHandle cacheHandle;

    @Autowired
    private AliyunIotRpcService aliyunIotRpcService;

    @Autowired
    private RedisUtils redisUtils;

    /**
     * 下发到机器人，成功时返回消息id并记录 MQ_RECORD_{messageId}，机器人不在线或下发失败返回null
     */
    public <T> String send(Long parkId, String serialNumber, Integer cmdType, T payload) {
        // Maps cmdType to the command name of the first P2rCmdEnum entry with that type; an
        // unknown type yields null and the send is skipped.
        String cmd = Arrays.stream(P2rCmdEnum.values())
                .filter(value -> value.getCmdType().equals(cmdType))
                .map(P2rCmdEnum::getCmd)
                .findFirst().orElse(null);
        // The robot's cached session supplies the token; no cached session means the robot is
        // treated as offline.
        TokenDeviceVo tokenInfo = cacheHandle.getRobotDeviceInfo(serialNumber);
        if (cmd == null || tokenInfo == null) {
            log.info("<机器人下发> 未知命令或机器人不在线, serialNumber[{}], cmdType[{}]", serialNumber, cmdType);
            return null;
        }
        String messageId = UUIDTools.getUuid();
        P2rBaseRequest request = new P2rBaseRequest();
        request.setMessageId(messageId);
        request.setToken(tokenInfo.getToken());
        request.setBizContent(payload);
        boolean success = false;
        try {
            // Any exception from the RPC is logged and counted as a failure, so callers get null
            // instead of an error.
            success = ObjectResponse.isSuccess(aliyunIotRpcService.commonDown(request, cmd, serialNumber));
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
        }
        log.info("<机器人下发> {}, serialNumber[{}], cmd[{}], messageId[{}]", success ? "成功" : "失败", serialNumber, cmd, messageId);
        if (!success) {
            return null;
        }
        SendInfoRecord<Object> record = new SendInfoRecord<>();
        record.setMessageId(messageId);
        record.setParkId(parkId);
        record.setParams(payload);
        record.setReqServiceType(cmdType);
        record.setTarget(serialNumber);
        record.setOperType(SendOperTypeEnum.请求.getOperType());
        // The record is written only on success, so a null return leaves no Redis entry for that
        // message.
        redisUtils.set("MQ_RECORD_" + messageId, record, TimeOutConstants.REDIS_TIMEOUT.longValue());
        return messageId;
    }

    /**
     * 机器人响应：结果写入 RESP_MSG_{messageId} 供等待方读取
     */
    public void dealResponse(P2rBaseResponse response, String cmd, String serialNumber) {
        String messageId = response.getMessageId();
        // The send record is read only for the log; the reply is stored even when the record has
        // expired or was never written.
        SendInfoRecord<?> record = redisUtils.get("MQ_RECORD_" + messageId, SendInfoRecord.class);
        // The device's numeric code becomes the string code of an ObjectResponse, with the
        // device's message.
        ObjectResponse<String> result = new ObjectResponse<>(String.valueOf(response.getCode()), response.getMsg());
        redisUtils.set("RESP_MSG_" + messageId, result, TimeOutConstants.REDIS_TIMEOUT.longValue());
        log.info("<机器人响应> serialNumber[{}], cmd[{}], messageId[{}], 有发送记录[{}], 结果[{}]", serialNumber, cmd,
                messageId, record != null, result);
    }
}
