/*
 * Holds the request for opening recovery service on an application, with Bean Validation
 * annotations on the required fields and Lombok generating accessors, equals and hashCode.
 */
package com.ellerix.park.domain.request;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

/**
 * 功能描述：回收开通参数
 */
@Data
public class ParkRecoveryOpenParam implements Serializable {

    @NotNull(message = "申请id不能为空")
    @ApiModelProperty(value = "申请id", example = "1", required = true, position = 1)
    private Long recoveryApplyId;

    /**
     * Only presence is enforced; the codes 1, 2 and 3 listed in the API doc are not range-checked
     * here.
     */
    @NotNull(message = "付费模式不能为空")
    @ApiModelProperty(value = "付费模式,1-溢价模式，2-固定收费模式，3-合作分成模式", example = "1", required = true, position = 1)
    private Integer payModel;

    @NotNull(message = "月份时长不能为空")
    @ApiModelProperty(value = "开通月份时长", example = "1", required = true, position = 3)
    private Integer monthNum;

    @NotEmpty(message = "付款人姓名不能为空")
    @ApiModelProperty(value = "付款人姓名", example = "1", required = true, position = 4)
    private String payerName;
    /** 模式3 时必填 */
    @ApiModelProperty(value = "合作分成模式的平台分账比例,模式 3 时必填", example = "1", position = 4)
    private BigDecimal divisionProfit;

    /**
     * Carries no constraint, so it may be null.
     */
    private String returnUrl;
}
