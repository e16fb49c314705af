/*
 * Request to pay a recovery settlement, identified by a settlement id that must be present.
 */
package com.ellerix.park.domain.request;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

/**
 * 功能描述：回收结算付款参数
 */
@Data
public class ParkRecoverySettlePayParam implements Serializable {

    @NotNull(message = "结算id不能为空")
    @ApiModelProperty(value = "结算id", example = "1", required = true, position = 1)
    private Long recoverySettleId;

    /**
     * Has no constraint and may be null.
     */
    private String returnUrl;
}
