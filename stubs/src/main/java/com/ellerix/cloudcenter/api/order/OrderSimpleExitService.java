package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.request.SimpleExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of the simple PNC car exit.
 */
public interface OrderSimpleExitService {
    ObjectResponse exit(SimpleExitRequest exitRequest, String parkCode);
}
