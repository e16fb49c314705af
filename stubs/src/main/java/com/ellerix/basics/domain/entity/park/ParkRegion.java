package com.ellerix.basics.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's park region entity. */
@Data
@TableName("park_region")
public class ParkRegion implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Long fatherRelationId;
    private String regionCode;
    private String regionName;
    private String orderNum;
    private Integer regionType;
    private Integer regionPark;
    private Integer freePark;
    private Integer realFreePark;
    private Integer fullEmptynum;
    private Integer isFullForbidenter;
    private Integer isFullForbidMonthEnter;
    private Integer isFullForbidVIPEnter;
    private Integer isFullForbidReservEnter;
    private Integer isFullForbidStoreEnter;
    private Integer isNewEnergyDiffBill;
}
