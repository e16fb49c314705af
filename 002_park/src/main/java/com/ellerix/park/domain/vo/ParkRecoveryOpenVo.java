/*
 * Serializable value grouping an order number, monthly and service charges as BigDecimal, and a
 * payData string; Lombok supplies the accessors, constructors and a builder.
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
public class ParkRecoveryOpenVo implements Serializable {
    private String orderNum;

    private BigDecimal monthCharge;

    private BigDecimal serviceCharge;

    private String payData;
}
