/*
 * Shared base for lane management services that injects the park, cache, order and storage
 * services into subclasses. enter drives a platform entry: it reuses the recognition data cached
 * for the channel when present, and otherwise falls back to noConEnter, which builds the entry
 * from the request alone. Both paths end in carOrderEnterService.enter and map its result to an
 * ObjectResponse<Void>. getEntranceCarInfoResponse converts the same cached entrance object into a
 * display response, so the cache is read by both flows.
 */
package com.ellerix.park.service.impl.base;

import com.ellerix.basics.domain.entity.park.ParkInoutdevice;
import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.request.DataEnterRequest;
import com.ellerix.cloudcenter.domain.response.EnterCarInfoResponse;
import com.ellerix.cloudcenter.domain.response.p2c.CarEnterResult;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.oss.OssService;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.handle.CacheHandle;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 车道管理公共基础：车场查询与平台入场
 */
public class ManageServiceBase {

    private static final Logger log = LoggerFactory.getLogger(ManageServiceBase.class);

    @Autowired
    protected ParkService parkService;
    @Autowired
    protected CacheHandle cacheHandle;
    @Autowired
    protected OrderService orderService;
    @Autowired
    protected CarOrderEnterService carOrderEnterService;
    @Autowired
    protected CarOrderExitService carOrderExitService;
    @Autowired
    protected OssService ossService;

    /**
     * getData is read only after notError has checked the response, so an error response from
     * findByParkCode stops here instead of reaching getId.
     */
    protected Long getParkId(String parkCode) {
        ObjectResponse<Park> parkResp = parkService.findByParkCode(parkCode);
        ObjectResponse.notError(parkResp);
        return parkResp.getData().getId();
    }

    /**
     * 平台入场：通道有入场缓存时以缓存的识别数据入场，否则按请求数据入场
     */
    protected ObjectResponse<Void> enter(DataEnterRequest enterRequest, String parkCode, String channelId, Long parkId,
                                         String plateNum, String topic) {
        // An offline entry never uses the channel cache, even when the cache holds recognition
        // data.
        if (enterRequest.isOffLine()) {
            return noConEnter(enterRequest, parkId, plateNum);
        }
        CarEnterRequest entrance = cacheHandle.getEntrance(parkCode, channelId);
        if (entrance == null) {
            return noConEnter(enterRequest, parkId, plateNum);
        }
        // Request values overwrite the cached object's fields before it is sent. The plate, type,
        // car type, visitor and operator data therefore come from the request, and the rest, such
        // as images and the order number, come from the recognition cache.
        entrance.setPlateNum(plateNum);
        entrance.setType(enterRequest.getType());
        entrance.setCarType(enterRequest.getCarType());
        entrance.setVisitorQrRegistration(enterRequest.isVisitorQrRegistration());
        entrance.setVisitorVisitNum(enterRequest.getVisitorVisitNum());
        entrance.setVisitorPhone(enterRequest.getVisitorPhone());
        entrance.setCarDesc(enterRequest.getSpecialCar());
        entrance.setDebug(enterRequest.isDebug());
        // Entry time is in Unix seconds; when the request gives none, the current time is used.
        entrance.setEnterTime(enterRequest.getEnterTime() == null ? DateTools.unixTimestamp() : enterRequest.getEnterTime());
        entrance.setOperaUser(enterRequest.getOperaUser());
        entrance.setRemark(enterRequest.getRemark());
        // An absent enter way defaults to 4, the same default noConEnter applies.
        entrance.setEnterWay(enterRequest.getEnterWay() != null ? enterRequest.getEnterWay() : 4);
        entrance.setEnterTerminal(enterRequest.getEnterTerminal());
        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(entrance);
        if (ObjectResponse.isSuccess(objectResponse)) {
            // The channel cache is cleared only after a successful entry, so a failed attempt
            // leaves the recognition data in place for a retry on the same channel.
            cacheHandle.removeEntrance(parkCode, channelId);
            return ObjectResponse.success();
        }
        log.info("[平台入场] 入场失败, 返回:{}", objectResponse);
        // The downstream code and message are passed through unchanged, so callers see the order
        // service's own failure reason.
        return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
    }

