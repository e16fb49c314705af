/*
 * Maps one row of the ice_sms_alarm_order table through MyBatis-Plus and carries no logic beyond
 * Lombok getters, chained setters and toString. The row keeps several identifiers as strings,
 * times for the order, payment, creation and update, integer codes for source, channel, method and
 * invoice, a Double total amount, and an SMS count.
 */
package com.ellerix.park.domain.entity.sms;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

@Getter
@Setter
@ToString
@Accessors(chain = true)
@TableName("`ice_sms_alarm_order`")
public class SmsAlarmOrder implements Serializable {
    @TableId("`id`")
    protected Long id;

    @TableField("`park_id`")
    protected Long parkId;

    @TableField("`order_num`")
    protected String orderNum;

    @TableField("`trade_no`")
    protected String tradeNo;

    @TableField("`out_trade_no`")
    protected String outTradeNo;

    @TableField("`out_order_num`")
    protected String outOrderNum;

    /**
     * Jackson writes and reads each LocalDateTime field in this class as yyyy-MM-dd HH:mm:ss, with
     * no fraction of a second and no zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`order_time`")
    protected LocalDateTime orderTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`pay_time`")
    protected LocalDateTime payTime;

    @TableField("`order_source`")
    protected Integer orderSource;

    @TableField("`pay_channel`")
    protected Integer payChannel;

    @TableField("`pay_method`")
    protected Integer payMethod;

    @TableField("`total_amount`")
    protected Double totalAmount;

    /**
     * Stored as a plain Long with no mapped relation, so loading the referenced row takes a
     * separate query.
     */
    @TableField("`product_id`")
    protected Long productId;

    @TableField("`sms_count`")
    protected Integer smsCount;

    @TableField("`invoice_flag`")
    protected Integer invoiceFlag;

    @TableField("`remark`")
    protected String remark;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`create_time`")
    protected LocalDateTime createTime;

    @TableField("`create_user`")
    protected String createUser;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("`update_time`")
    protected LocalDateTime updateTime;
}
