/*
 * A Spring service implementing BizOperService, where both the comparison call and the batch-send
 * call return null without reading their request.
 */
package com.ellerix.park.service.impl.biz;

import com.ellerix.cloudcenter.api.BizOperService;
import com.ellerix.cloudcenter.domain.request.BizBatchSendRequest;
import com.ellerix.cloudcenter.domain.request.BizComparisonRequest;
import com.ellerix.common.domain.response.ObjectResponse;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class BizOperServiceImpl implements BizOperService {

    @Override
    public ObjectResponse comparison(BizComparisonRequest bizComparisonRequest) {
        return null;
    }

    @Override
    public ObjectResponse batchSend(BizBatchSendRequest bizBatchSendRequest) {
        return null;
    }

}
