package com.ellerix.cloudcenter.api.order;

import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.domain.order.query.OrderPayCondition;
import com.ellerix.cloudcenter.domain.pay.PayTo;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.ellerix.cloudcenter.domain.request.InvoiceRequest;
import com.ellerix.cloudcenter.domain.request.SumOrderPayRequest;
import com.ellerix.cloudcenter.domain.response.IncomeCountDto;
import com.ellerix.cloudcenter.domain.response.InvoiceResponse;
import com.ellerix.cloudcenter.domain.response.OrderPayDto;
import com.ellerix.cloudcenter.domain.response.PayWayCountDto;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.domain.response.PageQuery;
import com.ellerix.order.domain.entity.OrderDiscount;
import com.ellerix.order.domain.entity.OrderPay;
import java.util.List;

/**
 * Stand-in for the remote interface of order payments.
 */
public interface OrderPayService {
    ObjectResponse<List<OrderPay>> selectByOrderNum(String orderNum);

    ObjectResponse<Long> addOrderPay(OrderPay orderPay);

    ObjectResponse<OrderPay> findOne(OrderPay orderPay);

    ObjectResponse<Integer> modifyOrderPay(OrderPay orderPay);

    ObjectResponse<Integer> finishPayAndDiscount(OrderPay orderPay, String parkCode, String channelCode);

    ObjectResponse<Void> finishPayNotPay(PayTo payTo);

    ObjectResponse<List<OrderPay>> findList(PageQuery<OrderPay> payPageQuery);

    ObjectResponse<OrderPayDto> getOrderPayDetail(String parkCode, Integer recordId, String tradeNo);

    ObjectResponse<OrderSumFeeDto> getSumFee(String parkCode, String orderNum);

    ObjectResponse<OrderSumFeeDto> getSumPay(OrderPayCondition orderPayCondition);

    ObjectResponse<SumOrderPayDto> sumOrderPay(SumOrderPayRequest sumOrderPayRequest);

    ObjectResponse<OrderPay> getById(Long id);

    boolean useDiscount(Double discountPrice, Long parkId, String tradeNo, Long payTime, String orderNum, OrderDiscount orderDiscount);

    ObjectResponse<IncomeCountDto> incomeCount(FlowRequest flowRequest);

    ObjectResponse<List<PayWayCountDto>> payWayCount(FlowRequest flowRequest);

    ObjectResponse<List<InvoiceResponse>> getInvoiceList(InvoiceRequest invoiceRequest);

    ObjectResponse<Void> batchUpdateInvoiceStatus(List<String> tradeNos);
}
