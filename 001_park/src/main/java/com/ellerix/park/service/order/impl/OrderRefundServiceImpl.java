/*
 * Refunds a parking order across its payment records and pages through stored refund records.
 * orderRefund loads the order, its car info and its payment lines, and checks the requested amount
 * against what is still unrefunded. executeRefund then splits that amount over the payment lines
 * in list order and runs one pay-center refund per line on a thread pool created for that call. An
 * OrderRefund row insert is attempted for every attempt, whether it succeeded or failed, and only
 * successful lines then raise the payment's and the order's refunded totals. Validation and
 * processing errors travel as IllegalArgumentException, which orderRefund turns into a 400
 * response carrying the message.
 */
package com.ellerix.park.service.order.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.ellerix.cloudcenter.api.order.OrderCarInfoService;
import com.ellerix.cloudcenter.api.order.OrderPayService;
import com.ellerix.cloudcenter.api.order.OrderRefundService;
import com.ellerix.cloudcenter.api.order.OrderService;
import com.ellerix.cloudcenter.api.park.ParkService;
import com.ellerix.common.constants.CodeConstantsEnum;
import com.ellerix.common.domain.response.ObjectResponse;
import com.ellerix.common.utils.CodeTools;
import com.ellerix.common.utils.MoneyTool;
import com.ellerix.order.dao.OrderRefundDao;
import com.ellerix.order.domain.dto.OrderRefundDTO;
import com.ellerix.order.domain.entity.OrderCarInfo;
import com.ellerix.order.domain.entity.OrderInfo;
import com.ellerix.order.domain.entity.OrderPay;
import com.ellerix.order.domain.entity.OrderRefund;
import com.ellerix.park.domain.dto.RefundDto;
import com.ellerix.park.domain.entity.park.Park;
import com.ellerix.park.domain.request.OrderRefundParam;
import com.ellerix.park.domain.request.RefundParam;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.RefundRequest;
import com.ellerix.paycenter.domain.normalpay.response.RefundResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class OrderRefundServiceImpl implements OrderRefundService {
    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderCarInfoService orderCarInfoService;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderRefundDao orderRefundDao;
    @Autowired
    private ParkService parkService;
    @Autowired
    private IPayCenterService payCenterService;

    // 线程池线程数
    private static final int THREAD_POOL_SIZE = 10;

    @Override
    public ObjectResponse<Object> orderRefund(OrderRefundParam param) {
        log.info("订单：【{}】开始退款", param.getOrderNum());
        try {
            OrderInfo order = getOrderByOrderNum(param.getOrderNum());
            OrderCarInfo carInfo = getOrderCarInfoByOrderNum(param.getOrderNum());
            List<OrderPay> orderPays = getOrderPayByOrderNum(param.getOrderNum());
            checkOrderAmount(orderPays, order, param);

            // 执行退款业务
            executeRefund(orderPays, order, carInfo, param);
            return ObjectResponse.success();
        } catch (IllegalArgumentException e) {
            return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), e.getMessage());
        } catch (Exception e) {
            log.error("退款处理失败 | orderNum:{}", param.getOrderNum(), e);
            return ObjectResponse.failed(CodeConstantsEnum.ERROR);
        }
    }

    @Override
    public ObjectResponse<Map<String, Object>> getOrderRefundList(RefundParam param, List<Long> parkIds) {
        Page<OrderRefundDTO> page = new Page<>(param.getPageNo(), param.getPageSize());
        Page<OrderRefundDTO> refundPage = orderRefundDao.getOrderRefundList(page, param);
        BigDecimal sumRefundPrice = orderRefundDao.sumRefundPrice(param);
        Map<String, Object> map = new HashMap<>();
        map.put("total", refundPage.getTotal());
        map.put("orderRefunds", refundPage.getRecords());
        map.put("sumRefundPrice", sumRefundPrice);
        return ObjectResponse.success(map);
    }

    /**
     * A null order is caught here rather than in getOrderByOrderNum, which passes a successful
     * response even if its data is null. Example: paid 30 with 10 refunded plus paid 50 gives a
     * remainder of 60, so a request of 70 fails and 60 passes.
     */
    private void checkOrderAmount(List<OrderPay> orderPays, OrderInfo order, OrderRefundParam param) {
        if (Objects.isNull(order)) throw new IllegalArgumentException("未找到当前订单");
        if (orderPays.isEmpty()) throw new IllegalArgumentException("未查到支付明细");

        if (param.getRefundPrice().compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("退款金额必须大于0");
        }

        BigDecimal remainAmount = calculateRemainAmount(orderPays);
        if (remainAmount.compareTo(BigDecimal.ZERO) <= 0) {
            throw new IllegalArgumentException("已缴金额已退还");
        }
        if (remainAmount.compareTo(param.getRefundPrice()) < 0) {
            throw new IllegalArgumentException("订单剩余可退款金额不足");
        }
    }

    private void executeRefund(List<OrderPay> orderPays, OrderInfo order,
                               OrderCarInfo carInfo, OrderRefundParam param) {
        // The queue holds at most 100 tasks, and each allocation submits three tasks. If the pool
        // is saturated, the default abort policy rejects further submissions with an exception,
        // which the generic catch below reports.
        ExecutorService executor = new ThreadPoolExecutor(
                THREAD_POOL_SIZE, THREAD_POOL_SIZE,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(100),
                new ThreadFactoryBuilder().setNameFormat("refund-pool-%d").build()
        );

        try {
            // Keys are payment tradeNos, so each payment line gets at most one refund call per
            // request.
            Map<String, BigDecimal> refundAllocations = allocateRefundAmounts(orderPays, param.getRefundPrice());
            List<CompletableFuture<RefundDto>> futures = refundAllocations.entrySet().stream()
                    .map(entry -> processSingleRefundAsync(order, carInfo, orderPays, param.getReason(), param.getUserName(), entry.getKey(), entry.getValue(), executor))
                    .collect(Collectors.toList());

            // 添加超时控制
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                    .thenApply(v -> futures.stream()
                            .map(CompletableFuture::join)
                            .collect(Collectors.toList()))
                    .thenAccept(results -> updateOrderAndPay(order, orderPays, results, param.getUserName()))
                    .get(30, TimeUnit.SECONDS);

            // Order and payment totals are updated once every refund future has finished. If the
            // 30-second wait runs out first, the update still runs when the remaining tasks finish.
        } catch (TimeoutException e) {
            log.error("退款处理超时 | orderNum:{}", order.getOrderNum(), e);
            throw new IllegalArgumentException("退款处理超时");
        } catch (Exception e) {
            log.error("退款流程异常 | orderNum:{}", order.getOrderNum(), e);
            throw new IllegalArgumentException("退款处理失败");
        } finally {
            // 优雅停止线程池
            executor.shutdown();
            try {
                if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Looks up the payment line synchronously, so a missing tradeNo throws inside the stream in
     * executeRefund before any task is submitted. The chain is park lookup, then the pay-center
     * call and record save, then handle.
     */
    private CompletableFuture<RefundDto> processSingleRefundAsync(
            OrderInfo order, OrderCarInfo carInfo, List<OrderPay> orderPays,
            String reason, String userName, String tradeNo, BigDecimal refundPrice,
            ExecutorService executor) {

        OrderPay orderPay = orderPays.stream()
                .filter(p -> p.getTradeNo().equals(tradeNo))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("订单支付记录不存在"));

        // 异步获取车场信息
        CompletableFuture<Park> parkFuture = CompletableFuture.supplyAsync(() -> parkService.findByParkId(order.getParkId()).getData(), executor);

        return parkFuture.thenComposeAsync(park -> {
            // Each attempt gets a fresh R-prefixed refund trade number. It is sent to the pay
            // center and stored on the success or response-failure row.
            String newTradeNo = "R" + CodeTools.GenerateTradeNo();
            log.info("开始处理单笔退款 | orderNum:{} | tradeNo:{} | refundPrice:{}",
                    order.getOrderNum(), tradeNo, refundPrice);

            // 异步执行支付中心调用
            return CompletableFuture.supplyAsync(() -> {
                try {
                    ObjectResponse<RefundResponse> response = callRefundApi(park, orderPay, newTradeNo, refundPrice, reason);
                    // A successful response with a null body falls through to the failure branch
                    // and is recorded with status 4.
                    if (ObjectResponse.isSuccess(response) && Objects.nonNull(response.getData())) {
                        RefundResponse resp = response.getData();
                        try {
                            // A failed insert here is only logged. The result still carries the
                            // pay-center status, so the order and payment totals update even
                            // without a refund row.
                            saveRefund(park, order, carInfo, newTradeNo, refundPrice, resp.getRefundStatus(), response.getMsg(), reason, userName);
                        } catch (Exception saveEx) {
                            log.error("退款记录保存失败 | tradeNo:{} | refundTradeNo:{}", tradeNo, newTradeNo, saveEx);
                        }
                        return new RefundDto(tradeNo, resp.getRefundStatus(), refundPrice);
                    }
                    // 处理失败情况
                    saveRefund(park, order, carInfo, newTradeNo, refundPrice, 4, response.getMsg(), reason, userName);
                    return new RefundDto(tradeNo, 4, refundPrice);
                } catch (Exception e) {
                    // Wrapping the park in RefundException lets the handle stage record the park
                    // id on the failure row, which it could not otherwise reach.
                    throw new CompletionException("退款处理异常", new RefundException(park, e)); // 将Park信息封装
                }
            }, executor);
        }, executor).handle((result, throwable) -> {
            // Turns a failed chain into a status-4 RefundDto, so the join calls in executeRefund
            // get one result per allocation. If the park lookup itself failed, the cause is not a
            // RefundException, and an empty Park with the unknown-error message is used instead.
            if (throwable != null) {
                Park park = new Park(); // 默认空Park
                String errorMsg = "未知错误";

                // 从异常链中提取Park信息
                if (throwable instanceof CompletionException
                        && throwable.getCause() instanceof RefundException) {
                    RefundException refundEx = (RefundException) throwable.getCause();
                    park = refundEx.getPark();
                    errorMsg = refundEx.getCause().getMessage();
                }

                log.error("单笔退款失败 | tradeNo:{} | reason:{}", tradeNo, errorMsg);
                try {
                    // This row stores the original payment tradeNo rather than the generated
                    // refund number.
                    saveRefund(park, order, carInfo, tradeNo, refundPrice, 4, "退款异常: " + errorMsg, reason, userName);
                } catch (Exception saveEx) {
                    log.error("退款失败记录保存失败 | tradeNo:{}", tradeNo, saveEx);
                }
                return new RefundDto(tradeNo, 4, refundPrice);
            }
            return result;
        });
    }

    /**
     * The refund targets the original payment through its tradeNo and thirdTradeNo. The amount is
     * converted with MoneyTool.fromYuanToFen and sent as a string. Example: 15.50 becomes the fen
     * value for that amount.
     */
    private ObjectResponse<RefundResponse> callRefundApi(Park park, OrderPay orderPay,
                                                         String tradeNo, BigDecimal refundPrice, String reason) {
        RefundRequest request = new RefundRequest();
        request.setParkCode(park.getParkCode());
        request.setTradeNo(orderPay.getTradeNo());
        request.setOutTradeNo(orderPay.getThirdTradeNo());
        request.setRefundTradeNo(tradeNo);
        request.setPrice(String.valueOf(MoneyTool.fromYuanToFen(String.valueOf(refundPrice))));
        request.setOrderNote(reason);
        return payCenterService.refund(request);
    }

    /**
     * Each call inserts a new row, and nothing updates an earlier one, so repeated attempts leave
     * one row each. The trace number is the park code followed by the given trade number.
     */
    private void saveRefund(Park park, OrderInfo order, OrderCarInfo carInfo,
                            String tradeNo, BigDecimal refundPrice, Integer status, String msg, String reason, String userName) {
        Date date = new Date();
        OrderRefund refund = new OrderRefund();
        refund.setParkId(park.getId());
        refund.setOrderNum(order.getOrderNum());
        refund.setCarType(order.getType());
        refund.setPlateNum(order.getPlateNum());
        refund.setPlateColor(carInfo.getPlateColor());
        refund.setEnterTime(order.getEnterTime());
        refund.setExitTime(order.getExitTime());
        refund.setRefundPrice(refundPrice);
        refund.setRefundStatus(status);
        refund.setRefundReason(reason);
        // Keeps at most the first 255 characters of the message, and null stays null.
        if (msg != null && msg.length() > 255) {
            msg = msg.substring(0, 255); // 超长截断
        }
        refund.setRefundFailMsg(msg);
        refund.setTraceNo(park.getParkCode() + tradeNo);
        refund.setCreateTime(date);
        refund.setUpdateTime(date);
        refund.setDeleted(0);
        orderRefundDao.insert(refund);
    }

    /**
     * Fills the refund greedily in list order, taking from each line the lesser of what is left to
     * refund and that line's unrefunded amount. Example: A paid 30 with 10 refunded (20 available)
     * and B paid 50 with a refund of 35 gives A 20 and B 15. Any later lines are skipped once the
     * remainder hits 0. Lines with nothing available are left out of the map.
     */
    private Map<String, BigDecimal> allocateRefundAmounts(List<OrderPay> orderPays, BigDecimal totalRefundPrice) {
        Map<String, BigDecimal> allocations = new HashMap<>();
        BigDecimal remaining = totalRefundPrice;

        for (OrderPay orderPay : orderPays) {
            BigDecimal available = strToBig(orderPay.getPaidPrice()).subtract(nullToZero(orderPay.getRefundPrice()));
            if (available.compareTo(BigDecimal.ZERO) > 0 && remaining.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal refundPrice = remaining.min(available);
                allocations.put(orderPay.getTradeNo(), refundPrice);
                remaining = remaining.subtract(refundPrice);
            }
        }
        return allocations;
    }

    /**
     * Collectors.toMap needs every tradeNo in orderPays to be unique, otherwise it throws
     * IllegalStateException. Only results with status 3 change anything. Example: A 20 with status
     * 3 and B 15 with status 4 update only A, and the order's refundPrice rises by 20.
     */
    private void updateOrderAndPay(OrderInfo order, List<OrderPay> orderPays,
                                   List<RefundDto> results, String updateUser) {
        Map<String, OrderPay> payMap = orderPays.stream()
                .collect(Collectors.toMap(OrderPay::getTradeNo, Function.identity()));

        List<OrderPay> toUpdatePays = new ArrayList<>();
        BigDecimal totalRefunded = BigDecimal.ZERO;

        for (RefundDto result : results) {
            if (result.getStatus() == 3) {
                OrderPay orderPay = payMap.get(result.getTradeNo());
                BigDecimal newRefundPrice = nullToZero(orderPay.getRefundPrice()).add(result.getRefundPrice());

                orderPay.setRefundPrice(newRefundPrice);
                // Every line that gets a successful refund is set to payStatus 2, whether the
                // refund was partial or full.
                orderPay.setPayStatus(2);
                orderPay.setUpdateUser(updateUser);

                toUpdatePays.add(orderPay);
                totalRefunded = totalRefunded.add(result.getRefundPrice());
            }
        }

        // When there is no successful result, neither the payments nor the order are written, and
        // only the completion log runs.
        if (!toUpdatePays.isEmpty()) {
            toUpdatePays.forEach(pay -> orderPayService.modifyOrderPay(pay));
            order.setRefundPrice(nullToZero(order.getRefundPrice()).add(totalRefunded));
            orderService.updateOrderInfo(order);
        }
        log.info("退款完成 | orderNum:{} | totalRefunded:{}", order.getOrderNum(), totalRefunded);
    }

    /**
     * Negative per-line remainders are dropped, so an over-refunded line cannot reduce what other
     * lines still offer.
     */
    private BigDecimal calculateRemainAmount(List<OrderPay> orderPays) {
        return orderPays.stream()
                .map(pay -> strToBig(pay.getPaidPrice()).subtract(nullToZero(pay.getRefundPrice())))
                .filter(amount -> amount.compareTo(BigDecimal.ZERO) > 0)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private OrderInfo getOrderByOrderNum(String orderNum) {
        ObjectResponse<OrderInfo> info = orderService.findByOrderNum(orderNum);
        // Only a failed response is rejected here. A successful response whose data is null is
        // returned as null and rejected later by checkOrderAmount.
        if (!ObjectResponse.isSuccess(info)) {
            throw new IllegalArgumentException("未查到订单");
        }
        return info.getData();
    }

    private OrderCarInfo getOrderCarInfoByOrderNum(String orderNum) {
        return orderCarInfoService.getByOrderNum(orderNum);
    }

    private List<OrderPay> getOrderPayByOrderNum(String orderNum) {
        // A failed lookup is rejected. Any payment with payWay 1 then blocks the whole refund,
        // even if the order also has other lines.
        ObjectResponse<List<OrderPay>> pay = orderPayService.selectByOrderNum(orderNum);
        if (!ObjectResponse.isSuccess(pay)) {
            throw new IllegalArgumentException("未找到支付信息！");
        }
        List<Integer> payWays = pay.getData().stream().map(e -> e.getPayWay()).collect(Collectors.toList());
        if (payWays.contains(1)) {
            throw new IllegalArgumentException("含有现金支付暂不支持退款！");
        }
        return pay.getData();
    }

    /**
     * Treats a missing refunded amount as nothing refunded yet.
     */
    public static BigDecimal nullToZero(BigDecimal value) {
        return value != null ? value : BigDecimal.ZERO;
    }

    public static BigDecimal strToBig(String value) {
        // Null becomes zero, and a non-numeric string throws NumberFormatException from the
        // BigDecimal constructor.
        return value != null ? new BigDecimal(value) : BigDecimal.ZERO;
    }

    // 携带车场信息的退款异常
    private static class RefundException extends RuntimeException {
        /**
         * The park in effect when the pay-center step failed, read by the handle stage to fill the
         * failure row.
         */
        private final Park park;

        public RefundException(Park park, Throwable cause) {
            super(cause);
            this.park = park;
        }

        public Park getPark() {
            return park;
        }
    }

}
