/*
 * Carries one parking package order record between JSON and Java. Jackson maps each snake_case key
 * to a field through @JsonProperty, so several fields have names unlike their keys, such as
 * order_no to orderNum, park_id to jtcParkId and create_time to placeOrderTime. Lombok @Data
 * supplies the accessors, equals, hashCode and toString. The Bean Validation annotations state the
 * input rules, but they are checked only when a validator is run on the object. Times are kept as
 * strings rather than date types, and amounts and statuses use Integer wrappers so that a missing
 * key stays null.
 */
package com.ellerix.park.domain.dto.jtc;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Data
public class JTCProductSync {

    /**
     * 服务商编号
     */
    @JsonProperty("union_id")
    @Size(max = 24, message = "服务商编号长度不能超过24")
    private String unionId;

    /**
     * 订单号
     */
    @NotBlank(message = "订单号不能为空")
    @Size(max = 32, message = "订单号长度不能超过32")
    @JsonProperty("order_no")
    private String orderNum;

    /**
     * 车场编码
     */
    @NotBlank(message = "车场编码不能为空")
    @Size(max = 32, message = "车场编码长度不能超过32")
    @JsonProperty("park_id")
    private String jtcParkId;

    /**
     * 套餐ID
     */
    @NotBlank(message = "套餐ID不能为空")
    @Size(max = 32, message = "套餐ID长度不能超过32")
    @JsonProperty("package_id")
    private String packageId;

    /**
     * 车位ID
     */
    @Size(max = 32, message = "车位ID长度不能超过32")
    @JsonProperty("space_id")
    private String spaceId;

    /**
     * 车牌号
     */
    @NotBlank(message = "车牌号不能为空")
    @Size(max = 20, message = "车牌号长度不能超过20")
    @JsonProperty("car_number")
    private String plateNum;

    /**
     * 车牌颜色
     */
    @NotBlank(message = "车牌颜色不能为空")
    @Size(max = 10, message = "车牌颜色长度不能超过10")
    @JsonProperty("car_color")
    private String plateColor;

    /**
     * 订单开始时间
     */
    @NotBlank(message = "订单开始时间不能为空")
    @Size(max = 20, message = "订单开始时间长度格式不正确")
    @JsonProperty("order_begin_time")
    private String orderBeginTime;

    /**
     * 订单结束时间
     */
    @NotBlank(message = "订单结束时间不能为空")
    @Size(max = 20, message = "订单结束时间长度格式不正确")
    @JsonProperty("order_end_time")
    private String orderEndTime;

    /**
     * 支付金额
     */
    @NotNull(message = "支付金额不能为空")
    @JsonProperty("pay_amt")
    private Integer payAmt;

    /**
     * 订单金额
     */
    @NotNull(message = "订单金额不能为空")
    @JsonProperty("total_amt")
    private Integer totalAmt;

    /**
     * 优惠金额
     */
    @JsonProperty("dicount_amt")
    private Integer dicountAmt;

    /**
     * 下单时间
     */
    @Size(max = 20, message = "下单时间长度格式不正确")
    @JsonProperty("create_time")
    private String placeOrderTime;

    /**
     * 支付时间
     */
    @NotBlank(message = "支付时间不能为空")
    @Size(max = 20, message = "支付时间长度格式不正确")
    @JsonProperty("pay_time")
    private String payTime;

    /**
     * 支付流水号
     */
    @NotBlank(message = "支付流水号不能为空")
    @Size(max = 32, message = "支付流水号长度不能超过32")
    @JsonProperty("transaction_id")
    private String transactionId;

    /**
     * 支付方式
     */
    @NotBlank(message = "支付方式不能为空")
    @Size(max = 10, message = "支付方式长度不能超过10")
    @JsonProperty("pay_type")
    private String payType;

    /**
     * 订单状态
     */
    @NotNull(message = "订单状态不能为空")
    @JsonProperty("status")
    private Integer status;

    /**
     * 退款状态
     */
    @JsonProperty("refund_status")
    private Integer refundStatus;

    /**
     * 退款金额
     */
    @JsonProperty("refund_amt")
    private Integer refundAmt;

    /**
     * 退款时间
     */
    @Size(max = 20, message = "退款时间长度格式不正确")
    @JsonProperty("refund_time")
    private String refundTime;

}
