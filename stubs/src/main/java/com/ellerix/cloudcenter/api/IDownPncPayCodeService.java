package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.domain.request.DownPayCodeRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface that sends a lane pay code down to a PNC park.
 */
public interface IDownPncPayCodeService {
    ObjectResponse<String> downPayCode(DownPayCodeRequest downPayCodeRequest, String parkCode);
}
