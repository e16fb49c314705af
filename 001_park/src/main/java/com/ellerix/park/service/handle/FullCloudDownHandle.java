/*
 * Sends commands down to a camera identified by serial number through DownMsgService, then matches
 * each camera reply to its request. send wraps the message payload in a RequestDTO and skips
 * sending when no device info is cached. On a successful send it stores a SendInfoRecord in Redis
 * under "MQ_RECORD_" plus the returned message id. dealResponse reads that record back by message
 * id and does one of three things: it sends a pending follow-up payload; it writes the reply under
 * "RESP_MSG_" for a waiting caller and notifies a NotifyService bean for commands in
 * SYNC_CMD_LIST; or it reports the outcome to the task center when the record carries a serviceId.
 */
package com.ellerix.park.service.handle;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.NotifyService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.FullCloudDownCmdEnum;
import com.ellerix.cloudcenter.domain.enumeration.SendOperTypeEnum;
import com.ellerix.cloudcenter.domain.request.NotifyRequest;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.ServiceEnum;
import com.ellerix.common.constants.TimeOutConstants;
import com.ellerix.common.domain.SendRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.ReflectUtils;
import com.ellerix.common.utils.SpringUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.fullcloud.api.DownMsgService;
import com.ellerix.park.domain.dto.full.RequestDTO;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.Message;
import com.ellerix.park.service.factory.SendServiceFactory;
import com.ellerix.park.service.impl.TaskCenterServiceImpl;
import com.ellerix.third.domain.entity.third.SendInfoRecord;
import com.ellerix.third.utils.RedisUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 纯云接口下发处理类
 *
 */
@Component
public class FullCloudDownHandle {

    private static final Logger log = LoggerFactory.getLogger(FullCloudDownHandle.class);

    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private CacheHandle cacheHandle;

    @Autowired
    private TaskCenterServiceImpl taskCenterService;

    @Autowired
    private DownMsgService downMsgService;

    /**
     * Commands whose replies go straight into Redis for a polling caller, and not to the task
     * center. This happens only when the record has no serviceId. Lookup uses contains, so how
     * many times a command appears makes no difference.
     */
    private static final List<String> SYNC_CMD_LIST = new ArrayList<>();
    static {
        SYNC_CMD_LIST.add(FullCloudDownCmdEnum.远程开关闸.getCmd());
        SYNC_CMD_LIST.add(FullCloudDownCmdEnum.白名单数据查询.getCmd());
        SYNC_CMD_LIST.add(FullCloudDownCmdEnum.图片抓拍.getCmd());
        SYNC_CMD_LIST.add(FullCloudDownCmdEnum.屏显信息下发.getCmd());
        SYNC_CMD_LIST.add(FullCloudDownCmdEnum.屏显信息下发.getCmd());
        SYNC_CMD_LIST.add(FullCloudDownCmdEnum.车队模式下发.getCmd());
    }

    /**
     * Holds cmdType values and is compared with the recorded serviceType. A successful reply for
     * these types notifies the task center right away, without asking cacheHandle.retSendDevice
     * whether the other target devices have replied.
     */
    private static final List<Integer> ALL_RET_EXCLUDE_LIST = new ArrayList<>();

    static {
        ALL_RET_EXCLUDE_LIST.add(FullCloudDownCmdEnum.名单数据清空.getCmdType());
    }

    /**
     * Sends with no topic and no extra info, both of which are saved in the request record as
     * null.
     */
    public <T> String send(String parkCode, String serialNumber, Message<T> message) {
        return send(parkCode, serialNumber, message, null);
    }

    public <T> String send(String parkCode, String serialNumber, Message<T> message, String topic) {
        return send(parkCode, serialNumber, message, topic, null);
    }

