package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the order service's order modification record. */
@Data
@TableName("order_modify_record")
public class OrderModifyRecord implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String orderNum;
    private Integer action;
    private Integer correctType;
    private String beforeModify;
    private String afterModify;
    private String beforeCardesc;
    private String afterCardesc;
    private String operAccount;
    private String modifyTime;
}
