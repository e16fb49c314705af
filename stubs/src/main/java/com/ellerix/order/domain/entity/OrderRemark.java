package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the order service's order remark. */
@Data
@TableName("order_remark")
public class OrderRemark implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private String orderNum;
    private String remark;
    private Integer type;
    private String operator;
    private Date createTime;
    private Date updateTime;
}
