package com.ellerix.third.domain.entity.third;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the platform's shared third-party account row: its push address and signing keys.
 */
@Data
@TableName("ice_third_info")
public class ThirdInfo implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String pid;

    private String secretKey;

    private String pushUrl;
}
