package com.ellerix.order.dao;

import com.ellerix.cloudcenter.domain.charge.dto.OrderSumFeeDto;
import com.ellerix.cloudcenter.domain.order.SumOrderDatePayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderMoneyDto;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.domain.order.SumPayByOrderNumDto;
import com.ellerix.cloudcenter.domain.order.query.OrderPayCondition;
import com.ellerix.cloudcenter.domain.order.query.OrderPayQuery;
import com.ellerix.cloudcenter.domain.request.BossOrderPayRequest;
import com.ellerix.cloudcenter.domain.request.FlowRequest;
import com.ellerix.cloudcenter.domain.request.ParkIncomeTopRequest;
import com.ellerix.cloudcenter.domain.request.PaywayTopRequest;
import com.ellerix.cloudcenter.domain.request.SumOrderPayRequest;
import com.ellerix.cloudcenter.domain.response.IncomeCountDto;
import com.ellerix.cloudcenter.domain.response.IncomeCountHourDto;
import com.ellerix.cloudcenter.domain.response.IncomeDetailDto;
import com.ellerix.cloudcenter.domain.response.InvoiceQueryResponse;
import com.ellerix.cloudcenter.domain.response.InvoiceResponse;
import com.ellerix.cloudcenter.domain.response.MerchantRechargeCount;
import com.ellerix.cloudcenter.domain.response.OrderCountDto;
import com.ellerix.cloudcenter.domain.response.OrderDto;
import com.ellerix.cloudcenter.domain.response.OrderPayDto;
import com.ellerix.cloudcenter.domain.response.ParkIncomeTopDto;
import com.ellerix.cloudcenter.domain.response.PayWayCountDto;
import com.ellerix.cloudcenter.domain.response.PaywayTopDto;
import com.ellerix.common.domain.response.PageQuery;
import com.ellerix.db.mybatis.base.mapper.SuperMapper;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.park.domain.dto.InvoiceParksDto;
import com.ellerix.report.domain.vo.ParkPayReportVo;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.math.BigDecimal;
import java.util.List;

/** Stand-in for the order service's payment record DAO. */
@Mapper
public interface OrderPayDao extends SuperMapper<OrderPay> {

    OrderSumFeeDto sumFee(OrderPay orderPay);

    List<OrderSumFeeDto> sumFees(List<OrderPay> orderPays);

    OrderSumFeeDto sumPay(OrderPayCondition orderPayCondition);

    OrderPay lastPayTime(String orderNum);

    OrderPay selectByOrdernum(@Param("orderNum") String orderNum, @Param("payStatus") Integer payStatus);

    List<OrderPay> selectByOrderNum(String orderNum);

    OrderPay selectByTradeNo(String tradeNo);

    int updateByEntity(OrderPay orderPay);

    int updateStatus(OrderPayQuery orderPayQuery);

    List<OrderPay> selectListByTradeNos(List<String> tradeNos);

    List<OrderPay> selectListWithHistoryByTradeNos(@Param("tables") List<String> tables, @Param("tradeNos") List<String> tradeNos);

    List<OrderPay> selectListByPage(PageQuery<OrderPay> pageQuery);

    List<OrderPay> getOrderPayList(@Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("parkId") Long parkId);

    BigDecimal selectTempPayAmount(@Param("parkId") Long parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("payType") List<Integer> payType, @Param("plateNumber") String plateNumber, @Param("paymentType") Integer paymentType, @Param("payTradeNo") String payTradeNo, @Param("thirdTradeNo") String thirdTradeNo, @Param("bankOrderId") String bankOrderId, @Param("type") List<Integer> type, @Param("payChannel") List<Integer> payChannel, @Param("refundStatus") List<Integer> refundStatus);

