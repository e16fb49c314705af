package com.ellerix.basics.domain.entity.park;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/** Stand-in for the basics service's park channel (lane) entity. */
@Data
@TableName("park_inoutdevice")
public class ParkInoutdevice implements Serializable {
    @TableId(type = IdType.AUTO)
    private Long id;
    private Long parkId;
    private Long regionId;
    private String inandoutCode;
    private String inandoutName;
    private Integer inandoutType;
    private Integer isMaster;
    private Integer isFee;
    private Integer isAllowTempcarrun;
    private Integer isAllowNocardrun;
    private Integer isAllowYellowcarrun;
    private Integer isOpenVaguetype;
    private Integer vaguetype;
    private Integer isOpenQrcodetype;
    private Integer ledLcdSource;
    private Integer ledcardType;
    private Integer ttsType;
}
