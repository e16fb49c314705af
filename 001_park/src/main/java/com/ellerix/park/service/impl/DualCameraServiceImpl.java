/*
 * Coordinates the master and slave cameras that watch one park channel, so that one plate
 * recognition decides the gate and display actions for a passage. preHandle runs for each camera's
 * callback first. It stores the raw message, rejects plates already in the channel's recent list,
 * publishes its own message under a short-lived Redis key, and polls the other camera's key
 * through getOtherCameraData. The slave stops whenever the master's data is present, and the
 * master picks which of the two messages to keep. The returned ResultCode is then given to
 * afterHandle, which sends the gate-open and voice/display commands and trims the device reply to
 * match.
 */
package com.ellerix.park.service.impl;

import com.ellerix.basics.domain.entity.park.ParkConfig;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.SwitchTypeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.ChannelRecentPlateNumsVo;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.utils.FixSizeLinkedList;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.common.utils.StringUtils;
import com.ellerix.park.dao.ChannelDualcameraDao;
import com.ellerix.park.domain.entity.ChannelDualcamera;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.P2cRemoteSwitchServiceImpl;
import com.ellerix.third.utils.RedisUtils;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description : 停车场双摄像机进出场业务实现
 */
@Service
public class DualCameraServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(DualCameraServiceImpl.class);

    /**
     * Receives one row per callback in saveChannelDualCamera.
     */
    @Autowired
    private ChannelDualcameraDao channelDualcameraDao;

    /**
     * Holds the MASTER_CHANNEL_/SLAVE_CHANNEL_ keys that the two cameras' requests use to see each
     * other, with millisecond expiry.
     */
    @Autowired
    private RedisUtils redisUtils;

    /**
     * Shared per-channel cache of recently handled plates and of the device serial number used
     * when sending commands.
     */
    @Autowired
    private CacheHandle cacheHandle;

    /**
     * open returns a message id, or null when the open command was not sent.
     */
    @Autowired
    private P2cRemoteSwitchServiceImpl remoteSwitchService;

    @Autowired
    private HintServiceImpl hintService;

    /**
     * Supplies the per-park wait time and comparison window that override the defaults in
     * preHandle.
     */
    @Autowired
    private ParkService parkService;

    /**
     * 轮询另一相机上报数据的间隔，单位:毫秒
     */
    private final static int INTERVAL = 50;

    /**
     * 进出场车牌识别回调前置处理
     *
     * @param p2CBaseRequest
     * @param parkId
     * @param channelCode
     * @param enexType
     * @param isMaster
     * @return
     */
    public ResultCode preHandle(P2cBaseRequest p2CBaseRequest, Long parkId, String parkCode, String serialNumber, String channelCode, Integer enexType, boolean isMaster) {
        // 报文入库
        saveChannelDualCamera(p2CBaseRequest, parkId, channelCode, enexType, serialNumber, isMaster);

        // 转化报文中的参数并获取上报车牌
        ChannelRecentPlateNumsVo channelRecentPlateNumsVo = resolveParamAndGetChannelPlateNumByinandoutType(p2CBaseRequest, enexType);

        // 判断此车牌是否处理过
        FixSizeLinkedList<ChannelRecentPlateNumsVo> msPlateNums = cacheHandle.getMSPlateNums(parkCode, channelCode);
        // A repeated plate throws 405 before any Redis write or polling, so no command is issued
        // twice. The plate is only added to the list after polling, so a master and slave arriving
        // inside the same wait window both pass this check.
        if (msPlateNums != null && msPlateNums.contains(channelRecentPlateNumsVo)) {
            log.info("<双摄相机前置处理> 该通道最近上报车牌中已处理过该车牌，车牌号：{}", channelRecentPlateNumsVo.getPlateNum());
            throw new ResponseBodyException("405", "此车牌已经处理过");
        }

        // 定义主从相机上报相差时间，单位:毫秒
        int SHIBIE_BETWEEN_TIME = 2000;

        //查询同步等待时间
        int WAIT_TIME = 500;
        // The defaults are 500 ms of waiting and a 2000 window. Each is replaced only when the
        // config call succeeds and that field is non-null; a failed call keeps both defaults.
        ObjectResponse<ParkConfig> configObjectResponse = parkService.getParkConfig(parkId);
        if (ObjectResponse.isSuccess(configObjectResponse)) {
            if (configObjectResponse.getData().getDualcameraTime() != null){
                WAIT_TIME = configObjectResponse.getData().getDualcameraTime();
            }
            if (configObjectResponse.getData().getDualcameraEnextime() != null){
                SHIBIE_BETWEEN_TIME = configObjectResponse.getData().getDualcameraEnextime();
            }
        } 

        // Integer division: 2000 becomes 2, 1500 becomes 1 and 800 becomes 0. The result is
        // compared directly with the difference between the two cameras' enter or exit time values
        // below.
        SHIBIE_BETWEEN_TIME = SHIBIE_BETWEEN_TIME / 1000;

        // 构造从相机key，用于set到redis
        String slave_key = "SLAVE_CHANNEL_" + parkCode + channelCode;
        // 构造主相机key，用于set到redis
        String master_key = "MASTER_CHANNEL_" + parkCode + channelCode;

        // 如果是从相机请求进来
        if (!isMaster) {
            // 将从相机数据set到redis中，过期时间为WAIT_TIME
            redisUtils.setExpireMilliSeconds(slave_key, p2CBaseRequest, WAIT_TIME);
            // 判断主相机key是否存在，如果存在=>主相机已上报==>无需处理
            if (redisUtils.exists(master_key)) {
                // The slave's own data was already written under the slave key before this check,
                // so a master that is still polling can pick it up while the slave leaves with
                // 406.
                log.info("<双摄相机前置处理> 主相机已上报，从相机无需处理，车牌号：{}", channelRecentPlateNumsVo.getPlateNum());
                throw new ResponseBodyException("406", "主相机已上报，从相机无需处理");
            }
        }
        // 如果是主相机请求进来
        else {
            // 将主相机数据set到redis，过期时间为WAIT_TIME
            redisUtils.setExpireMilliSeconds(master_key, p2CBaseRequest, WAIT_TIME);
        }

        // 获取另一相机传过来的数据
        P2cBaseRequest otherCameraData = getOtherCameraData(parkCode, channelCode, isMaster,WAIT_TIME);

        // 将本次识别车牌放入最近上报车牌list中
        cacheHandle.addMSPlateNums(parkCode, channelCode, channelRecentPlateNumsVo);

        // 前置处理
        // 如果为主相机=>从相机未识别 1 、 从相机识别=>主相机在线 4
        if (otherCameraData == null) {
            // The other camera left no data within WAIT_TIME. The master returns code 1 and the
            // slave returns code 4, and each keeps its own message.
            if (isMaster) {
                return ResultCode.主相机识别_从相机未识别;
            } else {
                return ResultCode.从相机识别_主相机在线;
            }
        }

        // 如果为从相机请求 另一相机在线，停止流程
        if (!isMaster) {
            // The slave saw master data while polling, so only the master goes on to merge the two
            // messages.
            throw new ResponseBodyException("406", "主从都上报，从相机无需处理");
        }

        // 主从都上报，比较两份数据，选定用于后续处理的一份
        ResultCode resultCode = ResultCode.主从都识别_未开闸;

        // 进场回调
        if (enexType == 1) {
            // The cast works because resolveParamAndGetChannelPlateNumByinandoutType already
            // replaced the biz content with a CarEnterRequest. The other camera's biz content came
            // back from Redis, so it is converted again.
            CarEnterRequest enterRequest = (CarEnterRequest) p2CBaseRequest.getBizContent();
            CarEnterRequest otherEnterRequest = JsonUtils.convert2bean(otherCameraData.getBizContent(), CarEnterRequest.class);
            // 如果任何一个开闸，则不需要再下发指令
            if (enterRequest.getOpenFlag() == 1 || otherEnterRequest.getOpenFlag() == 1) {
                // openFlag 1 on either message sets code 3 no matter which message is chosen
                // below; afterHandle then sends nothing and strips the open signal.
                resultCode = ResultCode.主从都识别_已开闸;
            }
            // 两次识别车牌号码相同，进行可信度比较
            if (enterRequest.getPlateNum().equals(otherEnterRequest.getPlateNum())) {
                // 车牌号相等，可信度大的那一辆进入处理流程，可信度相等比较车时间，以后来者为准
                if (enterRequest.getReliability() < otherEnterRequest.getReliability()) {
                    // Same plate: higher reliability wins, and on a tie the larger enterTime wins.
                    // For example, reliability 90 against 95 takes the other camera's message, and
                    // 95 against 95 with times 100 and 102 takes the one with 102.
                    p2CBaseRequest.setBizContent(otherEnterRequest);
                }else {
                    if (enterRequest.getReliability().equals(otherEnterRequest.getReliability())) {
                        if (enterRequest.getEnterTime() < otherEnterRequest.getEnterTime()) {
                            p2CBaseRequest.setBizContent(otherEnterRequest);
                        }
                    }
                }
            }
            // 车牌不同，本相机为临时车而另一相机不是，取另一相机数据
            else if (enterRequest.getCarType().equals(PlateTypeEnum.临时车.getType()) && !(otherEnterRequest.getCarType().equals(PlateTypeEnum.临时车.getType()))) {
                // Different plates, and only this camera reads a temporary car: the other message
                // is taken whatever its reliability or time. In the reverse case control falls
                // through to the time checks.
                p2CBaseRequest.setBizContent(otherEnterRequest);
            }
            // 上报时间差在SHIBIE_BETWEEN_TIME内
            else if (Math.abs(enterRequest.getEnterTime() - otherEnterRequest.getEnterTime() ) <= SHIBIE_BETWEEN_TIME) {
                // 以可信度高的一辆为准
                if (enterRequest.getReliability() < otherEnterRequest.getReliability()) {
                    // With a window of 2, times 100 and 101 are decided by reliability here. Times
                    // 100 and 105 go to the final branch, which keeps the later 105.
                    p2CBaseRequest.setBizContent(otherEnterRequest);
                }
                // 如果可信度相等则以后来者为准
                else {
                    if (enterRequest.getReliability().equals(otherEnterRequest.getReliability())) {
                        if (enterRequest.getEnterTime() < otherEnterRequest.getEnterTime()) {
                            p2CBaseRequest.setBizContent(otherEnterRequest);
                        }
                    }
                }
            }
            // 否则取上报较后的
            else {
                // Outside the window the later time wins; equal times keep this camera's message.
                if (enterRequest.getEnterTime() < otherEnterRequest.getEnterTime()) {
                    p2CBaseRequest.setBizContent(otherEnterRequest);
                }
            }
        }
        // 出场回调
        else {
            // Exit mirrors the enter rules using exitTime. The cast again relies on the earlier
            // conversion of the biz content.
            CarExitRequest exitRequest = (CarExitRequest) p2CBaseRequest.getBizContent();
            CarExitRequest otherExitRequest = JsonUtils.convert2bean(otherCameraData.getBizContent(), CarExitRequest.class);
            // 如果任何一个开闸，则不需要再下发指令
            if (exitRequest.getOpenFlag() == 1 || otherExitRequest.getOpenFlag() == 1) {
                resultCode = ResultCode.主从都识别_已开闸;
            }
            // 两次识别车牌号码相同，进行可信度比较
            if (exitRequest.getPlateNum().equals(otherExitRequest.getPlateNum())) {
                if (exitRequest.getReliability() < otherExitRequest.getReliability()) {
                    p2CBaseRequest.setBizContent(otherExitRequest);
                }
                // 如果可信度相等则以后来者为准
                else {
                    if (exitRequest.getReliability().equals(otherExitRequest.getReliability())) {
                        if (exitRequest.getExitTime() < otherExitRequest.getExitTime()) {
                            p2CBaseRequest.setBizContent(otherExitRequest);
                        }
                    }
                }
            }
            // 车牌不同，本相机为临时车而另一相机不是，取另一相机数据
            else if (exitRequest.getCarType().equals(PlateTypeEnum.临时车.getType()) &&
                    !(otherExitRequest.getCarType().equals(PlateTypeEnum.临时车.getType()))) {
                p2CBaseRequest.setBizContent(otherExitRequest);
            }
            // 上报时间差在SHIBIE_BETWEEN_TIME内
            else if (Math.abs(exitRequest.getExitTime() - otherExitRequest.getExitTime()) <= SHIBIE_BETWEEN_TIME) {
                if (exitRequest.getReliability() < otherExitRequest.getReliability()) {
                    p2CBaseRequest.setBizContent(otherExitRequest);
                }
                // 如果可信度相等则以后来者为准
                else {
                    if (exitRequest.getReliability().equals(otherExitRequest.getReliability())) {
                        if (exitRequest.getExitTime() < otherExitRequest.getExitTime()) {
                            p2CBaseRequest.setBizContent(otherExitRequest);
                        }
                    }
                }
            }
            // 否则取上报较后的
            else {
                if (exitRequest.getExitTime() < otherExitRequest.getExitTime()) {
                    p2CBaseRequest.setBizContent(otherExitRequest);
                }
            }
        }

        // Returns 2 or 3. p2CBaseRequest now carries the chosen biz content, which the caller
        // later passes to afterHandle.
        return resultCode;
    }

    /**
     * 进出场车牌识别回调后置处理
     *
     * @param p2cBaseResponse
     * @param parkId
     * @param parkCode
     * @param channelCode
     * @param enexType
     * @param p2cBaseRequest
     */
    public P2cBaseResponse afterHandle(P2cBaseResponse p2cBaseResponse, Long parkId, String parkCode, String channelCode,
                                                                 Integer enexType, P2cBaseRequest p2cBaseRequest, ResultCode resultCode) {
        // The response data must be a CarEnexResponse. Its open flag, show type, show and say are
        // captured before any changes.
        CarEnexResponse carEnexResponse = (CarEnexResponse) p2cBaseResponse.getData();

        // 开闸标记 开闸信号
        Integer openFlag = carEnexResponse.getOpenFlag();
        // 显示类型 语音显示行为
        Integer showType = carEnexResponse.getShowType();
        // 语音显示字符 关联语音显示行为
        String show = carEnexResponse.getShow();
        // 语音播放内容
        String say = carEnexResponse.getSay();

        // 两次识别都已经开闸，仅回复消息 去掉开闸信号，语音显示、语音播放
        if (resultCode.equals(ResultCode.主从都识别_已开闸)) {
            // Code 3: one camera already opened, so no command is sent and the reply loses its
            // open signal, show and say.
            CarEnexResponse response = (CarEnexResponse) p2cBaseResponse.getData();
            response.setOpenFlag(0);
            response.setShow(null);
            response.setSay(null);
            p2cBaseResponse.setData(response);
            return p2cBaseResponse;
        }

        // 从缓存获取序列号
        String serialNumber = cacheHandle.getSerialNumber(parkCode, channelCode);
        // 获取此次识别车牌号
        String plateNum = null;

        // The plate is read from the selected biz content, converted again so that it works
        // whether it holds a typed object or a deserialized map.
        if (enexType == 1) {
            CarEnterRequest enterRequest = JsonUtils.convert2bean(p2cBaseRequest.getBizContent(), CarEnterRequest.class);
            plateNum = enterRequest.getPlateNum();
        } else {
            CarExitRequest exitRequest = JsonUtils.convert2bean(p2cBaseRequest.getBizContent(), CarExitRequest.class);
            plateNum = exitRequest.getPlateNum();
        }

        // isMasterDone becomes true once at least one command is sent; openFailed records a remote
        // open that returned null.
        boolean isMasterDone = false;
        boolean openFailed = false;

        // 提交开闸
        if (null != openFlag && openFlag == 1) {
            // 执行成功返回消息id，执行失败返回null
            String msgId = remoteSwitchService.open(SwitchTypeEnum.开闸.getType(), parkId, parkCode, serialNumber, plateNum);
            // A null message id means the gate command did not go out.
            if (msgId == null) {
                log.info("<平台离场> 开闸指令下发失败");
                openFailed = true;
            } else {
                isMasterDone = true;
            }
        }

        // 提交语音
        if (StringUtils.isNotBlank(show) || StringUtils.isNotBlank(say)) {
            // The hint is sent when either show or say is non-blank, together with the show type
            // and plate.
            HintRequest hintRequest = new HintRequest();
            hintRequest.setShow(show);
            hintRequest.setSay(say);
            hintRequest.setPlateNum(plateNum);
            hintRequest.setShowType(showType);
            String msgId = hintService.showAndSay(parkId, parkCode, serialNumber, hintRequest);
            if (msgId == null) {
                log.info("<平台离场> 语音显示指令下发失败");
            } else {
                isMasterDone = true;
            }
        }

        // 如果开闸和语音 任一完成，代表发送指令，如果都未完成，代表没有没有指令下发，需要给设备回复
        if (isMasterDone) {
            // A command went out, so show and say are removed from the device reply. openFlag is
            // cleared only if the remote open did not fail. For example, an open that fails plus a
            // hint that succeeds leaves openFlag 1 so the device can still open, but drops show
            // and say.
            CarEnexResponse response = (CarEnexResponse) p2cBaseResponse.getData();
            if (!openFailed) {
                response.setOpenFlag(0);
            }
            response.setShow(null);
            response.setSay(null);
            p2cBaseResponse.setData(response);
            return p2cBaseResponse;
        }

        // Nothing was sent, either because none was requested or because every send failed, so the
        // reply is returned unchanged for the device to act on.
        return p2cBaseResponse;
    }

    /**
     * 保存双摄相机报文信息
     *
     * @param p2CBaseRequest
     * @param parkId
     * @param inandoutCode
     * @param inandoutType
     * @param serialNumber
     * @param isMaster
     */
    private void saveChannelDualCamera(P2cBaseRequest p2CBaseRequest, Long parkId, String inandoutCode, int inandoutType, String serialNumber, boolean isMaster) {
        // Stores every callback, including duplicates and slaves that stop later. The whole
        // request is serialized to JSON before its biz content is converted.
        ChannelDualcamera channelDualcamera = new ChannelDualcamera();
        channelDualcamera.setParkId(parkId);
        channelDualcamera.setEnexType(inandoutType);
        channelDualcamera.setChannelCode(inandoutCode);
        channelDualcamera.setMsType(isMaster);
        channelDualcamera.setSerialNumber(serialNumber);
        String parameter = JsonUtils.toString(p2CBaseRequest);
        channelDualcamera.setParameter(parameter);
        channelDualcameraDao.insert(channelDualcamera);
    }

    /**
     * 转化报文中的参数并获取上报车牌
     *
     * @param p2CBaseRequest
     * @param inandoutType
     * @return
     */
    private ChannelRecentPlateNumsVo resolveParamAndGetChannelPlateNumByinandoutType(P2cBaseRequest p2CBaseRequest, int inandoutType) {
        // Converts the biz content by enter/exit type and writes the typed bean back into the
        // request; the casts in preHandle depend on this step running first. The returned object
        // carries type, time and plate for the recent-plate check.
        ChannelRecentPlateNumsVo channelRecentPlateNumsVo = new ChannelRecentPlateNumsVo();
        if (inandoutType == 1) {
            CarEnterRequest enterRequest = JsonUtils.convert2bean(p2CBaseRequest.getBizContent(), CarEnterRequest.class);
            channelRecentPlateNumsVo.setEnexType(inandoutType);
            channelRecentPlateNumsVo.setEnexTime(enterRequest.getEnterTime());
            channelRecentPlateNumsVo.setPlateNum(enterRequest.getPlateNum());
            p2CBaseRequest.setBizContent(enterRequest);

        } else {
            CarExitRequest exitRequest = JsonUtils.convert2bean(p2CBaseRequest.getBizContent(), CarExitRequest.class);
            channelRecentPlateNumsVo.setEnexType(inandoutType);
            channelRecentPlateNumsVo.setEnexTime(exitRequest.getExitTime());
            channelRecentPlateNumsVo.setPlateNum(exitRequest.getPlateNum());
            p2CBaseRequest.setBizContent(exitRequest);
        }
        return channelRecentPlateNumsVo;
    }

    /**
     * 获取其他相机相机信息
     *
     * @param parkCode
     * @param inandoutCode
     * @param isMaster
     * @param WAIT_TIME
     * @return
     */
    public P2cBaseRequest getOtherCameraData(String parkCode, String inandoutCode, boolean isMaster, int WAIT_TIME) {
        // Looks up the opposite camera's key: the master reads the slave's and the slave reads the
        // master's.
        String key = null;
        if (isMaster) {
            key = "SLAVE_CHANNEL_" + parkCode + inandoutCode;
        } else {
            key = "MASTER_CHANNEL_" + parkCode + inandoutCode;
        }
        // The deadline is now plus WAIT_TIME, checked before each 50 ms sleep, so 500 gives about
        // ten checks.
        Long currentTimeMillis = System.currentTimeMillis();
        Long lastTime = currentTimeMillis + WAIT_TIME;
        int n = 1;
        while (lastTime > currentTimeMillis) {
            // Returns the first data found, logged with the number of the attempt that found it.
            if (redisUtils.exists(key)) {
                P2cBaseRequest data = redisUtils.get(key, P2cBaseRequest.class);
                log.info("第{}次从redis中读取到了{}相机的上报信息，车场编号：{}，通道编号：{}",
                        n,isMaster?"主":"从",parkCode,inandoutCode);
                return data;
            }
            // An interruption is only logged, and polling goes on until the deadline.
            try {
                // 等待进入下一次循环
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                log.warn(String.valueOf(e.getMessage()), e);
            }
            currentTimeMillis = System.currentTimeMillis();
            n++;
        }
        // Null tells preHandle that the other camera was not seen in time.
        log.info("{}相机未等到另一相机的上报信息，车场编号：{}，通道编号：{}", isMaster?"主":"从", parkCode, inandoutCode);
        return null;
    }



    /**
     * Pairs a ResultCode with an untyped payload, with accessors and toString generated by Lombok.
     */
    @Getter
    @Setter
    @ToString
    public static class FlowRet {
        private ResultCode resultCode;
        private Object para;
    }

    /**
     * 结果枚举
     */
    public enum ResultCode {

        /**
         * 无需处理
         */
        无需处理(0),
        /**
         * 主相机识别且从相机未识别
         */
        主相机识别_从相机未识别(1),

        /**
         * 主从相机都识别，且没有开闸
         */
        主从都识别_未开闸(2),

        /**
         * 主从相机都识别，且任一相机开闸
         */
        主从都识别_已开闸(3),
        /**
         * 从相机识别且主相机在线
         */
        从相机识别_主相机在线(4),

        /**
         * 从相机识别且主相机不在线
         */
        从相机识别_主相机不在线(5),
        ;

        /**
         * Numeric value of each result, shown only through toString.
         */
        private Integer code;

        ResultCode(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // For example, code 3 prints as DualCameraServiceImpl.ResultCode.主从都识别_已开闸(code=3).
            return  "DualCameraServiceImpl.ResultCode." + name() +"(code=" + code + ")";
        }
    }
}
