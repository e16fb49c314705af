package com.ellerix.cloudcenter.api.redpack;

import com.ellerix.common.domain.response.ObjectResponse;

/**
 * Stand-in for the remote interface of a park's red-packet balance.
 */
public interface RedpackOperService {
    ObjectResponse<Integer> queryBalance(String parkCode);

    ObjectResponse deduct(String parkCode, Integer amount);

    ObjectResponse refund(String parkCode, Integer amount);
}
