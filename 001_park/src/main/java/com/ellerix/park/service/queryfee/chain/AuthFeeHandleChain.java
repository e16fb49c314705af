/*
 * Corrects the amount due as a step of the fee query chain. It first caps the amount at the
 * holder's surplus fee, then applies an authorized price. Both steps call updateUnpayPrice, which
 * moves the total by the same difference so that total and amount due stay consistent. It changes
 * the QueryOrderFeeResponse already held in the FeeParamHolder, so earlier steps must have filled
 * its amount strings. The fee status is recomputed only when one of the two steps changed the
 * amounts.
 */
package com.ellerix.park.service.queryfee.chain;

import com.ellerix.cloudcenter.domain.response.QueryOrderFeeResponse;
import com.ellerix.common.utils.NumberUtils;
import com.ellerix.order.dao.OrderAuthDao;
import com.ellerix.order.domain.entity.OrderAuthInfo;
import com.ellerix.park.service.queryfee.FeeParamHolder;
import com.ellerix.park.service.queryfee.QueryFeeChainAbstract;

import java.math.BigDecimal;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @method: 按最大收费补差额和授权金额修正待缴费
 */
@Slf4j
@Service
public class AuthFeeHandleChain extends QueryFeeChainAbstract {

    @Autowired
    private OrderAuthDao orderAuthDao;

    @Override
    public QueryOrderFeeResponse queryFee(FeeParamHolder feeParamHolder) {
        QueryOrderFeeResponse queryOrderFeeResponse = feeParamHolder.getQueryOrderFeeResponse();
        boolean isResetStatus = false;
        // The amounts are strings in the response, and Float.parseFloat throws on null or
        // non-numeric text.
        float unpayPriceValue = Float.parseFloat(queryOrderFeeResponse.getUnpayPrice());
        BigDecimal surplusfee = feeParamHolder.getSurplusfee();
        // Caps only when the amount due exceeds a non-null surplus fee; for example, due 30 with
        // surplus 20 becomes due 20, and the total drops by 10.
        if (surplusfee != null && unpayPriceValue > surplusfee.floatValue()) {
            isResetStatus = true;
            updateUnpayPrice(queryOrderFeeResponse, unpayPriceValue, surplusfee.floatValue());
            log.info("[查费-修改费用模块] 最大收费逻辑处理后待缴费[{}]", queryOrderFeeResponse.getUnpayPrice());
        }
        OrderAuthInfo orderAuthInfo = orderAuthDao.selectByOrderNum(queryOrderFeeResponse.getOrderNum(), 1);
        if (orderAuthInfo != null && Integer.valueOf(1).equals(orderAuthInfo.getAuthStatus())) {
            isResetStatus = true;
            // The amount due is parsed again after the cap, so an authorized upPrice replaces
            // whatever the cap left. If upPrice is above the current amount due, the difference is
            // negative and the total rises.
            updateUnpayPrice(queryOrderFeeResponse, Float.parseFloat(queryOrderFeeResponse.getUnpayPrice()),
                    NumberUtils.toFloat(orderAuthInfo.getUpPrice()));
            log.info("[查费-修改费用模块] 订单号[{}]有授权过修改金额, after[{}]", queryOrderFeeResponse.getOrderNum(), orderAuthInfo.getUpPrice());
        }
        if (isResetStatus) {
            // Recomputing only after a change leaves an untouched response with the status set by
            // earlier steps.
            Integer status = getFeeStatus(Float.parseFloat(queryOrderFeeResponse.getPaidAmount()),
                    Float.parseFloat(queryOrderFeeResponse.getUnpayPrice()),
                    Float.parseFloat(queryOrderFeeResponse.getDiscountPrice()),
                    Float.parseFloat(queryOrderFeeResponse.getDiscountAmount()),
                    Float.parseFloat(queryOrderFeeResponse.getTotalAmount()));
            queryOrderFeeResponse.setStatus(status);
        }
        return queryOrderFeeResponse;
    }

    /**
     * 待缴费改为upPrice, 总金额减去同样的差价
     */
    private void updateUnpayPrice(QueryOrderFeeResponse queryOrderFeeResponse, float unpayPriceValue, float upPrice) {
        // For example, due 30, upPrice 20 and total 50 give a difference of 10, a total of 40 and
        // a due amount of 20, both formatted with the inherited FORMAT.
        float priceDiff = unpayPriceValue - upPrice;
        float totalAmount = NumberUtils.toFloat(queryOrderFeeResponse.getTotalAmount());
        queryOrderFeeResponse.setTotalAmount(FORMAT.format(totalAmount - priceDiff));
        queryOrderFeeResponse.setUnpayPrice(FORMAT.format(upPrice));
    }
}