    /**
     * Returns the message id of the sent command, or null when the device has no cached info or
     * the send fails. clientName only feeds the log line.
     */
    public <T> String send(String parkCode, String serialNumber, Message<T> message, String topic, String extraInfo) {
        Integer reqServiceType = message.getReqServiceType();
        T payload = message.getPayload();
        String clientName = parkCode + "_" + serialNumber;
        RequestDTO requestDTO = new RequestDTO();
        // The wire command type is derived from reqServiceType through
        // FullCloudDownCmdEnum.getCmd.
        requestDTO.setType(FullCloudDownCmdEnum.getCmd(reqServiceType));
        requestDTO.setBody(payload);

        TokenDeviceVo tokenInfo = cacheHandle.getDeviceInfo(serialNumber);
        log.info("serialNumber[{}] tokenInfo[{}]", serialNumber, tokenInfo);
        // An unknown device returns before anything is sent or recorded.
        if (tokenInfo == null) {
            return null;
        }
        ObjectResponse<String> objectResponse;
        // A non-blank messageId is handed to the sender so that an existing id is reused, as
        // dealResponse does when it sends a follow-up payload.
        if (StringUtils.isNotBlank(message.getMessageId())) {
            objectResponse = downMsgService.sendDownMessage(requestDTO, serialNumber, message.getMessageId());
        } else {
            objectResponse = downMsgService.sendDownMessage(requestDTO, serialNumber);
        }
        boolean success = ObjectResponse.isSuccess(objectResponse);
        // Only a successful response supplies the message id, so a failed send returns null.
        String messageId = success ? objectResponse.getData() : null;
        log.info("[纯云MQTT] 下发{}，相机:[{}]，内容为:{}, 返回[{}]", success ? "成功" : "失败", clientName,
                JsonUtils.toString(requestDTO), messageId);
        if (success) {
            // The record is written only after a successful send, so a failed send leaves nothing
            // for dealResponse to match.
            addRequestRecord(message, parkCode, messageId, payload, serialNumber, topic, extraInfo);
        }
        return messageId;
    }

    /**
     * 处理响应数据
     *
     * @param p2cBaseResponse
     * @param parkId
     * @param serviceType
     */
    public void dealResponse(P2cBaseResponse<String> p2cBaseResponse, Long parkId, Integer serviceType) {
        String messageId = p2cBaseResponse.getMessageId();
        SendInfoRecord<Object> sendinfoRecord = redisUtils.get("MQ_RECORD_" + messageId, SendInfoRecord.class);

        // A missing record, because it expired or was never stored, is replaced by a minimal one
        // built from the arguments. That record has no serviceId and no follow-up payload, so only
        // a command in SYNC_CMD_LIST gets any handling; any other reply is dropped.
        if (sendinfoRecord == null) {
            sendinfoRecord = new SendInfoRecord();
            sendinfoRecord.setServiceType(serviceType);
            sendinfoRecord.setMessageId(messageId);
            sendinfoRecord.setParkId(parkId);
        }

        // 有多条指令, 需要下发补充
        if (sendinfoRecord.getNextPayLoad() != null) {
            // The follow-up reuses the recorded fields through Spring's BeanUtils.copyProperties.
            // The pending payload becomes the body and nextPayLoad is cleared, so send rewrites
            // the record without a follow-up. The reply to that follow-up then takes the normal
            // path. The current reply's code is not inspected.
            Message<Object> message = new Message<>();
            BeanUtils.copyProperties(sendinfoRecord, message);
            message.setPayload(sendinfoRecord.getNextPayLoad());
            message.setNextPayLoad(null);
            message.setMessageId(sendinfoRecord.getMessageId());
            send(sendinfoRecord.getParkCode(), sendinfoRecord.getTarget(),
                    message, sendinfoRecord.getTopic(), sendinfoRecord.getExtraInfo());
            return;
        }
        // The recorded serviceType replaces the argument. For a minimal record the two are the
        // same value.
        serviceType=sendinfoRecord.getServiceType();
        Integer code = p2cBaseResponse.getCode();
        String cmd = p2cBaseResponse.getCmd();
        String msg = p2cBaseResponse.getMsg();
        String data = p2cBaseResponse.getData();

        String key = "RESP_MSG_" + messageId;
        // 特殊指令直接写缓存数据
        if (SYNC_CMD_LIST.contains(cmd) && sendinfoRecord.getServiceId() == null) {
            // The reply is rebuilt as an ObjectResponse with its numeric code turned into a
            // string. It is written to Redis before the notifier runs, so a failing notifier
            // cannot stop a polling caller from seeing it.
            ObjectResponse<String> retResponse = new ObjectResponse<>();
            retResponse.setCode(String.valueOf(code));
            retResponse.setMsg(msg);
            retResponse.setData(data);
            redisUtils.set(key, retResponse, TimeOutConstants.REDIS_TIMEOUT.longValue());

            try {
                // Looks up the NotifyService bean for this command and converts the stored params,
                // via JSON, into the first generic type of that bean's interface. notify therefore
                // receives a typed object. ResponseBodyException and ClassCastException are
                // ignored and other exceptions are only logged; in every case the method then
                // returns.
                NotifyService<Object> notifyService = SendServiceFactory.getFullCloudBean(cmd, NotifyService.class);
                sendinfoRecord.setParams(JSONObject.parseObject(JsonUtils.toString(sendinfoRecord.getParams()),
                        ReflectUtils.getInterfaceGenericTypes(NotifyService.class, notifyService)[0]));
                notifyService.notify(messageId, retResponse, sendinfoRecord);

            } catch (ResponseBodyException | ClassCastException e) {
                // ignore

            } catch (Exception e) {
                log.warn("{} Bean error", cmd, e);
            }

            // Long values are cut for logging. For example, a 3000-character value logs its first
            // 1024 characters followed by "...".
            int valueLen = retResponse.toString().length();
            log.info("[相机响应处理] 写入redis成功,key[{}],value[{}]", key, valueLen > 1024 ? retResponse.toString().substring(0, 1024) + "..." : retResponse);
            return;
        }
        // 业务数据响应需要区分场景
        Long serviceId = sendinfoRecord.getServiceId();
        // With no serviceId at this point, the reply is neither cached nor reported.
        if (serviceId != null) {
            // 通知TASKCENTER
            NotifyRequest notifyRequest = new NotifyRequest();
            notifyRequest.setTargetService(ServiceEnum.Data.getType());
            notifyRequest.setOne(sendinfoRecord.getTarget());
            notifyRequest.setServiceId(serviceId);
            notifyRequest.setServiceType(serviceType);
            notifyRequest.setTaskId(sendinfoRecord.getTaskId());
            notifyRequest.setRecordId(sendinfoRecord.getRecordId());
            // Any code other than the success code and 405 counts as a failure. The cause is msg,
            // or "未知错误" when msg is null.
            if (!code.equals(CodeEnum.成功.getCode()) && code != 405) {
                notifyRequest.setSuccess(false);
                notifyRequest.setCause(msg == null ? "未知错误" : msg);
                taskCenterService.notify(notifyRequest);
            } else {
                notifyRequest.setSuccess(true);
                // The SendRequest identifies this task and record, so that cacheHandle can tell
                // whether every target device has replied.
                SendRequest sendRequest = new SendRequest();
                sendRequest.setParkId(parkId);
                sendRequest.setServiceId(serviceId);
                sendRequest.setServiceType(serviceType);
                sendRequest.setTaskId(sendinfoRecord.getTaskId());
                sendRequest.setRecordId(sendinfoRecord.getRecordId());
                // 清空名单不需要缓存判断，直接通知
                if (ALL_RET_EXCLUDE_LIST.contains(serviceType)) {
                    taskCenterService.notify(notifyRequest);
                } else {
                    boolean isAllRet = cacheHandle.retSendDevice(sendRequest, sendinfoRecord.getTarget());
                    // The task center is notified only when retSendDevice returns true for this
                    // target. Otherwise this successful reply produces no notification.
                    if (isAllRet) {
                        log.info("准备通知TaskCenter：{}", notifyRequest);
                        taskCenterService.notify(notifyRequest);
                    }
                }

            }
        }
    }

