package com.ellerix.cloudcenter.api.parkvip;

import com.ellerix.cloudcenter.domain.pay.OpenParkVipDto;
import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of park VIP service subscriptions.
 */
public interface IParkVipService {
    ObjectResponse<Boolean> judgeParkVip(String parkCode);

    ObjectResponse<Void> openVip(OpenParkVipDto openParkVipDto);
}
