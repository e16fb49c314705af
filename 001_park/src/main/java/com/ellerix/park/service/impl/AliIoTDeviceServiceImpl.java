/*
 * Handles calls from IoT-connected parking cameras: registration, online/offline status events,
 * forwarding of reported business commands, and the device's replies to commands sent down to it.
 * Registration hands off to the register service. Unless the device reports version 6 or later, or
 * the park code is P999, it then queues a background push of OSS config, channel rules, key
 * values, display or speaker config and charging rules, gated by a Redis init flag that the push
 * clears. Forwarded commands and replies both look up and cache the device through P2cOperHandle,
 * then resolve a per-cmd bean from SendServiceFactory. registerDevice and redirect turn failures
 * into P2C replies that echo the message id and append "_resp" to the cmd; dealResponse only logs
 * them.
 */
package com.ellerix.park.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.ellerix.basics.dao.device.HeartbeatOfflineDao;
import com.ellerix.basics.domain.entity.device.HeartbeatOffline;
import com.ellerix.basics.domain.entity.device.ParkDevice;
import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.aiot.AliIoTDeviceService;
import com.ellerix.cloudcenter.api.park.ParkDeviceService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.enumeration.P2cVersionEnum;
import com.ellerix.cloudcenter.domain.enumeration.ReportCmdEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.CarExitRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RegisterDeviceRequest;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnexResponse;
import com.ellerix.cloudcenter.domain.response.p2c.HeartbeatResponse;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.response.p2c.RegisterDeviceResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.exception.ResponseBodyException;
import com.ellerix.common.thread.ThreadUtils;
import com.ellerix.common.utils.DateTools;
import com.ellerix.common.utils.JsonUtils;
import com.ellerix.open.api.AliyunIotRpcService;
import com.ellerix.open.domain.request.iot.IotServiceEnum;
import com.ellerix.park.domain.request.HeartbeatRequest;
import com.ellerix.park.service.down.p2c.ResponseService;
import com.ellerix.park.service.down.p2c.impl.ChannelRulesServiceImpl;
import com.ellerix.park.service.down.p2c.impl.ChargeRuleServiceImpl;
import com.ellerix.park.service.down.p2c.impl.KeyValueServiceImpl;
import com.ellerix.park.service.lcd.LcdConfigServiceImpl;
import com.ellerix.park.service.down.p2c.impl.LedsoundConfigServiceImpl;
import com.ellerix.park.service.factory.SendServiceFactory;
import com.ellerix.park.service.handle.P2cOperHandle;
import com.ellerix.park.service.report.CallService;
import com.ellerix.park.service.report.p2c.impl.RegisterDeviceServiceImpl;
import com.ellerix.third.utils.RedisUtils;

import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 遠端呼叫設備
 */
@Service
public class AliIoTDeviceServiceImpl implements AliIoTDeviceService {

    private static final Logger log = LoggerFactory.getLogger(AliIoTDeviceServiceImpl.class);

    @Autowired
    private RegisterDeviceServiceImpl registerDeviceService;

    @Autowired
    private ChannelRulesServiceImpl channelRulesService;

    @Autowired
    private KeyValueServiceImpl keyValueService;

    @Resource
    private AliyunIotRpcService aliyunIotRpcService;

    @Autowired
    private LedsoundConfigServiceImpl ledsoundConfigService;

    @Autowired
    private HeartbeatOfflineDao heartbeatOfflineDao;

    @Autowired
    private LcdConfigServiceImpl lcdConfigService;

    @Autowired
    private ChargeRuleServiceImpl chargeRuleService;

    /**
     * Used here for the per-device init flag under P2C:DEVICE:INIT:<sn> and for reading the
     * p2c:heartbeat:time hash of last heartbeat times.
     */
    @Autowired
    private RedisUtils redisUtils;

    @Autowired
    private ParkService parkService;

    @Autowired
    private ParkDeviceService parkDeviceService;

    @Autowired
    private P2cOperHandle p2cOperHandle;

    /**
     * Runs the post-registration config push, so registerDevice can answer the device without
     * waiting for the downlink sends.
     */
    @Autowired
    private ThreadPoolExecutor asyncExecutor;

