package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.QueryFeeRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that asks a PNC park for the fee of the car at a lane.
 */
public interface QueryFeeService {
    ObjectResponse<Void> queryFee(QueryFeeRequest queryFeeRequest);
}
