/*
 * Polls Redis for replies stored under a message id and returns the first reply found before a
 * deadline. The main poll can resend the stored request once when half the time has passed, over
 * WebSocket through Redis pub/sub or over MQTT. When the park's heartbeat is recent it can instead
 * leave the loop and try a backup WebSocket push, then wait up to four seconds for a `RESP_MSG_`
 * reply. It also maps local order ids to order numbers and back through `OrderService` and reads
 * park configuration through `ParkService`. The SMS helpers build a notification request and log
 * the recipient and content.
 */
package com.ellerix.park.service.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.ops.OpsService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.constants.RedisKeyConstants;
import com.ellerix.common.domain.WebSocketMessage;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.Slf4jUtils;
import com.ellerix.open.domain.ApiBaseRequest;
import com.ellerix.open.domain.request.sms.SmsRequest;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.mqtt.MqttSendServer;
import com.ellerix.third.utils.RedisUtils;
import com.ellerix.user.domain.entity.ops.OpsUser;

import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 处理公共方法类
 *
 */
@Component
public class PublicHandle {

    private static final Logger log = LoggerFactory.getLogger(PublicHandle.class);

    private static final int INTERVAL = 50;  //轮询间隔50ms

    @Autowired
    private RedisUtils redisUtils;
    @Autowired
    @Lazy
    private OrderService orderService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private MqttSendServer mqttSendServer;
    /**
     * Placed inside the prefix of every message built by `sendSmg`; for example the value "test"
     * gives 【云平台test环境】.
     */
    @Value("${datacenter.environment}")
    private String environment;
    @Value("${datacenter.monitor.notify.phone}")
    private String notifyPhone;
    /**
     * When false, both SMS methods log the content and return before building any request.
     */
    @Value("${datacenter.monitor.notify.enabled}")
    private boolean enabled;
    @Autowired
    private OpsService opsService;
    @Resource
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 轮询查询messageId
     *
     * @param timeOut 超时时间(毫秒)
     */
    @Deprecated
    public ObjectResponse<String> getDataFromRedis(String messageId, Long timeOut) {
        // Passes false for resending, so this overload only polls until the timeout and returns
        // null if nothing arrives.
        return getDataFromRedis(messageId, timeOut, false);
    }

    /**
     * 轮询查询messageId
     *
     * @param timeOut         超时时间(毫秒)
     * @param isTimeoutSend   是否启用超时重发
     */
    @Deprecated
    public ObjectResponse<String> getDataFromRedis(String messageId, Long timeOut, boolean isTimeoutSend) {
        // `startTime` is reset to the current clock on each pass, so the loop ends once the clock
        // passes `endTime`; with `timeOut` 10000 that is about 200 passes at 50 ms, and the resend
        // point `halfTime` comes about 5000 ms in.
        long startTime = System.currentTimeMillis();
        long endTime = startTime + timeOut;
        long halfTime = startTime + (timeOut / 2);

        // Counts reads only for the log line, so the log shows how many polls came before the hit.
        int count = 1;

        boolean halfFlag = false;
        boolean isOpenWs = false;
        // Declared outside the loop so the payload and park code read in the resend branch are
        // still set for the fallback WebSocket send after the loop.
        String paraContent = "";
        String parkCode = "";

        while (endTime > startTime) {
            if (redisUtils.isValidity()) {
                //判断messageId是否存在
                if (redisUtils.exists(messageId)) {
                    // The anonymous `TypeReference` keeps the generic `String` data type when the
                    // cached JSON is deserialised.
                    ObjectResponse<String> data = redisUtils.get(messageId, new TypeReference<ObjectResponse<String>>() {
                    });
                    log.info("The {}th read from Redis, msgid[{}], return[{}]", count, messageId, data);
                    return data;
                }

                // 超过半数处理时间，重发mqtt消息
                if (isTimeoutSend && (halfTime < startTime && !halfFlag)) {
                    paraContent = redisUtils.get("send_" + messageId, String.class);
                    parkCode = (String) JsonUtils.parseMap(paraContent).get("parkCode");
                    Long endtime =redisUtils.get("PNC_HEART_PROFILE_" + parkCode,Long.class);
                    boolean isSend=false;
                    if (!Objects.isNull(endtime)) {
                        // The heartbeat value is compared with the millisecond clock: a heartbeat
                        // 60000 ms old is under the 180000 ms limit, so the loop ends and the
                        // backup WebSocket path runs instead of a resend.
                        if (startTime -endtime < 3*60*1000){
                            log.info("处理时间已过半未返回，msgid：{} 即将切换备用协议发送请求",messageId);
                            isOpenWs =true;
                            break;
                        }
                        // A missing heartbeat skips both log lines, and an old heartbeat logs this
                        // one; in both cases the code goes on to resend over the park's configured
                        // protocol.
                        log.info("msgid：{} 3分钟未上报心跳，无法切换备用协议，将继续使用主协议发送请求",messageId);
                    }

                    ObjectResponse<Park> parkResp = parkService.findByParkCode(parkCode);
                    Park park = parkResp.getData();
                    if (park==null){
                        log.warn("找不到车场信息|{}",parkCode);
                        // Leaves the loop with `isOpenWs` still false, so the method logs the
                        // timeout and returns null at once without waiting for the rest of the
                        // deadline.
                        break;
                    }


                    //获取协议类型 1=>WS，其他=>MQTT
                    String type = redisUtils.hGet("pnc:protocol", park.getId().toString(), String.class);
                    if ("1".equals(type)) {
                        WebSocketMessage webSocketMessage = WebSocketMessage.buildMessage("pnc", parkCode, paraContent)
                                .setProtocolType(1).setTrace(Slf4jUtils.getTraceId());
                        //发送订阅通道消息
                        redisUtils.getStringRedisTemplate().convertAndSend(RedisKeyConstants.SOCKET_MSG_TOPIC, JSON.toJSONString(webSocketMessage));
                        isSend = true;
                    } else {
                        //补发
                        isSend = mqttSendServer.sendMessage(parkCode, paraContent);
                    }
                    log.info("处理时间已过半，msgid：{} 仍未获取到返回信息，再次发送mqtt消息[{}]", messageId, isSend);
                    halfFlag = true;
                }
            }

            try {
                // An interrupt is only logged; the loop goes on polling until the deadline, and
                // `Thread.sleep` clears the interrupt flag when it throws.
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()), e);
            }

