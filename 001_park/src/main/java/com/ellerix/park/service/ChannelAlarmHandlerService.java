/*
 * Contract for channel alarm handling records, built on IBaseService for ChannelAlarmHandler. Four
 * methods get, add, modify and remove single records by id or entity. The rest serve the cloud and
 * IoT sides: listing handling records as ChannelAlarmHandlerVo for a ManagerInOutRequest and an
 * alarm id string, recording how one alarm was handled with a handler type and description, and
 * listing unhandled alarms inside an ObjectResponse.
 */
package com.ellerix.park.service;

import com.ellerix.cloudcenter.domain.request.ManagerInOutRequest;
import com.ellerix.cloudcenter.domain.vo.ChannelAlarmHandlerVo;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.db.mybatis.base.service.IBaseService;
import com.ellerix.park.domain.entity.ChannelAlarmHandler;

import java.util.List;

/**
 * <p>
 * 处理通道告警 服务类
 * </p>
 */
public interface ChannelAlarmHandlerService extends IBaseService<ChannelAlarmHandler> {

    ChannelAlarmHandler getChannelAlarmHandlerById(Long id);

    Boolean addChannelAlarmHandler(ChannelAlarmHandler channelAlarmHandler);

    Boolean modifyChannelAlarmHandler(ChannelAlarmHandler channelAlarmHandler);

    Boolean removeChannelAlarmHandlerById(Long id);

    /**
     * 云端 获取通道告警处理记录
     */
    List<ChannelAlarmHandlerVo> getChannelAlarmHandlerVoList(ManagerInOutRequest inoutRequest, String alarmIds);

    /**
     * iot上报告警后，云端处理的告警信息
     */
    ObjectResponse<Boolean> handlerChannelAlarm(String alarmId,Integer handlerType,String desc);


    /**
     * iot获取通道告警未处理的告警记录记录
     */
    ObjectResponse<List<ChannelAlarmHandlerVo>> getHandlerChannelAlarmList(ManagerInOutRequest inoutRequest);
}
