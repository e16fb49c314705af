/*
 * Extends the park recovery entity with a park name and a recovery status flag.
 */
package com.ellerix.park.domain.vo;

import com.ellerix.park.domain.entity.park.ParkRecovery;
import lombok.Data;

@Data
public class ParkRecoveryVo extends ParkRecovery {
    private String parkName;
    private Integer recoveryStatus;//是否开启自动回收开关

}
