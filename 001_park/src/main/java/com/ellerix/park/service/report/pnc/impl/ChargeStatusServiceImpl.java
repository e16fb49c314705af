/*
 * Records a charging heartbeat for a park. The request is parsed from the payload and stamped with
 * the current Unix time. It is stored in a per-park Redis hash under the request id, and the
 * response returns that same time.
 */
package com.ellerix.park.service.report.pnc.impl;

import com.alibaba.fastjson.JSON;
import com.ellerix.cloudcenter.domain.request.pnc.ChargeStatusRequest;
import com.ellerix.cloudcenter.domain.request.pnc.DataCenterBaseRequest;
import com.ellerix.cloudcenter.domain.response.pnc.ParkStatusResponse;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.DateTools;
import com.ellerix.park.service.AbstractService;
import com.ellerix.park.service.report.pnc.ReportService;
import com.ellerix.third.utils.RedisUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChargeStatusServiceImpl extends AbstractService implements ReportService {

    @Autowired
    private RedisUtils redisUtils;



    @Override
    public ObjectResponse report(DataCenterBaseRequest baseRequest,Long parkId) {

        ChargeStatusRequest request = JSON.parseObject(JSON.toJSONString(baseRequest.getBizContent()), ChargeStatusRequest.class);

        // One timestamp is used for both the stored record and the response, so the caller sees
        // exactly the time that was saved.
        Long cloudTime = DateTools.unixTimestamp();
        request.setTime(cloudTime);

        String redisKey = "pnc:heartbeat:charge:" + parkId;
        // The hash field is the request id, so a later report with the same id overwrites the
        // earlier one.
        redisUtils.hPut(redisKey, request.getId().toString(), request);
        // The expiry covers the whole hash and is renewed on every report. Entries of ids that
        // stop reporting stay as long as any id of the park keeps reporting.
        redisUtils.expire(redisKey,10800L);

        ParkStatusResponse parkStatusResponse = new ParkStatusResponse();
        parkStatusResponse.setTime(cloudTime);
        return ObjectResponse.success(parkStatusResponse);
    }

}
