package com.ellerix.fee.domain.entity.monthcar;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** Stand-in for the fee service's month card operation record entity. */
@Data
@TableName("month_record")
public class MonthRecord implements Serializable {
    private Long parkId;
    private Long monthId;
    @TableId(type = IdType.AUTO)
    private Long id;
    private Integer sendStatus;
    private String plateNum;
    private Integer plotCount;
    private Long productId;
    private String regionId;
    private Date startTime;
    private Integer cardOpertype;
    private Date cardstopStart;
    private Date createTime;
    private Integer payMethod;
    private Integer refundStatus;
    private String refundNo;
    private Integer isOverdue;
    private String cardProperty;
    private String cardOwner;
    private String phone;
    private Integer count;
    private Double payMoney;
    private Integer payChannel;
    private String operAccount;
    private String remark;
    private String spaceNum;
    private Date endTime;
    private Date afterStartTime;
    private Date afterEndTime;
    private Integer refundMethod;
    private Double refund;
    private BigDecimal addAmount;
    private String addDay;
    private Date updateTime;
    private Integer renewDays;
    private BigDecimal dailyFee;

    /** 操作类型 */
    public enum CardOpertype {
        新增(1), 续费(2), 退卡(3), 缩短有效期(4);

        private final Integer type;

        CardOpertype(Integer type) {
            this.type = type;
        }

        public Integer getType() {
            return type;
        }
    }

    /** 支付方式 */
    public enum PayMethod {
        现金(1);

        private final Integer type;

        PayMethod(Integer type) {
            this.type = type;
        }

        public Integer getType() {
            return type;
        }
    }
}
