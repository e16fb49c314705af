/*
 * Holds brand, type and year as ints defaulting to 0.
 */
package com.ellerix.park.domain.vo.full;

import lombok.Data;

import java.io.Serializable;

@Data
public class CarBrandVO implements Serializable {
    private int brand;
    private int type;
    private int year;

}
