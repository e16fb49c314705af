package com.ellerix.base.api;

import com.ellerix.base.request.PushMessageRequest;
import com.ellerix.common.domain.response.ObjectResponse;

/** Stand-in for the base service's app push interface. */
public interface IcePushApi {

    ObjectResponse<Void> pushMessage(PushMessageRequest request);
}
