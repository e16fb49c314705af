package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.request.ExitRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that closes the order of a PNC car exit.
 */
public interface OrderExitService {
    ObjectResponse exit(ExitRequest exitRequest, String parkCode);
}
