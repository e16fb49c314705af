/*
 * Maps one row of the ice_month_deposit_record table to a MyBatis-Plus entity, holding a month
 * card payment with its amounts, validity period, pause period and payment status. Lombok
 * generates getters, setters that return this so calls can be chained, a builder, the no-argument
 * and all-argument constructors the builder and MyBatis need, and equals, hashCode and toString
 * over every field. Each table and column name is wrapped in backticks so the SQL MyBatis-Plus
 * writes quotes it, which matters for names such as count that are also SQL keywords or functions.
 */
package com.ellerix.park.domain.entity.month;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 月卡缴费记录
 **/
@TableName("`ice_month_deposit_record`")
@Data
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MonthDepositRecord implements Serializable {

    /**
     * Primary key column; no IdType is given, so how an id is assigned on insert follows the
     * MyBatis-Plus global setting, and records built with a null id rely on that.
     */
    @TableId(value = "`id`")
    protected Integer id;
    /**
     * 月卡ID
     */
    @TableField(value = "`month_id`")
    protected Integer monthId;
    /**
     * 车场套餐ID
     */
    @TableField(value = "`product_id`")
    protected Integer productId;

    /**
     * Like every field here this is a boxed type that stays null when unset, and under the default
     * MyBatis-Plus field strategy null fields are left out of generated insert and update
     * statements.
     */
    @TableField(value = "`park_id`")
    protected Integer parkId;
    /**
     * 订单ID
     */
    @TableField(value = "`order_id`")
    protected Integer orderId;
    /**
     * 卡属性
     */
    @TableField(value = "`card_property`")
    protected Integer cardProperty;
    /**
     * 车主名称
     */
    @TableField(value = "`card_owner`")
    protected String cardOwner;
    /**
     * 车牌号码
     */
    @TableField(value = "`plate_num`")
    protected String plateNum;
    /**
     * 车位编号
     */
    @TableField(value = "`space_num`")
    protected String spaceNum;
    /**
     * 区域id
     */
    @TableField(value = "`region_id`")
    protected String regionId;
    /**
     * 电话号码
     */
    @TableField(value = "`phone`")
    protected String phone;
    /**
     * 年月卡缴费业务类型
     */
    @TableField(value = "`card_opertype`")
    protected Integer cardOpertype;
    /**
     * Held as an Integer rather than a Boolean, so which values mean overdue is decided by the
     * code that writes it.
     */
    @TableField(value = "`is_overdue`")
    protected Integer isOverdue;
    /**
     * 购买编号数量
     */
    @TableField(value = "`plot_count`")
    protected Integer plotCount;
    /**
     * 月数/年数
     */
    @TableField(value = "`count`")
    protected Integer count;
    /**
     * 缴费金额
     */
    @TableField(value = "`pay_money`")
    protected BigDecimal payMoney;
    /**
     * 押金
     */
    @TableField(value = "`deposit`")
    protected BigDecimal deposit;
    /**
     * 支付方式
     */
    @TableField(value = "`pay_method`")
    protected Integer payMethod;
    /**
     * 退款金额
     */
    @TableField(value = "`refund`")
    protected BigDecimal refund;
    /**
     * 有效期开始时间
     */
    @TableField(value = "`start_time`")
    protected Date startTime;
    /**
     * 有效期结束时间
     */
    @TableField(value = "`end_time`")
    protected Date endTime;
    /**
     * 操作人账号
     */
    @TableField(value = "`oper_account`")
    protected String operAccount;

    @TableField(value = "`remark`")
    protected String remark;
    /**
     * No fill strategy is declared, so create_time and update_time are written only when the
     * caller sets them.
     */
    @TableField(value = "`create_time`")
    protected Date createTime;

    @TableField(value = "`update_time`")
    protected Date updateTime;
    /**
     * 暂停开始时间
     */
    @TableField(value = "`cardstop_start`")
    protected Date cardstopStart;
    /**
     * 暂停结束时间
     */
    @TableField(value = "`cardstop_end`")
    protected Date cardstopEnd;
    /**
     * 暂停实际结束
     */
    @TableField(value = "`cardstop_realyend`")
    protected Date cardstopRealyend;
    /**
     * 增加天数
     */
    @TableField(value = "`add_day`")
    protected String addDay;
    /**
     * 增加金额
     */
    @TableField(value = "`add_amount`")
    protected BigDecimal addAmount;
    /**
     * 主地址
     */
    @TableField(value = "`main_address`")
    protected String mainAddress;
    /**
     * 支付渠道
     */
    @TableField(value = "`pay_channel`")
    protected Integer payChannel;
    /**
     * 缴费状态
     */
    @TableField(value = "`deposit_status`")
    protected Integer depositStatus;
    /**
     * 缴费时间
     */
    @TableField(value = "`deposit_time`")
    protected Date depositTime;

}