    Integer selectPayAisleCount(@Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<ParkPayReportVo> selectMonthPayList(@Param("startTime") String startTime, @Param("endTime") String endTime);

    List<ParkPayReportVo> selectYearPayList(@Param("startTime") String startTime, @Param("endTime") String endTime);

    IncomeCountDto incomeCount(FlowRequest flowRequest);

    List<IncomeDetailDto> incomeDetail(FlowRequest flowRequest);

    List<PayWayCountDto> payWayCount(FlowRequest flowRequest);

    List<PayWayCountDto> countReportPay(@Param("parkIds") String parkIds, @Param("startTime") String startTime, @Param("endTime") String endTime);

    List<MerchantRechargeCount> countMerchantReportPay(@Param("parkIds") String parkIds, @Param("startTime") String startTime, @Param("endTime") String endTime);

    List<ParkIncomeTopDto> parkIncomeTop(ParkIncomeTopRequest parkIncomeTopRequest);

    List<PaywayTopDto> paywayTop(PaywayTopRequest paywayTopRequest);

    List<IncomeCountHourDto> countTodayIncome(@Param("parkIds") String parkIds, @Param("startTime") Long startTime);

    List<OrderPayDto> selectOrderPayList(@Param("parkIds") String parkIds, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("payWay") List<Integer> payWay, @Param("userName") String userName, @Param("payChannel") List<Integer> payChannel, @Param("type") List<Integer> type, @Param("orderNum") String orderNum, @Param("payType") Integer payType, @Param("refundStatus") List<Integer> refundStatus, @Param("payTradeNo") String payTradeNo, @Param("thirdTradeNo") String thirdTradeNo, @Param("bankOrderId") String bankOrderId, @Param("id") Long id);

    int countOrderPayList(@Param("parkIds") String parkIds, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("payWay") List<Integer> payWay, @Param("userName") String userName, @Param("type") List<Integer> type, @Param("payChannel") List<Integer> payChannel, @Param("payType") Integer payType);

    BigDecimal sumOrderPayList(@Param("parkIds") String parkIds, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("plateNumber") String plateNumber, @Param("payWay") List<Integer> payWay, @Param("userName") String userName, @Param("type") List<Integer> type, @Param("payChannel") List<Integer> payChannel, @Param("payType") Integer payType);

    SumOrderPayDto sumOrderPay(SumOrderPayRequest sumOrderPayRequest);

    SumOrderPayDto summaryReportPay(@Param("parkIds") String parkIds, @Param("startTime") String startTime, @Param("endTime") String endTime);

    List<SumOrderDatePayDto> sumOrderPayListCount(BossOrderPayRequest bossOrderPayRequest);

    List<InvoiceResponse> selectNoInvoiceListByPlateNum(@Param("tables") List<String> tables, @Param("plateNums") List<String> plateNums, @Param("accountId") Long accountId, @Param("parkId") Long parkId, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<InvoiceParksDto> selectNoInvoiceParkListByPlateNum(@Param("tables") List<String> tables, @Param("plateNums") List<String> plateNums, @Param("accountId") Long accountId, @Param("parkIds") List<Integer> parkIds, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<InvoiceQueryResponse> selectInvoiceListByPlateNum(@Param("payStatus") Integer payStatus, @Param("plateNum") String plateNum, @Param("startTime") Long startTime, @Param("endTime") Long endTime, @Param("ticketStatuses") List<Integer> ticketStatuses);

    int updateInvoiceStatus(List<String> tradeNos);

    int updateHistoryInvoiceStatus(@Param("table") String table, @Param("tradeNos") List<String> tradeNos);

    List<OrderDto> selectMpOrderListByPlateNum(@Param("mpUserId") Integer mpUserId, @Param("plateNum") String plateNum, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<OrderDto> selectMpOrderList(@Param("mpUserId") Integer mpUserId, @Param("plateNum") String plateNum, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    OrderCountDto countMpOrderByPlateNum(@Param("mpUserId") Integer mpUserId, @Param("plateNum") String plateNum, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<OrderDto> selectUserOrderList(@Param("plateNums") List<String> plateNums, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    OrderCountDto countUserOrderList(@Param("plateNums") List<String> plateNums, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<SumPayByOrderNumDto> sumPaidPriceByPlateNum(@Param("parkId") Long parkId, @Param("plateNum") String plateNum, @Param("startTime") Long startTime, @Param("endTime") Long endTime);

    List<SumOrderMoneyDto> getParkListWithMoney(@Param("parkIds") List<Long> parkIds, @Param("userId") Integer userId);
}
