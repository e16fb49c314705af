/*
 * Holds one park's id, code and name plus its province, city and district names, with Lombok
 * generating accessors, a builder and both constructors.
 */
package com.ellerix.park.domain.entity.park;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class InitBstPark implements Serializable {
    private Integer parkId;
    private String parkCode;
    private String parkName;
    private String provinceName;
    private String cityName;
    private String districtName;
}
