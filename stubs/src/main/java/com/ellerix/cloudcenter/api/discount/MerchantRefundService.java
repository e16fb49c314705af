package com.ellerix.cloudcenter.api.discount;

import com.ellerix.cloudcenter.domain.refund.RefundQueryDTO;
import com.ellerix.common.domain.Page;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.order.domain.entity.Refund;
import com.ellerix.park.domain.vo.RefundPageVo;
import java.math.BigDecimal;
import java.util.List;

/**
 * Stand-in for the remote interface of merchant recharge and order refunds.
 */
public interface MerchantRefundService {
    ObjectResponse<Void> refund(Integer id, BigDecimal refundAmount, Integer refundType, String username, Integer refundSource);

    Page<RefundPageVo> sassPage(List<Long> parkIds, RefundQueryDTO queryDTO);

    BigDecimal totalRefundAmount(List<Long> parkIds, RefundQueryDTO queryDTO);

    ObjectResponse<Void> refundOrder(Long id, BigDecimal refundAmount, Integer refundType, String userName, Integer refundSource);

    ObjectResponse<Refund> getRefundByPayTradeNo(String payTradeNo);

    ObjectResponse<Void> checkOrder(Long id);

    ObjectResponse<BigDecimal> getMerchantBalance(Integer merchantId);

    Refund getRefundByOrderNum(String orderNum, Integer type);
}
