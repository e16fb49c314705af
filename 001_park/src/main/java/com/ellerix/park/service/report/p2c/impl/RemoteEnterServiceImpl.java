/*
 * Handles a remote gate-open command on an entry lane by recording the car's entry and then
 * notifying the devices on that lane. execute takes a per-channel Redis lock keyed by the lane
 * code and merges the request with the cached entrance capture for that lane. It then records the
 * entry through normalEnter, clears the cache, saves an opening record and pushes show/say hints
 * to any robot or ITC device configured for the lane. normalEnter is the single path to the order
 * service and returns the new order number, or null when entry fails. The lock is released in a
 * finally block, so every exit after a successful tryLock frees it.
 */
package com.ellerix.park.service.report.p2c.impl;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.constants.DataCommonConstants;
import com.ellerix.cloudcenter.domain.enumeration.CodeEnum;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.request.p2c.HintRequest;
import com.ellerix.cloudcenter.domain.request.p2c.RemoteEnterRequest;
import com.ellerix.cloudcenter.domain.request.p2r.RobotHintRequest;
import com.ellerix.cloudcenter.domain.response.PlateTypeDto;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.cloudcenter.domain.response.p2c.P2cBaseResponse;
import com.ellerix.cloudcenter.domain.vo.p2c.TokenDeviceVo;
import com.ellerix.common.constants.PlateTypeEnum;
import com.ellerix.common.domain.request.P2cBaseRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.ParkFreespace;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.down.itc.impl.ItcHintServiceImpl;
import com.ellerix.park.service.down.p2c.impl.HintServiceImpl;
import com.ellerix.park.service.flow.p2c.FlowCondition;
import com.ellerix.park.service.handle.ItcCacheHandle;
import com.ellerix.park.service.handle.showsay.CommonSayHandle;
import com.ellerix.park.service.handle.showsay.CommonShowHandle;
import com.ellerix.park.service.handle.showsay.LedShowHandle;
import com.ellerix.park.service.handle.showsay.ShowSayBaseHandle;
import com.ellerix.park.service.report.CallService;
import com.ellerix.third.utils.RedisUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 入场开闸事件
 */
@Service("p2cRemoteEnterServiceImpl")
public class RemoteEnterServiceImpl extends AbstractService implements CallService<RemoteEnterRequest, Void> {

    private static final Logger log = LoggerFactory.getLogger(RemoteEnterServiceImpl.class);
    @Autowired
    private CarOrderEnterService carOrderEnterService;

    @Autowired
    private CacheHandle cacheHandle;

    /**
     * Hint sender for lane display and voice, used only for the special-park screen refresh; it is
     * a different class from robotHintService.
     */
    @Autowired
    private HintServiceImpl hintService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private ItcCacheHandle itcCacheHandle;

    @Autowired
    private ShowSayBaseHandle showSayBaseHandle;

    @Autowired
    private ItcHintServiceImpl itcHintService;

    @Autowired
    private RedisUtils redisUtils;

    /**
     * 锁KEY
     */
    private static final String REDIS_KEY_LOCK_PREFIX = "camera:report:remotenter:";

    /**
     * 锁KEY 超时时间
     */
    private static final long REDIS_KEY_LOCK_TIMEOUT = 10000L;

    /**
     * Robot hint sender from the p2r package, used only when the lane has a robot serial number
     * cached.
     */
    @Autowired
    private com.ellerix.park.service.down.p2r.impl.HintServiceImpl robotHintService;

    @Autowired
    private CommonSayHandle commonSayHandle;
    @Autowired
    private CommonShowHandle commonShowHandle;

    @Autowired
    private OrderService orderService;

