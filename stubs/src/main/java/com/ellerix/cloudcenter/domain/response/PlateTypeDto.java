package com.ellerix.cloudcenter.domain.response;

import com.ellerix.common.constants.PlateTypeEnum;
import lombok.Data;

import java.io.Serializable;

/**
 * Stand-in for the cloud centre's plate type of a car, with the VIP type name as car description.
 */
@Data
public class PlateTypeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private PlateTypeEnum plateTypeEnum;

    private String carDesc;

    /**
     * Police, armed police and embassy plates are official cars.
     */
    public static boolean officialCar(String plateNum) {
        if (plateNum == null || plateNum.isEmpty()) {
            return false;
        }
        return plateNum.endsWith("警") || plateNum.startsWith("WJ") || plateNum.startsWith("使")
                || plateNum.endsWith("使") || plateNum.endsWith("领");
    }
}
