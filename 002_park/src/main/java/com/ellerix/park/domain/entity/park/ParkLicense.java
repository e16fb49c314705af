package com.ellerix.park.domain.entity.park;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
@ToString
public class ParkLicense implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 42L;

    //id
    private int id;

    //类型 1,车牌识别 2,二维码车
    private int type;

    //车场id
    private Long parkId;
    //授权码
    private String licenseNumber;

    //有效天数
    private int validDays;
    //授权状态 1.已授权 2.未授权
    private int grantStatus;
    //启用状态 1.可用 2. 不可用
    private int enableStatus;
    //授权时间
    private Date grantTime;
    //启用时间
    private Date enableTime;
    //过期时间
    private Date invalidTime;
    //创建时间
    private Date createTime;
    //更新时间
    private Date updateTime;
    //备注
    private String remark;
}
