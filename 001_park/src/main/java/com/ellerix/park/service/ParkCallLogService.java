/*
 * Contract for park call logs. The two queries take a QueryCallLogRequest and return either a
 * total or a list of ParkCallLogDto. addCallLog takes a booth-side CallLogRequest, and saveCallLog
 * stores a ParkCallLog entity directly. Unlike its neighbours, this interface does not extend
 * IBaseService.
 */
package com.ellerix.park.service;

import com.ellerix.cloudcenter.domain.request.CallLogRequest;
import com.ellerix.cloudcenter.domain.request.QueryCallLogRequest;
import com.ellerix.cloudcenter.domain.response.ParkCallLogDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.park.domain.entity.park.ParkCallLog;

import java.util.List;

public interface ParkCallLogService {

    /**
     * 获取总数
     * @param queryRequest
     * @return
     */
    ObjectResponse countCallLogList(QueryCallLogRequest queryRequest);

    /**
     * 获取呼叫记录
     * @param queryRequest
     * @return
     */
    ObjectResponse<List<ParkCallLogDto>> getCallLogList(QueryCallLogRequest queryRequest);

    /**
     * 岗亭端呼叫记录 添加返回最新车辆进出记录
     *
     * @param callLogRequest
     * @return
     */
    ObjectResponse addCallLog(CallLogRequest callLogRequest);

    /**
     * 保存呼叫记录
     *
     * @param callLog
     * @return ObjectResponse
     */
    ObjectResponse<Boolean> saveCallLog(ParkCallLog callLog);
}