    /**
     * 保存请求日志
     *
     * @param message
     * @param parkCode
     * @param messageId
     * @param t
     * @param serialNumber
     * @param topic
     * @param extraInfo
     * @param <T>
     */
    private <T> void addRequestRecord(Message<T> message, String parkCode, String messageId, Object t,
                                      String serialNumber, String topic, String extraInfo) {
        // Stores the raw payload as params, marks the record as a request, and tags it with the
        // active Spring profile. The record keeps the message's nextPayLoad so dealResponse can
        // send it later. It lives for REDIS_TIMEOUT, and a reply that arrives after expiry falls
        // to the minimal-record path.
        SendInfoRecord<Object> sendinfoRecord = new SendInfoRecord<>();
        sendinfoRecord.setMessageId(messageId);
        sendinfoRecord.setParkCode(parkCode);
        sendinfoRecord.setParkId(message.getParkId());
        sendinfoRecord.setParams(t);
        sendinfoRecord.setServiceId(message.getServiceId());
        sendinfoRecord.setServiceType(message.getServiceType());
        sendinfoRecord.setReqServiceType(message.getReqServiceType());

        sendinfoRecord.setTarget(serialNumber);
        sendinfoRecord.setOperType(SendOperTypeEnum.请求.getOperType());
        sendinfoRecord.setTaskId(message.getTaskId());
        sendinfoRecord.setRecordId(message.getRecordId());
        sendinfoRecord.setTopic(topic);
        sendinfoRecord.setEnv(SpringUtils.getActiveProfile());
        sendinfoRecord.setExtraInfo(extraInfo);
        sendinfoRecord.setNextPayLoad(message.getNextPayLoad());
        redisUtils.set("MQ_RECORD_" + messageId, sendinfoRecord, TimeOutConstants.REDIS_TIMEOUT.longValue());
    }

}