    /**
     * Returns the register service's response unchanged when registration fails, when the device
     * is version 6 or later, or when the park is P999. Otherwise it returns the same response
     * after queuing the push. The push runs after this method returns, so none of its results are
     * part of the reply.
     */
    @Override
    public P2cBaseResponse<RegisterDeviceResponse> registerDevice(P2cBaseRequest<RegisterDeviceRequest> baseRequest, String parkCode, String serialNumber) {
        try {
            RegisterDeviceRequest request = baseRequest.getBizContent();
            // 设置来源
            request.setSource(2);
            P2cBaseResponse<RegisterDeviceResponse> response = registerDeviceService.execute(baseRequest.getBizContent());
            // 注册失败
            if (!CodeEnum.成功.getCode().equals(response.getCode())) {
                return response;
            }

            // 6.0版本以上（含6.0）, 6.0之前才触发消息下发
            if (request.getVersion() != null
                    && P2cVersionEnum.getIndex(request.getVersion()) >= P2cVersionEnum.版本6.getIndex()) {
                return response;
            }

            // P999车场不下发
            if (response.getData() != null
                    && "P999".equals(response.getData().getParkCode())) {
                return response;
            }

            // 选择线程池执行
            asyncExecutor.execute(ThreadUtils.wrapTrace(() -> {
                // 申请并下发下位机配置连接oss
                aliyunIotRpcService.downOssConfig(serialNumber);

                // 当前设备初始完成后, 才触发下发消息
                Integer initFlag = redisUtils.get("P2C:DEVICE:INIT:" + serialNumber, Integer.class);
                // Devices below version 4 always get the full push. Devices at version 4 or above
                // get it only if their init flag exists in Redis. For example, a version-5 device
                // with no flag receives only the OSS config in this run.
                if (P2cVersionEnum.版本4.getIndex() > P2cVersionEnum.getIndex(request.getVersion()) || initFlag != null) {
                    String realParkCode = response.getData().getParkCode();

                    log.info("iot 通道权限和遥控器键值对应下发，parkCode{},sn{}", realParkCode, serialNumber);
                    // 下发通道权限
                    channelRulesService.send(realParkCode, serialNumber);
                    // 下发遥控器键值对应
                    keyValueService.send(realParkCode, serialNumber);

                    // lcd/灯条/喇叭配置下发
                    ObjectResponse<ParkDevice> deviceResp = parkDeviceService.getDeviceBySerialNumber(serialNumber);
                    ParkDevice device = deviceResp.getData();
                    // The channel is found through the device's channelId; its ledLcdSource then
                    // decides which display sender is used.
                    ObjectResponse<ParkInoutdevice> channelResp = parkService.getInoutDeviceById(device.getChannelId().longValue());
                    ParkInoutdevice channel = channelResp.getData();
                    Integer ledLcdSource = channel.getLedLcdSource();
                    // ledLcdSource is compared without unboxing, so a null value is allowed. Only 2
                    // selects the LCD path; every other value goes to the LED/speaker sender.
                    if (Integer.valueOf(2).equals(ledLcdSource)) {
                        // LCD下发
                        lcdConfigService.send(realParkCode, channel, serialNumber);
                    } else {
                        // 灯条/喇叭配置下发
                        ledsoundConfigService.send(realParkCode, channel, serialNumber, request.getVersion());
                    }

                    // 计费规则下发
                    if (P2cVersionEnum.版本4.getIndex() <= P2cVersionEnum.getIndex(request.getVersion())) {
                        chargeRuleService.send(realParkCode, serialNumber, request.getVersion());
                        log.info("[IOT设备初始化下发] 计费规则下发完成, sn[{}]", serialNumber);
                    }

                    // 删除标志
                    redisUtils.remove("P2C:DEVICE:INIT:" + serialNumber);
                }
            }));

            return response;
        } catch (ResponseBodyException e) {
            P2cBaseResponse<RegisterDeviceResponse> p2cBaseResponse = new P2cBaseResponse<>();
            p2cBaseResponse.setMessageId(baseRequest.getMessageId());
            p2cBaseResponse.setCmd(baseRequest.getCmd() + "_resp");
            p2cBaseResponse.setCode(Integer.parseInt(e.getErrCode()));
            p2cBaseResponse.setMsg(e.getMessage());
            return p2cBaseResponse;
        } catch (Exception e) {
            log.error("[iot设备注册异常]e=", e);
            P2cBaseResponse<RegisterDeviceResponse> p2cBaseResponse = new P2cBaseResponse<>();
            p2cBaseResponse.setMessageId(baseRequest.getMessageId());
            p2cBaseResponse.setCmd(baseRequest.getCmd() + "_resp");
            p2cBaseResponse.setCode(CodeEnum.服务器异常.getCode());
            p2cBaseResponse.setMsg(CodeEnum.服务器异常.getMsg());
            return p2cBaseResponse;
        }
    }

