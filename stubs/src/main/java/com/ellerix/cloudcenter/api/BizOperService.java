package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.BizBatchSendRequest;
import com.ellerix.cloudcenter.domain.request.BizComparisonRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface through which the platform asks this service to compare or batch-send business data.
 */
public interface BizOperService {
    ObjectResponse comparison(BizComparisonRequest bizComparisonRequest);

    ObjectResponse batchSend(BizBatchSendRequest bizBatchSendRequest);
}
