package com.ellerix.partner.api;

import com.ellerix.common.domain.response.ObjectResponse;

/** Stand-in for the partner service's Teld (charging operator) coupon interface. */
public interface TeldService {

    ObjectResponse<Void> consumed(Long orderDiscountId);
}