    /**
     * 相机状态行为上报
     *
     * @param eventTime {@link Long} 时间戳
     * @param type      1-上线，3-下线
     */
    @Override
    public ObjectResponse<Void> deviceStatus(String serialNumber, Long eventTime, Integer type) {
        log.info("[相机状态行为上报] serialNumber[{}], 状态为[{}]", serialNumber, type);
        ObjectResponse<ParkDevice> deviceObjectResponse = parkDeviceService.getDeviceBySerialNumber(serialNumber);

        // 相机设备且存在的情况
        if (ObjectResponse.isSuccess(deviceObjectResponse) && deviceObjectResponse.getData().getType() == 1) {
            // 更新设备状态
            ParkDevice parkDevice = deviceObjectResponse.getData();
            // 是否是首次上线
            if (parkDevice.getEndUpdatetime() == null) {
                log.warn("[相机状态行为上报] serialNumber[{}], 首次上报无需处理", serialNumber);
                return ObjectResponse.success();
            }

            // 3表示下线
            if (type == 3) {
                // 回写设备表表最新下线时间
                parkDeviceService.modifyStatus(parkDevice.getParkId(), parkDevice.getDeviceNo(), 2, "下线", DateTools.unixTimestamp());

                // 往心跳下线表插入数据
                HeartbeatOffline heartbeatOffline = new HeartbeatOffline();
                heartbeatOffline.setParkId(parkDevice.getParkId());
                // The last connection time is the cached heartbeat time for this serial number, or
                // now if none is cached, so the offline record always has a start time for the
                // reconnect calculation.
                Long lastHeartbeatTime = redisUtils.hGet("p2c:heartbeat:time", serialNumber, Long.class);
                heartbeatOffline.setLastConnectionTime(lastHeartbeatTime == null ? DateTools.unixTimestamp() : lastHeartbeatTime);
                heartbeatOffline.setDeviceNo(parkDevice.getDeviceNo());
                heartbeatOfflineDao.insert(heartbeatOffline);
            }

            // 1表示上线
            if (type == 1) {
                // 回写设备表表最新上线时间
                parkDeviceService.modifyStatus(parkDevice.getParkId(), parkDevice.getDeviceNo(), 1, null, null);
                // 更新心跳下线表时间
                HeartbeatOffline ret = heartbeatOfflineDao.selectLast(parkDevice.getParkId(), parkDevice.getDeviceNo());
                if (ret != null) {
                    // eventTime is divided by 1000 to match the second-based times stored here.
                    // For example, eventTime 5000000 with lastConnectionTime 4400 gives
                    // reconnectTime 5000 and offTime 600.
                    ret.setReconnectTime(eventTime / 1000);
                    ret.setOffTime(eventTime / 1000 - ret.getLastConnectionTime());
                    heartbeatOfflineDao.updateById(ret);
                }
            }
            return ObjectResponse.success();
        } else {
            // 无设备或不是相机设备的情况
            log.warn("[相机状态行为上报] serialNumber[{}], 设备不存在", serialNumber);
            return ObjectResponse.failed("404");
        }
    }

