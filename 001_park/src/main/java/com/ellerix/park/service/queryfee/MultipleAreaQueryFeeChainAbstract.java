/*
 * Abstract fee-query chain step that takes a MultipleAreaFeeParamHolder; its default queryFee
 * returns null.
 */
package com.ellerix.park.service.queryfee;

import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class MultipleAreaQueryFeeChainAbstract extends BaseQueryFeeChain {

    public QueryOrderFeeResponse queryFee(MultipleAreaFeeParamHolder feeParamHolder) {
        return null;
    }

}
