/*
 * Maps ice_smart_city_history_info rows, one per upload attempt, keyed by a generated id and a
 * uuid string.
 */
package com.ellerix.park.domain.entity.smart;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 智慧城市 上传历史
 */
@Data
@TableName("ice_smart_city_history_info")
public class SmartCityHistoryInfo implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 上传记录唯一编号
     */
    private String uuid;

    /**
     * 车场编号
     */
    private String parkingCode;

    /**
     * 上传结果：0 失败，1 成功
     */
    private Integer successFlag;

    /**
     * A java.util.Date, mapped to whatever date column the table defines.
     */
    private Date createTime;
}