    /**
     * 業務轉發處理
     *
     * @param baseRequest {@link P2cBaseRequest}
     * @param sn          {@link String}
     * @return {@link P2cBaseResponse}
     */
    @Override
    public <R> P2cBaseResponse<R> redirect(P2cBaseRequest<?> baseRequest, String sn) {
        try {
            // 缓存设备信息
            TokenDeviceVo deviceInfo = p2cOperHandle.getAndCacheDevice(sn, TokenDeviceVo.ProtocolTypeEnum.IOT);
            log.info("[iot业务转发] deviceInfo[{}]", deviceInfo);
            String token = deviceInfo.getToken();
            // 覆盖token
            baseRequest.setToken(token);

            // 获取实际业务处理类
            CallService serviceBean = SendServiceFactory.getP2cBean(baseRequest.getCmd(), CallService.class);

            return serviceBean.execute(deviceInfo, baseRequest);
        } catch (ResponseBodyException e) {
            // 特殊处理12001错误码，针对心跳场景响应成功，需要兼容低版本
            if ("12001".equals(e.getErrCode())
                    && IotServiceEnum.heartbeat_report.getCode().equals(baseRequest.getCmd())) {
                // bizContent is converted through JsonUtils because the request is typed
                // P2cBaseRequest<?>.
                HeartbeatRequest heartbeatRequest = JsonUtils.convert2bean(baseRequest.getBizContent(), HeartbeatRequest.class);
                if (P2cVersionEnum.getIndex(heartbeatRequest.getVersion()) < P2cVersionEnum.版本8.getIndex()) {
                    log.info("[iot设备心跳] 降级返回, sn[{}]", sn);
                    HeartbeatResponse heartbeatResponse = new HeartbeatResponse();
                    heartbeatResponse.setCloudTime(DateTools.unixTimestamp());
                    return P2cBaseResponse.success(baseRequest, heartbeatResponse);
                }
            }

            P2cBaseResponse<R> p2cBaseResponse = new P2cBaseResponse<>();
            p2cBaseResponse.setMessageId(baseRequest.getMessageId());
            p2cBaseResponse.setCmd(baseRequest.getCmd() + "_resp");
            p2cBaseResponse.setCode(Integer.parseInt(e.getErrCode()));
            p2cBaseResponse.setMsg(e.getMessage());
            return p2cBaseResponse;
        } catch (Exception e) {
            log.error("[iot业务处理异常]e=", e);

            // 入场业务失败处理
            if (ReportCmdEnum.入场上报.getCmd().equals(baseRequest.getCmd())) {
                CarEnterRequest carEnterRequest = (CarEnterRequest) baseRequest.getBizContent();
                if (Integer.valueOf(1).equals(carEnterRequest.getProperty()) && !Integer.valueOf(3).equals(carEnterRequest.getTriggerType())) {
                    CarEnexResponse carEnexResponse = new CarEnexResponse();
                    carEnexResponse.setShow(carEnterRequest.getPlateNum() + "/错误码 500/请重新识别或联系管理员");
                    return P2cBaseResponse.success(baseRequest, carEnexResponse);
                }
            }

            // 出场业务失败处理
            if (ReportCmdEnum.离场上报.getCmd().equals(baseRequest.getCmd())) {
                CarExitRequest carExitRequest = (CarExitRequest) baseRequest.getBizContent();
                if (Integer.valueOf(1).equals(carExitRequest.getProperty()) && !Integer.valueOf(3).equals(carExitRequest.getTriggerType())) {
                    CarEnexResponse carEnexResponse = new CarEnexResponse();
                    carEnexResponse.setShow(carExitRequest.getPlateNum() + "/错误码 500/请重新识别或联系管理员");
                    return P2cBaseResponse.success(baseRequest, carEnexResponse);
                }
            }

            // Any other failure, and entry or exit reports that do not match the case above, get
            // the generic server-error reply.
            P2cBaseResponse<R> p2cBaseResponse = new P2cBaseResponse<>();
            p2cBaseResponse.setMessageId(baseRequest.getMessageId());
            p2cBaseResponse.setCmd(baseRequest.getCmd() + "_resp");
            p2cBaseResponse.setCode(CodeEnum.服务器异常.getCode());
            p2cBaseResponse.setMsg(CodeEnum.服务器异常.getMsg());
            return p2cBaseResponse;
        }
    }

    /**
     * 业务响应处理
     *
     * @param sn       {@link String} 设备序列号
     * @param cmd      {@link String} 业务类型
     * @param respData {@link String} 具体对象
     */
    @Override
    public void dealResponse(String sn, String cmd, String respData) {
        try {
            // 缓存设备信息
            TokenDeviceVo deviceInfo = p2cOperHandle.getAndCacheDevice(sn, TokenDeviceVo.ProtocolTypeEnum.IOT);
            log.info("[iot业务响应] deviceInfo[{}]", deviceInfo);

            // 截取前置cmd
            String prefixCmd = cmd.substring(0, cmd.indexOf("_resp"));
            // 获取对应的具体处理bean
            ResponseService responseService = SendServiceFactory.getP2cBean(prefixCmd, ResponseService.class);
            // json解析成对应对象
            P2cBaseResponse response = null;
            response = (P2cBaseResponse) JSONObject.parseObject(respData, responseService.getGenericType());
            // 赋值携带cmd
            response.setCmd(cmd);

            responseService.dealResponse(response, deviceInfo.getParkId(), deviceInfo.getParkCode(), sn);
        } catch (ResponseBodyException e) {
            log.error("[iot业务响应处理异常]message={}", e.getMessage());
        } catch (Exception e) {
            log.error("[iot业务响应处理异常]e=", e);
        }
    }

}