    /**
     * 无识别数据时按请求数据入场
     */
    protected ObjectResponse<Void> noConEnter(DataEnterRequest enterRequest, Long parkId, String plateNum) {
        CarEnterRequest carEnterRequest = new CarEnterRequest();
        carEnterRequest.setParkId(parkId);
        carEnterRequest.setParkCode(enterRequest.getParkCode());
        carEnterRequest.setPlateNum(plateNum);
        // Type and car type each default to 1 when the request leaves them null.
        carEnterRequest.setType(enterRequest.getType() == null ? 1 : enterRequest.getType());
        carEnterRequest.setCarType(enterRequest.getCarType() == null ? 1 : enterRequest.getCarType());
        carEnterRequest.setEnterTime(enterRequest.getEnterTime() == null ? DateTools.unixTimestamp() : enterRequest.getEnterTime());
        carEnterRequest.setInandoutCode(enterRequest.getAisleCode());
        // When an aisle code is given, it must resolve to a channel of this park. Otherwise
        // notError fails with the channel-not-found message before any entry is made, and the
        // channel name is copied from the lookup.
        if (enterRequest.getAisleCode() != null) {
            ObjectResponse<ParkInoutdevice> channelResp = parkService.getInOutDeviceByCode(parkId, enterRequest.getAisleCode());
            ObjectResponse.notError(channelResp, "通道编号不存在");
            carEnterRequest.setInandoutName(channelResp.getData().getInandoutName());
        }
        carEnterRequest.setCarDesc(enterRequest.getSpecialCar());
        carEnterRequest.setVisitorQrRegistration(enterRequest.isVisitorQrRegistration());
        carEnterRequest.setVisitorVisitNum(enterRequest.getVisitorVisitNum());
        carEnterRequest.setVisitorPhone(enterRequest.getVisitorPhone());
        // The open flag and trigger type are set to the fixed values 1 and 2 for every
        // request-only entry.
        carEnterRequest.setOpenFlag(1);
        carEnterRequest.setTriggerType(2);
        carEnterRequest.setDebug(enterRequest.isDebug());
        carEnterRequest.setEnterWay(enterRequest.getEnterWay() != null ? enterRequest.getEnterWay() : 4);
        carEnterRequest.setEnterTerminal(enterRequest.getEnterTerminal());
        carEnterRequest.setOperaUser(enterRequest.getOperaUser());
        carEnterRequest.setRemark(enterRequest.getRemark());
        ObjectResponse<CarEnterResult> objectResponse = carOrderEnterService.enter(carEnterRequest);
        if (ObjectResponse.isSuccess(objectResponse)) {
            return ObjectResponse.success();
        }
        log.info("[平台入场] 无识别数据入场失败, 返回:{}", objectResponse);
        return ObjectResponse.failed(objectResponse.getCode(), objectResponse.getMsg());
    }

    /**
     * 通道入场缓存转为入场车辆信息
     */
    protected EnterCarInfoResponse getEntranceCarInfoResponse(CarEnterRequest entrance) {
        EnterCarInfoResponse enterCarInfoResponse = new EnterCarInfoResponse();
        enterCarInfoResponse.setEnterNum(entrance.getPlateNum());
        enterCarInfoResponse.setOrderNum(entrance.getOrderNum());
        enterCarInfoResponse.setType(entrance.getType());
        enterCarInfoResponse.setCarType(entrance.getCarType());
        Long enterTime = entrance.getEnterTime();
        // The cached time is in seconds and Date takes milliseconds, so 1500 s becomes 1,500,000
        // ms. A missing time shows as the current moment.
        enterCarInfoResponse.setEnterTime(enterTime != null ? new Date(enterTime * 1000) : new Date());
        String maxImage = entrance.getMaxImage();
        // Without a stored image key, both image fields stay unset. With one, imgUrl gets the
        // storage service's URL and imgPath keeps the raw key.
        if (maxImage != null) {
            enterCarInfoResponse.setImgUrl(ossService.getImageUrl(maxImage));
            enterCarInfoResponse.setImgPath(maxImage);
        }
        return enterCarInfoResponse;
    }
}
