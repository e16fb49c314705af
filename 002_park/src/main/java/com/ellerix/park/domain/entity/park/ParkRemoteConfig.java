/*
 * MyBatis-Plus entity for ice_park_remoteconfig rows describing a park's remote release options,
 * split by entry or exit direction.
 */
package com.ellerix.park.domain.entity.park;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 车场远程放行配置
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@TableName("`ice_park_remoteconfig`")
public class ParkRemoteConfig {

    private static final long serialVersionUID = 1L;

    @TableId
    private Integer id;

    /**
     * 车场id
     */
    private Long parkId;

    /**
     * 1入场  2 出场
     */
    private Integer enexType;

    /**
     * 放行类型描述
     */
    private String keyName;

    /**
     * 放行类型值 0 免费放行，1优惠放行，2 免费放行 优惠放行
     */
    private Integer remoteVal;

}
