/*
 * Maps ice_opening_record; the table name does not follow the class name. Each row records a gate
 * opening by park, aisle, plate and order, with record, reason and source types and an image.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 开闸记录
 */
@Data
@TableName("ice_opening_record")
public class ParkOpeningRecord implements Serializable {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Long parkId;

    private String parkCode;

    private String aisleCode;

    private String plateNum;

    private String orderNum;

    private Integer recordType;

    private Integer reasonType;

    private Integer sourcegate;

    private String imgUrl;

    /**
     * A Long timestamp kept alongside the Date createTime.
     */
    private Long executeTime;

    private Date createTime;
}
