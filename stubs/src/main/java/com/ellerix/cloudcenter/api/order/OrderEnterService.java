package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.request.EnterRequest;
import com.ellerix.common.domain.response.ObjectResponse;
import java.util.Map;

/**
 * Stand-in for the remote interface that creates the entry order of a PNC car enter.
 */
public interface OrderEnterService {
    ObjectResponse<Map<String, Object>> enter(EnterRequest enterRequest, String parkCode);
}
