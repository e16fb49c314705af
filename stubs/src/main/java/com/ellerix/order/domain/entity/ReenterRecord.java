package com.ellerix.order.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/** Stand-in for the order service's repeated-entry record. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("reenter_record")
public class ReenterRecord implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private String plateNum;
    private Long blackId;
    private String orderNum;
    private Integer carType;
    private Long enterTime;
    private Long exitTime;
}
