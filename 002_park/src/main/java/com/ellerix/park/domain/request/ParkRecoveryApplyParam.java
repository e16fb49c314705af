/*
 * Holds the body of a park recovery application; Bean Validation rejects a null park id or apply
 * type and blank contact fields, and the Swagger annotations set their order and examples.
 */
package com.ellerix.park.domain.request;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class ParkRecoveryApplyParam implements Serializable {
    @NotNull(message = "车场id不能为空")
    @ApiModelProperty(value = "车场id",example = "1",required = true,position = 1)
    private Long parkId;

    @NotNull(message = "申请类型不能为空")
    @ApiModelProperty(value = "申请类型",example = "1",required = true,position = 2)
    private Integer applyType;

    @NotBlank(message = "联系人不能为空")
    @ApiModelProperty(value = "联系人",example = "admin",required = true,position = 3)
    private String contacts;

    /**
     * NotBlank rejects null, empty and whitespace-only strings, but it checks no phone number
     * format.
     */
    @NotBlank(message = "联系电话不能为空")
    @ApiModelProperty(value = "联系电话",example = "13811111111",required = true,position = 4)
    private String contactsNumber;
}
