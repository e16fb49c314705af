/*
 * Abstract fee-query chain step over a FeeParamHolder; its default queryFee returns null, and
 * DiscountFeeHandleChain overrides it.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class QueryFeeChainAbstract extends BaseQueryFeeChain {

    public QueryOrderFeeResponse queryFee(FeeParamHolder feeParamHolder) {
        return null;
    }
}
