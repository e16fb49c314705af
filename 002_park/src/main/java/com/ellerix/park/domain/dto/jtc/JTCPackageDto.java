/*
 * Plain Lombok bean with no JSON names or validation constraints.
 */
package com.ellerix.park.domain.dto.jtc;

import lombok.Data;

@Data
public class JTCPackageDto {

    private String jtcParkId;

    private Integer isJtcCalc;

    private String plateColor;

}
