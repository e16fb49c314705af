package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.BatchSendActionRequest;
import com.ellerix.cloudcenter.domain.request.BatchSendProgressRequest;
import com.ellerix.cloudcenter.domain.request.BatchSendRepeatRequest;
import com.ellerix.cloudcenter.domain.response.BatchSendActionResponse;
import com.ellerix.cloudcenter.domain.response.BatchSendProgressResponse;
import com.ellerix.cloudcenter.domain.response.BatchSendRepeatResponse;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of batch sends of configuration to a park's devices.
 */
public interface IBatchSendService {
    ObjectResponse<BatchSendActionResponse> action(BatchSendActionRequest batchSendActionRequest);

    ObjectResponse<BatchSendProgressResponse> progress(BatchSendProgressRequest batchSendProgressRequest);

    ObjectResponse<BatchSendRepeatResponse> repeat(BatchSendRepeatRequest batchSendRepeatRequest);
}
