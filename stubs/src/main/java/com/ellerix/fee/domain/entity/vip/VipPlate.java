package com.ellerix.fee.domain.entity.vip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the fee service's VIP car plate entity. */
@Data
@TableName("vip_plate")
public class VipPlate implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long vipId;
    private String plateNum;
}
