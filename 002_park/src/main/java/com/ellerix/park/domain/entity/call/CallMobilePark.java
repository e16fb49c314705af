/*
 * Maps ice_call_mobile_park with a generated key as its only declared column.
 */
package com.ellerix.park.domain.entity.call;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 车场对讲手机
 */
@Data
@TableName("ice_call_mobile_park")
public class CallMobilePark implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;
}