    /**
     * 该命令用于远程入口开闸
     * <br/>
     * 1. 判断缓存中是否存在入场缓存数据 <br/>
     * 2. 调用入场服务完成入场 <br/>
     * 3. 保存开闸记录 <br/>
     * 4. 取消入场缓存中的数据(删除缓存)
     */
    @Override
    public P2cBaseResponse<Void> execute(TokenDeviceVo deviceToken, P2cBaseRequest<RemoteEnterRequest> baseRequest) {
        Long parkId = deviceToken.getParkId();
        String parkCode = deviceToken.getParkCode();
        String serialNumber = deviceToken.getDeviceNo();
        String inandoutCode = deviceToken.getInandoutCode();
        String inandoutName = deviceToken.getInandoutName();
        RemoteEnterRequest remoteEnterRequest = baseRequest.getBizContent();
        verifyParams(remoteEnterRequest);
        //取锁
        String lockKey = REDIS_KEY_LOCK_PREFIX + deviceToken.getInandoutCode();
        // The lock is per lane code and its value is the message id, so two opens on the same lane
        // cannot run together while opens on different lanes can.
        boolean lock = redisUtils.tryLock(lockKey, baseRequest.getMessageId(), REDIS_KEY_LOCK_TIMEOUT);
        // A lost lock returns a duplicate-request code before the try block, so this call never
        // releases a lock held by another request.
        if (!lock) {
            P2cBaseResponse<Void> p2cBaseResponse = new P2cBaseResponse<>();
            p2cBaseResponse.setMessageId(baseRequest.getMessageId());
            // The response command echoes the request command plus a suffix; for example, cmd "X"
            // is answered as "X_resp".
            p2cBaseResponse.setCmd(baseRequest.getCmd() + "_resp");
            p2cBaseResponse.setCode(CodeEnum.请求重复.getCode());
            p2cBaseResponse.setMsg("正在处理中");
            return p2cBaseResponse;
        }
        try {
            // Lane identity from the device token is written into the request so that
            // BeanUtils.copyProperties below carries it into every CarEnterRequest built from it.
            remoteEnterRequest.setParkId(parkId);
            remoteEnterRequest.setParkCode(parkCode);
            remoteEnterRequest.setInandoutCode(inandoutCode);
            remoteEnterRequest.setInandoutName(inandoutName);
            //调整拍照入场和远程开闸入场的优先级
            //1. 当本次数据有牌时,以本次数据为准 入场
            //2. 当本次数据无牌且有有牌入场缓存时,以入场缓存为准 入场
            //3. 当本次数据无牌且无有牌入场缓存时,以本次数据为准 入场
            String plateNum = remoteEnterRequest.getPlateNum();

            CarEnterRequest entrace = cacheHandle.getEntrance(parkCode, inandoutCode);
            // Without a cache entry an empty CarEnterRequest stands in, so the later getters on it
            // need no null checks.
            boolean hasCache = (entrace != null);
            entrace = hasCache ? entrace : new CarEnterRequest();
            String orderNum = entrace.getOrderNum();
            //以(入场缓存的最大图||无缓存时以远程开闸的实时图)||远程开闸的最大图 为最大图
            if (StringUtils.isBlank(remoteEnterRequest.getMaxImage())) {
                String cacheMaxImage = entrace.getMaxImage();
                remoteEnterRequest.setMaxImage(cacheMaxImage == null ? remoteEnterRequest.getRealImage() : cacheMaxImage);
            }
            //orderId
            remoteEnterRequest.setOrderNum(entrace.getOrderNum());

            if (!DataCommonConstants.isNoPlate(plateNum)) {
                //有车牌
                CarEnterRequest carEnterRequest = new CarEnterRequest();
                // Copies same-named properties, so lane, images and order number all come from the
                // merged remote request; the enter time is then taken from the open time.
                BeanUtils.copyProperties(remoteEnterRequest, carEnterRequest);
                carEnterRequest.setEnterTime(remoteEnterRequest.getOpenTime());
                orderNum = normalEnter(carEnterRequest, parkCode, inandoutCode);
            } else {
                //无牌车
                boolean isCachePlateValid = false;
                if (hasCache) {//有车牌缓存 使用缓存
                    String cachePlateNum = entrace.getPlateNum();
                    //cachePlateNum候选车牌,排除无牌车
                    if (!DataCommonConstants.isNoPlate(cachePlateNum)) {
                        isCachePlateValid = true;
                        // plateNum is replaced by the cached plate, so the opening record, screen
                        // text and plate-type lookup below all use the cached plate.
                        plateNum = entrace.getPlateNum();
                        // The cached request itself is sent, keeping its own enter time;
                        // normalEnter also sets the enter way and open flag on this cached object.
                        orderNum = normalEnter(entrace, parkCode, inandoutCode);
                    }
                }

                // Reached both when there is no cache and when the cached plate is also a no-plate
                // value.
                if (!isCachePlateValid) {
                    CarEnterRequest carEnterRequest = new CarEnterRequest();
                    BeanUtils.copyProperties(remoteEnterRequest, carEnterRequest);
                    carEnterRequest.setEnterTime(remoteEnterRequest.getOpenTime());//使用远程开闸时间
                    orderNum = normalEnter(carEnterRequest, parkCode, inandoutCode);//使用当前数据
                }
            }
            // Removes the entrance cache whether or not entry succeeded; normalEnter only removes
            // it on success.
            cacheHandle.removeEntrance(parkCode, inandoutCode);

            //保存开闸记录
            OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
            openingDtoRequest.setRecordType(1);//识别记录类型 1入场,2出场
            openingDtoRequest.setParkCode(parkCode);
            openingDtoRequest.setPlateNum(plateNum);
            openingDtoRequest.setExecuteTime(remoteEnterRequest.getOpenTime());
            //入场缓存最大照片+入场的识别照片
            openingDtoRequest.setImgUrl((entrace.getMaxImage() == null ? "" : entrace.getMaxImage() + ",") + remoteEnterRequest.getRealImage());
            //开闸通道
            openingDtoRequest.setAisleCode(inandoutCode);
            openingDtoRequest.setReasonType(99);
            //开闸来源
            openingDtoRequest.setSourcegate(3);
            // orderNum is null here when the enter call failed.
            openingDtoRequest.setOrderNum(orderNum);
            //保存识别记录
            ObjectResponse<Integer> objectResponse = parkService.saveOpeningRecord(openingDtoRequest);
            // A failed save is only logged and does not change the response.
            if (!ObjectResponse.isSuccess(objectResponse))
                log.info("<遥控器入场开闸> 保存开闸记录失败，原因：{}", objectResponse.getMsg());

            // The screen refresh below runs only when the current park code is a substring of this
            // fixed code.
            String specialParkCode = "P1562641618";
            //特定车场主动更新屏显
            if (specialParkCode.contains(parkCode)) {
                //特定编码补全 {车牌添加「/欢迎光临」},{空位+0 补全4位}
                String show = DataCommonConstants.isNoPlate(plateNum) ? null : plateNum;
                ObjectResponse<ParkFreespace> parkFreespaceObjectResponse = parkService.getParkSpace(parkId);
                // Without a successful free-space lookup the screen is not updated at all.
                if (ObjectResponse.isSuccess(parkFreespaceObjectResponse)) {
                    show = LedShowHandle.complement4Rows(show == null ? "欢迎光临" : show + "/欢迎光临", parkFreespaceObjectResponse.getData().getFreeSpace() + "");

                    HintRequest hintRequest = new HintRequest();
                    hintRequest.setShow(show);
                    hintRequest.setPlateNum(plateNum);
                    hintService.showAndSay(parkId, parkCode, serialNumber, hintRequest);
                    log.info("<遥控器入场开闸> 屏显更新为：{}", show);
                }
            }

            //机器人推送出入信息
            String robotSerialNumber = cacheHandle.getChannelRobot(parkCode, inandoutCode);
            //相机通道配置的目标设备
            String itcSn = itcCacheHandle.getSerialNumber(parkCode, inandoutCode);
            // Plate type and channel lookups are done only when a robot or an ITC device is
            // configured for this lane.
            if (robotSerialNumber != null || itcSn != null) {
                ObjectResponse<PlateTypeDto> plateTypeDtoObjectResponse = orderService.getPlateType(parkId, plateNum, deviceToken.getRegionId());
                PlateTypeDto plateTypeDto = plateTypeDtoObjectResponse.getData();
                //设置车牌类型
                remoteEnterRequest.setType(plateTypeDto.getPlateTypeEnum().getType());
                Map<String, Object> para = new HashMap<>();
                para.put("regionId", deviceToken.getRegionId());
                para.put("channelCode", inandoutCode);
                // 1:入场，2:出场
                para.put("enexType", 1);

                FlowCondition.ResultCode resultCode = null;
                // Plate type maps to a result code: VIP, monthly and visitor map to their own
                // codes, and every other type is treated as a temporary car allowed to enter.
                if (plateTypeDto.getPlateTypeEnum().equals(PlateTypeEnum.VIP车辆)) {
                    String carDesc = plateTypeDto.getCarDesc();
                    if (carDesc != null) {
                        para.put("carDesc", carDesc);
                    }
                    resultCode = FlowCondition.ResultCode.VIP车辆;
                } else if (plateTypeDto.getPlateTypeEnum().equals(PlateTypeEnum.月卡车)) {
                    resultCode = FlowCondition.ResultCode.月卡车;
                } else if (plateTypeDto.getPlateTypeEnum().equals(PlateTypeEnum.访客车辆)) {
                    resultCode = FlowCondition.ResultCode.访客车;
                } else {
                    resultCode = FlowCondition.ResultCode.有牌车允许临时车进入;
                }
                // The channel id from this lookup is what the show/say handles take instead of the
                // lane code.
                ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, inandoutCode);
                ParkInoutdevice channel = channelResp.getData();
                if (robotSerialNumber != null) {
                    // Robot show and say text both come from the same result code and parameter
                    // map, so the two messages match the same case.
                    String show = commonShowHandle.enter(parkId, channel.getId(), plateNum, plateTypeDto.getPlateTypeEnum().getType(), resultCode, para);
                    String say = commonSayHandle.enter(parkId, channel.getId(), plateNum, plateTypeDto.getPlateTypeEnum().getType(), resultCode, para);
                    RobotHintRequest robotHintRequest = new RobotHintRequest();
                    robotHintRequest.setPlateNum(plateNum);
                    robotHintRequest.setShow(show);
                    robotHintRequest.setSay(say);
                    robotHintService.executeDown(parkId, robotSerialNumber, robotHintRequest);
                }
                if (itcSn != null) {
                    // Scene, plate type, free space and monthly remaining days are all derived
                    // from the result code, channel id and shared parameter map.
                    com.ellerix.cloudcenter.domain.request.itc.HintRequest itcHintRequest = com.ellerix.cloudcenter.domain.request.itc.HintRequest.builder()
                            .scene(showSayBaseHandle.getSceneByResultCode(resultCode, 1))
                            .plateNum(plateNum)
                            .type(showSayBaseHandle.setAndGetPlateType(resultCode, parkId, channel.getId(), plateNum, remoteEnterRequest.getType(), para))
                            .freeSpace(showSayBaseHandle.getFreeSpace(parkId, channel.getId(), para))
                            .remainDaysMc(showSayBaseHandle.getMonthCarRemainDays(parkId, channel.getId(), plateNum, para))
                            .build();
                    // Only VIP hints carry a type name, taken from carDesc; it stays null when no
                    // description was stored.
                    if (PlateTypeEnum.VIP车辆.getType().equals(itcHintRequest.getType())) {
                        itcHintRequest.setVipTypeName(((String) para.get("carDesc")));
                    }
                    itcHintService.execute(parkId, itcSn, itcHintRequest);
                }
            }
            // Success is returned even when entry or record saving failed; those failures appear
            // only in the log.
            return P2cBaseResponse.success(baseRequest);
        } finally {
            //释放锁
            redisUtils.releaseLock(lockKey);
        }
    }

    /**
     * 操作成功允许入场
     *
     * @param enterRequest
     * @return 订单编号
     */
    public String normalEnter(CarEnterRequest enterRequest, String parkCode, String channelId) {
        // Every entry made through this service is marked as a remote open that also opens the
        // gate, including entries built from the cached capture.
        enterRequest.setEnterWay(2);//2-远程开闸
        enterRequest.setOpenFlag(1);//发起开闸

        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(enterRequest);
        if (ObjectResponse.isSuccess(objectResponse)) {
            // Clearing the cache here on success means a repeat open on the lane will not reuse
            // this capture.
            cacheHandle.removeEntrance(parkCode, channelId);
            CarEnterResult data = objectResponse.getData();
            // Returns the order number assigned by the enter service; a failed call returns null,
            // and the caller passes that into the opening record.
            return data.getOrderNum();
        } else {
            log.info("<遥控器入场开闸> 入场失败，请求参数：{}，返回：{}", enterRequest, objectResponse);
        }
        return null;
    }
}
