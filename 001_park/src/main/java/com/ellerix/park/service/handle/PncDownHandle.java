/*
 * Builds, signs and sends a request to a park's PNC. It loads the park, fills a request with the
 * park code, service name, a new message id and the payload, and signs it with the park's key. The
 * request text is cached in Redis under the message id, then delivered either as a WebSocket
 * message published on a Redis topic or over MQTT, depending on a per-park flag. The park-code
 * overload resolves the park and delegates to the id overload. The async variant calls the id
 * overload and, only on success, stores a send record under the same message id.
 */
package com.ellerix.park.service.handle;

import com.alibaba.fastjson.JSON;
import com.ellerix.basics.dao.park.ParkDao;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.common.constants.RedisKeyConstants;
import com.ellerix.common.constants.TimeOutConstants;
import com.ellerix.common.domain.WebSocketMessage;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.SignTools;
import com.ellerix.common.utils.Slf4jUtils;
import com.ellerix.common.utils.SpringUtils;
import com.ellerix.common.utils.UUIDTools;
import com.ellerix.cloudcenter.domain.enumeration.SendOperTypeEnum;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.mqtt.MqttSendServer;
import com.ellerix.third.utils.RedisUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 端网云下发处理类
 *
 */
@Component
public class PncDownHandle {

    private static final Logger log = LoggerFactory.getLogger(PncDownHandle.class);

    @Autowired
    private ParkDao parkDao;
    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    private MqttSendServer mqttSendServer;

    /**
     * Signs the request with the park's key and sends it to the park's PNC over the protocol in
     * "pnc:protocol" (1 => WS, else MQTT). The sent text is kept under "send_" + messageId, where
     * PublicHandle.getDataFromRedis reads it to resend. Returns the message id, or null when the
     * park is unknown or the send failed.
     */
    public <T> String signAndSend(Long parkId, String serviceName, T bizContent) {
        // The park is loaded first because both its code and its signing key come from it.
        Park park = parkDao.selectById(parkId);
        if (park == null) {
            log.warn("<端网云下发> 车场不存在，parkId[{}]，serviceName[{}]", parkId, serviceName);
            return null;
        }
        String parkCode = park.getParkCode();
        // A fresh id is made on every call, so sending the same payload twice gives two separate
        // cache entries.
        String messageId = UUIDTools.getUuid();

        DataCenterBaseRequest request = new DataCenterBaseRequest();
        request.setParkCode(parkCode);
        request.setServiceName(serviceName);
        request.setMessageId(messageId);
        request.setBizContent(bizContent);
        // The sign is computed only after every other field is set, so it covers the code, service
        // name, message id and payload; changing a field after this line would make the sent sign
        // not match.
        request.setSign(SignTools.getMD5Sign(request, park.getKey()));
        String content = JsonUtils.toString(request);
        // The content is cached before the send is tried, so it is present even when the send
        // fails, until REDIS_TIMEOUT expires.
        redisUtils.set("send_" + messageId, content, TimeOutConstants.REDIS_TIMEOUT.longValue());

        boolean isSend;
        // A park with no field in the hash reads as null and takes the MQTT branch.
        String type = redisUtils.hGet("pnc:protocol", parkId.toString(), String.class);
        if ("1".equals(type)) {
            WebSocketMessage webSocketMessage = WebSocketMessage.buildMessage("pnc", parkCode, content)
                    .setProtocolType(1).setTrace(Slf4jUtils.getTraceId());
            // The message is published on a Redis pub/sub topic rather than written to a socket
            // here. isSend becomes true once the publish call returns, with no delivery
            // confirmation.
            redisUtils.getStringRedisTemplate().convertAndSend(RedisKeyConstants.SOCKET_MSG_TOPIC, JSON.toJSONString(webSocketMessage));
            isSend = true;
        } else {
            // MQTT is the only path whose result decides success.
            isSend = mqttSendServer.sendMessage(parkCode, content);
        }
        log.info("<端网云下发> {}，parkCode[{}]，protocol[{}]，msgid[{}]，内容[{}]", isSend ? "成功" : "失败",
                parkCode, type, messageId, content);
        // On failure null is returned, but the cached content stays until it expires.
        return isSend ? messageId : null;
    }

    /**
     * The same as signAndSend by park id, for a park given by its code.
     */
    public <T> String signAndSend(String parkCode, String serviceName, T bizContent) {
        // The code is resolved only to get the id; the id overload then loads the park again.
        Park park = parkDao.selectLimitOne(Wrappers.<Park>lambdaQuery().eq(Park::getParkCode, parkCode));
        if (park == null) {
            log.warn("<端网云下发> 车场不存在，parkCode[{}]，serviceName[{}]", parkCode, serviceName);
            return null;
        }
        return signAndSend(park.getId(), serviceName, bizContent);
    }

    /**
     * Sends like signAndSend and keeps the send record ("MQ_RECORD_" + messageId: the request, the
     * lane, the reply topic and extra info) for the PNC's asynchronous answer.
     */
    public <T> String signAndSendAsyncResult(Long parkId, String parkCode, String key, String serviceName, T bizContent,
                                             String channelId, String topic, String extraInfo) {
        // No record is written when the send fails, so a null here leaves nothing behind under
        // "MQ_RECORD_".
        String messageId = signAndSend(parkId, serviceName, bizContent);
        if (messageId == null) {
            return null;
        }
        // params keeps the original payload, not the signed text, and env records the active
        // Spring profile.
        SendInfoRecord<T> sendInfoRecord = new SendInfoRecord<>();
        sendInfoRecord.setMessageId(messageId);
        sendInfoRecord.setParkId(parkId);
        sendInfoRecord.setParkCode(parkCode);
        sendInfoRecord.setParams(bizContent);
        sendInfoRecord.setTarget(channelId);
        sendInfoRecord.setOperType(SendOperTypeEnum.请求.getOperType());
        sendInfoRecord.setTopic(topic);
        sendInfoRecord.setEnv(SpringUtils.getActiveProfile());
        sendInfoRecord.setExtraInfo(extraInfo);
        // The same timeout as the cached content is used, and both entries are keyed by the same
        // message id.
        redisUtils.set("MQ_RECORD_" + messageId, sendInfoRecord, TimeOutConstants.REDIS_TIMEOUT.longValue());
        // key appears only in this log line, and parkCode is stored as given without checking it
        // against parkId.
        log.info("<端网云异步下发> key[{}]，serviceName[{}]，msgid[{}]", key, serviceName, messageId);
        return messageId;
    }
}
