package com.ellerix.third.domain.entity.third;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the platform's shared row that binds a park to one third-party account.
 */
@Data
@TableName("ice_third_param")
public class ThirdParam implements Serializable {

    @TableId(type = IdType.AUTO)
    private Long id;

    private Long parkId;

    private Long thirdId;
}
