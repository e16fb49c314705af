package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's SIP account row that the VIP service hands out.
 */
@Data
@TableName("ice_call_sip")
public class CallSip implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String sip;

    private Integer status;
}
