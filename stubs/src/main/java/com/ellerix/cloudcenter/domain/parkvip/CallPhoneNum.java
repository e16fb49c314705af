package com.ellerix.cloudcenter.domain.parkvip;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the cloud centre's intercom phone number row that the VIP service hands out.
 */
@Data
@TableName("ice_call_phone_num")
public class CallPhoneNum implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String phoneNum;

    private Integer status;

    private Date createTime;
}