            startTime = System.currentTimeMillis();
            count++;
        }

        // Only set by the recent-heartbeat case; a null result from the backup path falls through
        // to the timeout log and a null return.
        if (isOpenWs){
            ObjectResponse objectResponse = sendWsMsg(messageId, parkCode, paraContent,timeOut);
            if (!Objects.isNull(objectResponse)) {
                return objectResponse;
            }
        }

        log.info("超时未查询到msgid：{}响应的信息！", messageId);
        return null;
    }

    private ObjectResponse sendWsMsg(String messageId, String parkCode, String paraJson,Long timeOut) {
        //发送WS，messageId带下划线时取其前缀作为相机标识拼接到客户端名
        String clientName = parkCode;
        // The prefix before the first underscore picks the camera: parkCode "P1" with messageId
        // "3_abc" gives "P1_3", and "abc" with no underscore gives "P1_0".
        String[] split = messageId.split("_");
        if (split.length > 1){
            clientName = clientName+"_"+split[0];
        }
        else {
            clientName = clientName + "_"+ 0;
        }

        boolean push = pushAll(clientName, paraJson);
        log.info("<端网云WS下发> 广播{}，相机:[{}]，内容为:{}", push ? "成功" : "失败", clientName, paraJson);


        // 等待WS响应，最多4秒
        String key = "RESP_MSG_" +messageId;
        // The four-second wait is fixed and does not depend on the caller's `timeOut`, so a
        // timed-out call can take up to its full timeout plus four seconds.
        Long startTime = System.currentTimeMillis();
        Long endTime = startTime+ 4000;
        int count = 1;


        while (endTime > startTime) {
            // A failed publish ends the wait on the first pass, so the method returns null without
            // reading Redis.
            if (!push){
                break;
            }
            if (redisUtils.isValidity()) {
                //判断messageId是否存在
                if (redisUtils.exists(key)) {
                    ObjectResponse data = redisUtils.get(key, ObjectResponse.class);
                    log.info("第{}次从redis中读取到了key：{}响应的信息：{}", count, key, data);
                    return data;
                }
            }

            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()), e);
            }

            startTime = System.currentTimeMillis();
            count++;
        }
        return null;
    }

    public boolean pushAll(String clientName,String content){
        try {

            // The client name is joined directly to the payload with no separator and published on
            // the `pncwebsocket` channel; any exception from publishing is caught and reported as
            // false.
            content = clientName+content;
            stringRedisTemplate.convertAndSend("pncwebsocket", content);
            return true;
        } catch (Exception e) {
            log.error("<redis广播发送> clientName：{} 广播失败",clientName,e);
            return false;
        }
    }

    /**
     * Looks up the order by park id and local order number and returns its platform order number;
     * `convert2OrderId` is the reverse lookup on the same query.
     */
    public String convert2OrderNum(Long parkId, String orderId) {
        if (orderId == null) {
            return null;
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(parkId);
        orderInfo.setLocalOrderNum(orderId);
        ObjectResponse<OrderInfo> byOrderInfo = orderService.findByOrderInfo(orderInfo);
        // The response is passed to `ObjectResponse.notError` before `getData()` is read; a null
        // order id returns null without any lookup.
        ObjectResponse.notError(byOrderInfo);
        return byOrderInfo.getData().getOrderNum();
    }
    public String convert2OrderId(Long parkId, String orderNum) {
        if (orderNum == null) {
            return null;
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setParkId(parkId);
        orderInfo.setOrderNum(orderNum);
        ObjectResponse<OrderInfo> byOrderInfo = orderService.findByOrderInfo(orderInfo);
        ObjectResponse.notError(byOrderInfo);
        return byOrderInfo.getData().getLocalOrderNum();
    }

    public int cloudType(String parkCode) {
        ObjectResponse<ParkConfig> parkConfigResponse = parkService.getParkConfig(parkCode);
        ObjectResponse.notError(parkConfigResponse);
        ParkConfig parkConfig = parkConfigResponse.getData();
        // Returns the park's `dataCollection` setting from the same configuration that
        // `parkConfig` returns whole.
        return parkConfig.getDataCollection();
    }

    public void sendSmg(String content) {
        if (!enabled) {
            log.info("<短信提醒> 功能未开启，跳过发送！内容：{}", content);
            return;
        }
        // Every message to the configured phone is prefixed with the environment name.
        String prefixContent = "【云平台" + environment + "环境】";
        ApiBaseRequest<SmsRequest> baseRequest = new ApiBaseRequest();
        SmsRequest smsRequest = new SmsRequest();
        smsRequest.setDesMobile(notifyPhone);
        smsRequest.setContent(prefixContent + content);
        smsRequest.setTimes((int) DateTools.unixTimestamp());
        baseRequest.setBizContent(smsRequest);
        // The recipient and content are written to the log, and the catch logs the whole request
        // if that fails.
        try {
            log.info("<短信提醒> 收信人：{}，内容：{}",
                    smsRequest.getDesMobile(), smsRequest.getContent());
        } catch (Exception e) {
            log.info("短信发送失败，参数：{}",  baseRequest, e);
        }
    }

    @Deprecated
    public void sendSmgToOpsUser(String content, Long parkId) {
        if (!enabled) {
            log.info("<短信提醒> 功能未开启，跳过发送！内容：{}", content);
            return;
        }
        String prefixContent = "";
        ApiBaseRequest<SmsRequest> baseRequest = new ApiBaseRequest();
        SmsRequest smsRequest = new SmsRequest();

        // The recipient is the operations user linked to the park; if that lookup does not
        // succeed, only a warning with the park id is logged.
        ObjectResponse<OpsUser> userObjectResponse = opsService.getPermissionUserByParkId(parkId);
        if (ObjectResponse.isSuccess(userObjectResponse)) {
            OpsUser opsUser = userObjectResponse.getData();
            smsRequest.setDesMobile(opsUser.getPhone());
            // Unlike `sendSmg`, no environment prefix is added because `prefixContent` is empty.
            smsRequest.setContent(prefixContent + content);
            smsRequest.setTimes((int) DateTools.unixTimestamp());
            baseRequest.setBizContent(smsRequest);
            try {
                log.info("<短信提醒> 收信人：{}，内容：{}",
                        smsRequest.getDesMobile(), smsRequest.getContent());
            } catch (Exception e) {
                log.warn("短信发送失败，参数：{}", baseRequest, e);
            }
        } else {
            log.warn("短信发送失败，未找到运维人员，车场ID：{}", parkId);
        }

    }
  
    /**
     * Same lookup as `cloudType`, but returns the whole configuration after the error check.
     */
    public ParkConfig parkConfig(String parkCode) {
        ObjectResponse<ParkConfig> parkConfigResponse = parkService.getParkConfig(parkCode);
        ObjectResponse.notError(parkConfigResponse);
        return parkConfigResponse.getData();
    }

}
