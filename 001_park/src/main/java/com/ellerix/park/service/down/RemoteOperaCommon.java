package com.ellerix.park.service.down;

import com.ellerix.cloudcenter.api.order.CarOrderEnterService;
import com.ellerix.cloudcenter.api.order.CarOrderExitService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.cloudcenter.domain.request.OpenBrakeRequest;
import com.ellerix.cloudcenter.domain.request.OpeningDtoRequest;
import com.ellerix.cloudcenter.domain.response.p2c.RemoteSwitchResponse;
import com.ellerix.park.dao.other.ChannelAlarmDao;
import com.ellerix.park.handle.CacheHandle;
import com.ellerix.third.utils.RedisUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * What the gate senders share: the park and lane caches, the lane alarms, the order services that
 * tell the lane screens of a manual entry or exit, and the opening record of a gate the device
 * opened.
 */
public abstract class RemoteOperaCommon {

    private static final Logger log = LoggerFactory.getLogger(RemoteOperaCommon.class);

    @Autowired
    protected ParkService parkService;
    @Autowired
    protected CacheHandle cacheHandle;
    @Autowired
    protected RedisUtils redisUtils;
    @Autowired
    protected ChannelAlarmDao channelAlarmDao;
    @Autowired
    @Lazy
    protected CarOrderEnterService carOrderEnterService;
    @Autowired
    @Lazy
    protected CarOrderExitService carOrderExitService;

    /**
     * Keeps the opening record of a gate opened on request; false when the device did not open it
     * (result other than 1).
     */
    protected boolean delRemoteSwitchResponse(OpenBrakeRequest openBrakeRequest, String parkCode,
                                              RemoteSwitchResponse remoteSwitchResponse, Long parkId) {
        // A null answer counts as a failed opening, the same as any result but 1.
        if (remoteSwitchResponse == null || !Integer.valueOf(1).equals(remoteSwitchResponse.getResult())) {
            log.warn("<远程开闸> 开闸失败，parkCode[{}]，请求[{}]，响应[{}]", parkCode, openBrakeRequest, remoteSwitchResponse);
            return false;
        }
        addOpeningRecord(openBrakeRequest, remoteSwitchResponse.getImage(), remoteSwitchResponse.getExecuteTime(), null, parkId);
        return true;
    }

    /**
     * Properties are copied by matching name and type, so a request of any class works when its
     * names line up with OpeningDtoRequest.
     */
    protected void addOpeningRecord(Object openBrakeRequest, String image, Long executeTime, String imagePath, Long parkId) {
        OpeningDtoRequest openingDtoRequest = new OpeningDtoRequest();
        BeanUtils.copyProperties(openBrakeRequest, openingDtoRequest);
        // With an image path the URL is "path,image", e.g. "p1.jpg" and "p2.jpg" give
        // "p1.jpg,p2.jpg". Without one it is the image alone.
        openingDtoRequest.setImgUrl(imagePath == null ? image : imagePath + "," + image);
        openingDtoRequest.setExecuteTime(executeTime);
        parkService.saveOpeningRecord(openingDtoRequest);
    }
}
