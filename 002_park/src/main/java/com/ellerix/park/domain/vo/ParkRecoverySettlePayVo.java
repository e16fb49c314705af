/*
 * Serializable value pairing an order number with a commission amount and a payData string; Lombok
 * generates the accessors, both constructors and a builder.
 */
package com.ellerix.park.domain.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ParkRecoverySettlePayVo implements Serializable{
    private String orderNum;

    private BigDecimal commission;

    private String payData;
}
