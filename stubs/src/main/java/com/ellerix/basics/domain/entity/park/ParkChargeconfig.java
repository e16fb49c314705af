package com.ellerix.basics.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's park charge plan entity. */
@Data
@TableName("park_chargeconfig")
public class ParkChargeconfig implements Serializable {
    @TableId(type = IdType.AUTO)
    private Integer id;
    private Long parkId;
    private String billtypecode;
    private String billtypename;
    private Integer billtype;
    /** 1 车场默认方案 */
    private Integer defaultCharge;
    /** 0 启用 */
    private Integer status;

    /** Kinds of charge plan (park_chargeconfig.billtype). */
    public enum BilltypeEnum {
        通用自然天(1),
        白天夜间收费(2),
        二十四小时计费(3),
        二十四小时按时长计费(4);

        public final int type;

        BilltypeEnum(int type) {
            this.type = type;
        }
    }
}
